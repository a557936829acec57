/*
 * Builds JSON payloads for push notifications about an export job's outcome and sends them through
 * the notification client. When the first send is rejected, it registers the app's notification
 * settings and retries. send3DNotification drives the flow: it builds the message payload from the
 * job data, sends it, and reads statusCode from the reply with getStatusCode, where 0 means
 * accepted. If the code equals HTTPRESPONSEID or the reply mentions a receive error, it sends a
 * registration payload holding the success and failure notification ids and localized strings for
 * nine languages. It then waits 30 seconds and resends the original payload up to iRetryCount
 * times. The message text, notification id and link each depend on whether the job status is
 * exactly "Succeeded".
 */
package com.lanvebex.xcadexport.notifications;

import com.lanvebex.i3dx.client.notifications.exception.NotifException;
import com.lanvebex.i3dx.client.notifications.nomatrix.NotifConf;
import com.lanvebex.i3dx.client.notifications.nomatrix.NotificationClientBasicUtil;
import com.matrixone.apps.domain.util.EnoviaResourceBundle;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonReader;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.TimeUnit;

import matrix.db.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ENOXENotificationUtil {
	private static final Logger _log = LoggerFactory.getLogger("PowerByUX_Logger");

	private static final String TYPE = "type";
	private static final String ITEMS = "items";
	private static final String NLS = "nls";
	private static final String APP_ID = "appID";
	/**
	 * Status code that, like a reply containing notification.receive.error, makes
	 * send3DNotification register the app's notification settings before retrying.
	 */
	private static final int HTTPRESPONSEID = 470;
	private static final String USERS_TARGET = "users_target";
	private static final String PLATFORM_ID = "platformID";
	private static final String MESSAGE = "message";
	private static final String OPTIONS = "options";
	private static final String MSG = "msg";
	private static final String DATA = "data";
	private static final String ICON = "icon";
	private static final String ACTIONS = "actions";
	private static final String URL = "url";
	private static final String NOTIFICATION_ID = "notificationID";
	private static final String EVENT = "event";
	private static final String GET = "GET";
	private static final String APPID = "appID";
	private static final String URI = "uri";
	private static final String SERVICE = "service";
	private static final String PUSH_NOTIFICATIONID = "PUSH_NOTIFICATIONID";
	private static final String SERVICE_3DSPACE_NAME = "3DSpace";
	private static final String STR_JOB_TITLE = "JobTitle";
	/**
	 * Number of resends allowed after a successful registration, so the message payload is sent at
	 * most 21 times in all, counting the first send.
	 */
	private static final int iRetryCount = 20;
	
	/**
	 * Error codes that get their own notification text: generateMessage returns one of these codes
	 * as the message key in place of the generic failure message id, and getNLSJSONArray copies
	 * the bundle entries whose keys equal these codes into the registration strings.
	 */
	private static final List<String> lCustomErrorCodeNotif = initCustomErrorCodeNotif();
	private static List<String> initCustomErrorCodeNotif() {
		List<String> lCustomErrorCodeNotif = new ArrayList<String>();
		lCustomErrorCodeNotif.add("XEError.ExportObjectLimitExceeded");
		lCustomErrorCodeNotif.add("XEError.FailedToExpandWithIndexServer");
		lCustomErrorCodeNotif.add("XEError.DifferentCADMasterInStructure");
		lCustomErrorCodeNotif.add("XEError.UnsynchronizedStructure");
		return lCustomErrorCodeNotif;
	}

	/**
	 * Returns true only when some send gets statusCode 0. NotifException and InterruptedException
	 * are caught and yield false, while any other unchecked exception, such as one from parsing an
	 * unexpected reply, reaches the caller.
	 */
	public static boolean send3DNotification(Context context, ENOXENotificationData data) {
		try {
			boolean bIsDelivered = false;
			NotifConf notifConf = ENOXENotificationService.getNotifConf(context);
			// The payload is built once and resent unchanged on every retry.
			String notificationJSON = create3DNotificationMessageJSON(context, data);

			_log.debug("3DNotification notificationJSON >> " + notificationJSON);

			String resp = NotificationClientBasicUtil.sendNotification(notifConf, notificationJSON);
			_log.debug("3DNotification 1st response >> " + resp);

			int iStatusCode = getStatusCode(resp);
			if (0 == iStatusCode) {
				_log.debug("3DNotification recieved and inserted");
				bIsDelivered = true;
			} else {
				_log.debug("3DNotification Error response is : " + resp);

				// Only this status code or the receive-error text leads to registration and
				// retries; any other nonzero code falls through to the failure log and returns
				// false.
				if (HTTPRESPONSEID == iStatusCode || resp.contains("notification.receive.error")) {
					// Register the notification settings for the app
					JsonObject notifyConfig = generate3DNotificationRegistration(context, data);
					_log.debug("3DNotification notifyConfig >> " + notifyConfig);

					resp = NotificationClientBasicUtil.sendNotification(notifConf, notifyConfig.toString());
					_log.debug("3DNotification notifyConfig response >> " + resp);

					iStatusCode = getStatusCode(resp);
					if (0 == iStatusCode) {
						// Retry sending notification
						_log.debug("Waiting for 30 seconds after 3DNotification registration....");
						// The pause and the retries block the calling thread, so in the worst case
						// the call lasts 30 seconds plus 20 more sends.
						TimeUnit.SECONDS.sleep(30);

						// Retries go out back to back with no pause between them; the first
						// statusCode 0 ends the loop.
						for (int iRetryAttempt = 1; iRetryAttempt <= iRetryCount; iRetryAttempt++) {
							_log.debug("3DNotification retry attempt : " + iRetryAttempt);

							resp = NotificationClientBasicUtil.sendNotification(notifConf,
									notificationJSON);
							_log.debug("3DNotification 2nd response >> " + resp);

							iStatusCode = getStatusCode(resp);
							if (0 == iStatusCode) {
								_log.debug("3DNotification recieved and inserted");

								bIsDelivered = true;
								break;
							}
						}
					} else
						_log.debug("Notification registration Error response is : " + resp);
				}
			}

			if (!bIsDelivered)
				_log.debug("Sendig 3DNotification failed");

			return bIsDelivered;
		} catch (NotifException | InterruptedException e) {
			// Restores the interrupt flag so code further up the stack can still see the interrupt
			// that cut the sleep short.
			if (e instanceof InterruptedException)
				Thread.currentThread().interrupt();
			_log.debug("3DNotification Error >> " + e.getMessage());
			e.printStackTrace();
			_log.debug("Sendig 3DNotification failed");
			return false;
		}
	}

	/**
	 * Builds a payload of the shape {items:[{type:PUSH_NOTIFICATIONID, appID,
	 * notifications:[successId, failId], nls:[{language, values}, ...]}]}.
	 */
	private static JsonObject generate3DNotificationRegistration(Context context, ENOXENotificationData data) {
		JsonArray notifications = getNotifSettingsJSONArray(data);
		JsonArray notifNLS = getNLSJSONArray(context, data);

		JsonObjectBuilder noteTypeObj = Json.createObjectBuilder()
				.add(TYPE, PUSH_NOTIFICATIONID)
				.add(APP_ID, data.getAppID())
				.add("notifications", notifications)
				.add(NLS, notifNLS);

		JsonArrayBuilder jobjectArray = Json.createArrayBuilder();
		jobjectArray.add(noteTypeObj);

		JsonObjectBuilder jBuilder = Json.createObjectBuilder();
		jBuilder.add(ITEMS, jobjectArray);

		JsonObject notifyConfig = jBuilder.build();
		return notifyConfig;
	}

	/**
	 * The success id comes first, then the failure id; getNotifId picks one of these same two ids
	 * for the message, so either id a message can carry is listed here.
	 */
	private static JsonArray getNotifSettingsJSONArray(ENOXENotificationData data) {
		JsonArrayBuilder jBuilderArray = Json.createArrayBuilder();
		jBuilderArray.add(data.getSuccessNotifId());
		jBuilderArray.add(data.getFailNotifId());
		return jBuilderArray.build();
	}

	/**
	 * A reply wrapped in [ ] is unwrapped by dropping its first and last characters, so
	 * [{"statusCode":0}] reads as the inner object. An empty reply makes charAt throw, a reply
	 * holding several objects does not parse as one object, and a missing statusCode makes getInt
	 * throw.
	 */
	private static int getStatusCode(String resp) throws NotifException {
		int iStatusCode = 0;

		if (resp.charAt(0) == '[')
			resp = resp.substring(1, resp.length() - 1);

		JsonReader jsonReader = Json.createReader(new StringReader(resp));
		JsonObject jsonObject = jsonReader.readObject();

		jsonReader.close();

		iStatusCode = jsonObject.getInt("statusCode");
		return iStatusCode;
	}

	/**
	 * Each recipient from getToList is copied in order into users_target; an empty list gives an
	 * empty array.
	 */
	private static String create3DNotificationMessageJSON(Context context, ENOXENotificationData data)
			throws NotifException {
		JsonArrayBuilder jsonArrayToList = Json.createArrayBuilder();
		List<String> lstTo = data.getToList();

		lstTo.forEach(to -> {
			jsonArrayToList.add(to);
		});
		return buildNotificationJSON(context, data, jsonArrayToList).toString();
	}

	/**
	 * Builds a payload of the shape {items:[{type, users_target, platformID,
	 * message:{actions:[...], nls:{msg, data:{JobTitle}}, icon}, service:{appID,
	 * notificationID}}]}. The single action makes a GET to the generated URI through the named
	 * service.
	 */
	private static JsonObject buildNotificationJSON(Context context, ENOXENotificationData data,
			JsonArrayBuilder jsonArrayToList) throws NotifException {

		JsonObjectBuilder opObj = Json.createObjectBuilder()
				.add(MSG, generateMessage(context, data))
				.add(DATA, Json.createObjectBuilder().add(STR_JOB_TITLE, data.getJobTitle()));

		JsonObjectBuilder objBuilderActionEvent = Json.createObjectBuilder()
				.add(TYPE, data.getComponentType())
				.add(OPTIONS, Json.createObjectBuilder()
				.add(EVENT, Json.createObjectBuilder()
				.add(TYPE, URL)
				.add(OPTIONS, Json.createObjectBuilder()
				.add(URI, generateURI(context, data))
				.add(SERVICE, SERVICE_3DSPACE_NAME)
				.add(TYPE, GET))));

		JsonArrayBuilder jsonArrayAction = Json.createArrayBuilder();
		jsonArrayAction.add(objBuilderActionEvent);

		JsonObjectBuilder jBuilderMessage = Json.createObjectBuilder()
				.add(ACTIONS, jsonArrayAction)
				.add(NLS, opObj)
				.add(ICON, generateIconJSON(context, data));

		JsonObjectBuilder objBuilder = Json.createObjectBuilder().add(TYPE, data.getNotificationType())
				.add(USERS_TARGET, jsonArrayToList.build())
				.add(PLATFORM_ID, data.getPlatformID())
				.add(MESSAGE, jBuilderMessage)
				.add(SERVICE, Json.createObjectBuilder()
				.add(APP_ID, data.getAppID())
				.add(NOTIFICATION_ID, getNotifId(context, data)));

		JsonArrayBuilder notificationObj = Json.createArrayBuilder();
		notificationObj.add(objBuilder);

		JsonObjectBuilder payloadJson = Json.createObjectBuilder();
		payloadJson.add(ITEMS, notificationObj);
		return payloadJson.build();
	}

	private static JsonObject generateIconJSON(Context context, ENOXENotificationData data) throws NotifException {
		return Json.createObjectBuilder().add(TYPE, APPID)
				.add(DATA, data.getAppID())
				.build();
	}

	/**
	 * For a job that did not succeed, an error code listed in lCustomErrorCodeNotif becomes the
	 * message key itself, and a null, empty or unlisted code falls back to the failure message id.
	 * For example, status "Failed" with code "XEError.UnsynchronizedStructure" gives that code,
	 * while code "X" gives getFailedMsgId().
	 */
	private static String generateMessage(Context context, ENOXENotificationData data) throws NotifException {
		if (data.getJobStatus().equals("Succeeded"))
			return data.getMsgId();
		else {
			String sErrorCode = data.getErrorCode();
			if (sErrorCode != null && !sErrorCode.isEmpty()) {
				if (lCustomErrorCodeNotif.contains(sErrorCode))
					return sErrorCode;
			}
			return data.getFailedMsgId();
		}
	}

	private static String getNotifId(Context context, ENOXENotificationData data) throws NotifException {
		if (data.getJobStatus().equals("Succeeded"))
			return data.getSuccessNotifId();
		else
			return data.getFailNotifId();
	}

	/**
	 * Both links open the job object by its id; the failure link also adds
	 * DefaultCategory=AEFJobMonitor to the query.
	 */
	private static String generateURI(Context context, ENOXENotificationData data) throws NotifException {
		if (data.getJobStatus().equals("Succeeded")) {
			return "/common/emxNavigator.jsp?objectId=" + data.getJobId();
		} else {
			return "/common/emxNavigator.jsp?objectId=" + data.getJobId() + "&DefaultCategory=AEFJobMonitor";
		}
	}

	/**
	 * Makes one {language, values} entry per language. The values hold every bundle key that
	 * contains getNotificationKey as a substring, plus any key equal to a custom error code. A key
	 * that matches both is added twice to the same builder, and the later add replaces the earlier
	 * one with the same string.
	 */
	private static JsonArray getNLSJSONArray(Context context, ENOXENotificationData data) {
		final String[] supportedLanguages = { "en", "de", "fr", "ja", "ko", "ru", "zh", "es", "it" };
		final String strBundle = "enoXCADExportStringResource";
		JsonArrayBuilder nlsArray = Json.createArrayBuilder();

		for (int i = 0; i < supportedLanguages.length; i++) {
			ResourceBundle res = EnoviaResourceBundle.getBundle(context, strBundle, supportedLanguages[i]);
			Enumeration<String> bundleKey = res.getKeys();
			JsonObjectBuilder nlsJson = Json.createObjectBuilder();
			while (bundleKey.hasMoreElements()) {
				String key = bundleKey.nextElement();
				if (key.contains(data.getNotificationKey())) {
					nlsJson.add(key, res.getString(key));
				}

				for (int iErrorCode = 0; iErrorCode < lCustomErrorCodeNotif.size(); iErrorCode++) {
					if (key.equals(lCustomErrorCodeNotif.get(iErrorCode)))
						nlsJson.add(key, res.getString(key));
				}
			}
			nlsArray.add(Json.createObjectBuilder().add("language", supportedLanguages[i]).add("values", nlsJson));
		}
		return nlsArray.build();
	}
}
