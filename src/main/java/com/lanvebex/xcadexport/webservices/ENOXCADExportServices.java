/*
 * Exposes the export operations as POST endpoints that take and return JSON. Each endpoint runs in
 * the same order: build an authenticated, locale-aware context, read the body, validate it where a
 * validator applies, then hand it to ENOXEFactory.getExportImpl() or the job helper. Read failures
 * become XEError.CannotReadJsonInputStream. Each endpoint catches every Exception, logs it and
 * maps it through ENOXEUtil.getErrorResponse. A successful result is returned as status 200 with
 * no-cache, except in submitRequest, which returns the helper's response unchanged.
 */
package com.lanvebex.xcadexport.webservices;

import com.lanvebex.platform.restServices.RestService;
import com.lanvebex.xcad.util.ENOXCADUtil;
import com.lanvebex.xcadexport.exception.ENOXEException;
import com.lanvebex.xcadexport.factory.ENOXEFactory;
import com.lanvebex.xcadexport.helper.ENOXEJobCreationHelper;
import com.lanvebex.xcadexport.util.ENOXEJSONValidator;
import com.lanvebex.xcadexport.util.ENOXEUtil;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonException;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.CacheControl;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/services")

public class ENOXCADExportServices extends RestService {
	/**
	 * Uses the same named logger as the utility classes, so all export errors go to one log.
	 */
	private final Logger _log = LoggerFactory.getLogger("PowerByUX_Logger");

	@POST
	@Path("/submitRequest")
	@Produces("application/json")
	@Consumes(MediaType.APPLICATION_JSON)
	public Response submitRequest(@Context final HttpServletRequest req) {
		_log.debug("Entering @POST in submitRequest of ENOXCADExportServices class.");
		matrix.db.Context _context = null;
		Response response = null;

		try {
			// The context is built before the body is read, so an authentication failure reports
			// FailedToInitializeContext even when the body is also malformed.
			_context = initializeContext(req);
			JsonObject inputJsonObj;

			try {
				JsonReader jsonReader = Json.createReader(req.getInputStream());
				inputJsonObj = jsonReader.readObject();
			} catch (IOException | JsonException | IllegalStateException e) {
				_log.error("XCAD Export Error:: ", e);
				e.printStackTrace();
				throw new ENOXEException("XEError.CannotReadJsonInputStream", "Can not read JSON Input Stream");
			}
			// Validation runs before job creation, so an invalid payload returns the validator's
			// code and createExportJob is never called.
			ENOXEJSONValidator.validateJSON(_context, inputJsonObj);
			// The helper's Response is returned as built, so its status and headers come from the
			// helper, not from this method.
			response = new ENOXEJobCreationHelper().createExportJob(_context, inputJsonObj, req);
		} catch (Exception exception) {
			_log.error("XCAD Export Error:: ", exception);
			exception.printStackTrace();
			return ENOXEUtil.getErrorResponse(exception);
		}
		return response;
	}

	@POST
	@Path("/executeExpand")
	@Produces("application/json")
	@Consumes(MediaType.APPLICATION_JSON)
	public Response executeExpand(@Context final HttpServletRequest req) {
		_log.debug("Entering @POST in executeExpand of ENOXCADDataExpWebService class.");
		matrix.db.Context _context = null;
		JsonObject responseJsonObj = null;
		JsonObject inputJsonObj;
		try {
			_context = initializeContext(req);

			try {
				JsonReader jsonReader = Json.createReader(req.getInputStream());
				inputJsonObj = jsonReader.readObject();
			} catch (IOException | JsonException | IllegalStateException e) {
				_log.error("XCAD Export Error:: ", e);
				e.printStackTrace();
				throw new ENOXEException("XEError.CannotReadJsonInputStream", "Can not read JSON Input Stream");
			}
			ENOXEJSONValidator.validateJSON(_context, inputJsonObj);
			// Uses the same validator as submitRequest, so the expand payload must carry
			// appdata.computedselected.
			responseJsonObj = ENOXEFactory.getExportImpl().executeExpand(_context, inputJsonObj);
			// If executeExpand returned null, toString would throw inside the try, and the client
			// would get an empty 500.
			return Response.status(HttpServletResponse.SC_OK).entity(responseJsonObj.toString())
					.cacheControl(CacheControl.valueOf("no-cache")).build();
		} catch (Exception exception) {
			_log.error("XCAD Export Error:: ", exception);
			exception.printStackTrace();
			return ENOXEUtil.getErrorResponse(exception);
		}
	}

	@POST
	@Path("/executeCompletion")
	@Produces("application/json")
	@Consumes(MediaType.APPLICATION_JSON)
	public Response executeCompletion(@Context final HttpServletRequest req) {
		_log.debug("Entering @POST in executeCompletion of ENOXCADDataExpWebService class.");
		matrix.db.Context _context = null;
		JsonObject responseJsonObj = null;
		JsonArray inputJsonArray;
		try {
			_context = initializeContext(req);

			try {
				JsonReader jsonReader = Json.createReader(req.getInputStream());
				// This endpoint expects a JSON array body. An object body fails in readArray and
				// reports CannotReadJsonInputStream.
				inputJsonArray = jsonReader.readArray();
			} catch (IOException | JsonException | IllegalStateException e) {
				_log.error("XCAD Export Error:: ", e);
				e.printStackTrace();
				throw new ENOXEException("XEError.CannotReadJsonInputStream", "Can not read JSON Input Stream");
			}

			// No validator is applied; any check of the array's contents is left to
			// executeCompletion.
			responseJsonObj = ENOXEFactory.getExportImpl().executeCompletion(_context, inputJsonArray);
			return Response.status(HttpServletResponse.SC_OK).entity(responseJsonObj.toString())
					.cacheControl(CacheControl.valueOf("no-cache")).build();
		} catch (Exception exception) {
			_log.error("XCAD Export Error:: ", exception);
			exception.printStackTrace();
			return ENOXEUtil.getErrorResponse(exception);
		}
	}

