/*
 * A checked exception that carries a string error code beside its message and maps that code to an
 * HTTP status for the response. getHttpCode gives 401 for the context-initialization code, 400 for
 * the JSON-reading and mandatory-attribute codes, and 500 for every other code, including the
 * other constants declared here.
 */
package com.lanvebex.xcadexport.exception;

import jakarta.servlet.http.HttpServletResponse;

public class ENOXEException extends Exception {

    private static final long serialVersionUID = 1L;
	/**
	 * Set once by the constructor. getHttpCode calls equals on it, so a null code makes
	 * getHttpCode throw NullPointerException.
	 */
	private final String _errorCode;

//    The errors whose codes are not HTTP status codes ,there HTTP status will be derived from this mapping
    
    public final static String failedToInitializeContext_ErrorCode 			= "XEError.FailedToInitializeContext";
    public final static String cannotReadJsonInputStream_ErrorCode          = "XEError.CannotReadJsonInputStream";
    public final static String invalidInputJson_ErrorCode                   = "XEError.InvalidInputJson";
    public final static String mandAttrsMissing_ErrorCode                   = "XEError.MandAttrsMissing";
    public final static String failedToSubmitRequest_ErrorCode 				= "XEError.FailedToSubmitRequest";
    public final static String mandDataAttrMissing_ErrorCode                = "XEError.MandDataAttrMissing";
    public final static String mandCV5AttrsMissing_ErrorCode                = "XEError.MandCV5AttrsMissing";
    public final static String UnableToRetreiveXDPServiceUrl_ErrorCode      = "XEError.UnableToRetreiveXDPServiceUrl";
	/**
	 * Codes from here down have no branch in getHttpCode, so they all map to 500.
	 */
	public final static String exportObjectLimitExceeded_ErrorCode 			= "XEError.ExportObjectLimitExceeded";
	public final static String failedToExpandWithIndexServer_ErrorCode 		= "XEError.FailedToExpandWithIndexServer";
	public final static String unsynchronizedStructure_ErrorCode 			= "XEError.UnsynchronizedStructure";
	public final static String differentCADMasterInStructure_ErrorCode 		= "XEError.DifferentCADMasterInStructure";

	public final static String exportECNotSupported_ErrorCode 				= "XEError.ExportECNotSupported";
	public final static String exportVPNotSupported_ErrorCode 				= "XEError.ExportVPNotSupported";
	public final static String similarExportDataJobExists_ErrorCode         = "XEError.SimilarExportDataJobExists";
	public final static String unsupportedInput_errorCode                   = "XEError.UnsupportedInputDatatype";
	public final static String noValidFilesToDowload_errorCode              = "XEError.NoValidFilesToDownload";

/*
    ENOXEException is to be thrown where and whenever service
    is not able to execute the given request.
    
    message - containing details about the error.
    */
	public ENOXEException (String errorCode, String message){
		// The message goes to the standard Throwable message, and the code is kept separately so
		// callers can tell errors apart without parsing text.
		super (message);
		_errorCode = errorCode;
	}

    public String getErrorCode(){
    	return _errorCode;
    }
	
	/**
	 * Matching uses exact, case-sensitive string equality against the constants. For example,
	 * "XEError.MandCV5AttrsMissing" gives 400, and "XEError.ExportObjectLimitExceeded" falls
	 * through to 500.
	 */
	public int getHttpCode(){
		// This default covers any code that matches no branch, including codes not declared in
		// this class.
		int httpErrorCode = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;

		if (_errorCode.equals(failedToInitializeContext_ErrorCode)){
			httpErrorCode = HttpServletResponse.SC_UNAUTHORIZED;
		} else if (_errorCode.equals(cannotReadJsonInputStream_ErrorCode) || _errorCode.equals(invalidInputJson_ErrorCode)
        || _errorCode.equals(mandAttrsMissing_ErrorCode) || _errorCode.equals(mandCV5AttrsMissing_ErrorCode)
        || _errorCode.equals(mandDataAttrMissing_ErrorCode)) {
			httpErrorCode = HttpServletResponse.SC_BAD_REQUEST;
		}

		return httpErrorCode;
	}

}