	@POST
	@Path("/getDODetails")
	@Produces("application/json")
	@Consumes(MediaType.APPLICATION_JSON)
	public Response getDODetails(@Context final HttpServletRequest req) {
		_log.debug("Entering @POST in getDODetails of ENOXCADExportServices class.");
		matrix.db.Context _context = null;
		JsonObject responseJsonObj = null;
		JsonObject inputJsonObj;
		try {
			_context = initializeContext(req);

			try {
				JsonReader jsonReader = Json.createReader(req.getInputStream());
				inputJsonObj = jsonReader.readObject();
			} catch (IOException | JsonException | IllegalStateException e) {
				_log.error("XCAD Export Error:: ", e);
				e.printStackTrace();
				throw new ENOXEException("XEError.CannotReadJsonInputStream", "Can not read JSON Input Stream");
			}
			// Like executeCompletion, this endpoint passes the body on without validation.
			responseJsonObj = ENOXEFactory.getExportImpl().getDODetails(_context, inputJsonObj);
			return Response.status(HttpServletResponse.SC_OK).entity(responseJsonObj.toString())
					.cacheControl(CacheControl.valueOf("no-cache")).build();
		} catch (Exception exception) {
			_log.error("XCAD Export Error:: ", exception);
			exception.printStackTrace();
			return ENOXEUtil.getErrorResponse(exception);
		}
	}

	@POST
	@Path("/getSingleDownloadTicket")
	@Produces("application/json")
	@Consumes(MediaType.APPLICATION_JSON)
	public Response getSingleDownloadTicket(@Context final HttpServletRequest req) {
		_log.debug("Entering @POST in getSingleDownloadTicket of ENOXCADDataExpWebService class.");
		matrix.db.Context _context = null, _tunnelContext = null;
		JsonObject responseJsonObj = null;
		JsonObject inputJsonObj;
		try {
			_context = initializeContext(req);
			// The frame context, not the request context, is used for both validation and the
			// ticket call below.
			_tunnelContext = _context.getFrameContext();
			try {
				JsonReader jsonReader = Json.createReader(req.getInputStream());
				inputJsonObj = jsonReader.readObject();
			} catch (IOException | JsonException | IllegalStateException e) {
				_log.error("XCAD Export Error:: ", e);
				e.printStackTrace();
				throw new ENOXEException("XEError.CannotReadJsonInputStream", "Can not read JSON Input Stream");
			}
			// The ids array must be present, non-empty and hold only non-empty strings.
			ENOXEJSONValidator.validateDownloadJSON(_tunnelContext, inputJsonObj);
			responseJsonObj = ENOXEFactory.getExportImpl().getSingleDownloadTicket(_tunnelContext, inputJsonObj);
			return Response.status(HttpServletResponse.SC_OK).entity(responseJsonObj.toString())
					.cacheControl(CacheControl.valueOf("no-cache")).build();
		} catch (Exception exception) {
			_log.error("XCAD Export Error:: ", exception);
			exception.printStackTrace();
			return ENOXEUtil.getErrorResponse(exception);
		}
	}

	/**
	 * Services to validate user inputs
	 */
	@POST
	@Path("/validate")
	@Produces("application/json")
	@Consumes(MediaType.APPLICATION_JSON)
	public Response validate(@Context final HttpServletRequest req) {
		_log.debug("Entering @POST in validate of ENOXCADDataExpWebService class.");
		matrix.db.Context _context = null;
		JsonObject responseJsonObj = null;
		JsonObject inputJsonObj;
		try {
			_context = initializeContext(req);

			try {
				JsonReader jsonReader = Json.createReader(req.getInputStream());
				inputJsonObj = jsonReader.readObject();
			} catch (IOException | JsonException | IllegalStateException e) {
				_log.error("XCAD Export Error:: ", e);
				e.printStackTrace();
				throw new ENOXEException("XEError.CannotReadJsonInputStream", "Can not read JSON Input Stream");
			}
			// Here computedselected is expected at the top level of the body, not under appdata.
			ENOXEJSONValidator.validateInputJSONValidateSvc(_context, inputJsonObj);
			responseJsonObj = ENOXEFactory.getExportImpl().validate(_context, inputJsonObj);
			return Response.status(HttpServletResponse.SC_OK).entity(responseJsonObj.toString())
					.cacheControl(CacheControl.valueOf("no-cache")).build();
		} catch (Exception exception) {
			_log.error("XCAD Export Error:: ", exception);
			exception.printStackTrace();
			return ENOXEUtil.getErrorResponse(exception);
		}
	}

	/**
	 * @param request
	 * @return
	 * @throws ENOXEException
	 */
	private matrix.db.Context initializeContext(HttpServletRequest request) throws ENOXEException {
		matrix.db.Context context = null;
		try {
			context = getAuthenticatedContext(request, true);
			context.setLocale(new ENOXCADUtil().getLocale(request));

		} catch (Exception exception) {
			_log.error("XCAD Export Error:: ", exception);
			exception.printStackTrace();
			throw new ENOXEException("XEError.FailedToInitializeContext", "Failed to initialize context");
		}
		return context;
	}

}
