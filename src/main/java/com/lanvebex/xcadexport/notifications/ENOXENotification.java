/*
 * Sends a job-status notification to the user of the given context. It fills an
 * ENOXENotificationData with fixed message and setting keys, the tenant, and the job's id, title,
 * status and error code. ENOXENotificationUtil does the actual sending.
 */
package com.lanvebex.xcadexport.notifications;

import java.util.List;

import matrix.db.Context;
import matrix.util.StringList;

/**
 * 3DNotification Class
 *
 */
public class ENOXENotification {
    private static final String COMPONENT_TYPE_LINK = "link";
    private static final String NOTIFICATION_TYPE = "NOTIF_UI";
    private static final String ON_PREMISE = "OnPremise";
    
    protected static String SERVICE_NAME="3DDashboard";
    
    private static final String XE_JOB_APP_ID = "ENOBUPS_AP";
    private static final String XE_NOTIF_KEY = "xcad.export.notifications";
    private static final String XE_NOTIFICATION_MESSAGE = "xcad.export.notifications.job.msg";
    private static final String XE_NOTIFICATION_FAILED_MESSAGE = "xcad.export.notifications.job.failed.msg";
    private static final String XE_NOTIFICATION_SUCCESS_SETTING = "xcad.export.notifications.successjob";
    private static final String XE_NOTIFICATION_FAIL_SETTING = "xcad.export.notifications.failjob";
    
    public static boolean sendExportJobStatusNotification(Context context, String strJobId, String strTitle, String strJobStatus, String strErrorCode) {	
    	try {
    		// The only recipient is the user running the context.
    		List<String> toList = new StringList();
            toList.add(context.getUser());
            ENOXENotificationData nData = new ENOXENotificationData();
            nData.setComponentType(COMPONENT_TYPE_LINK);
            nData.setAppID(XE_JOB_APP_ID);
            nData.setMsgId(XE_NOTIFICATION_MESSAGE);
            nData.setFailedMsgId(XE_NOTIFICATION_FAILED_MESSAGE);
            nData.setSuccessNotifId(XE_NOTIFICATION_SUCCESS_SETTING);
            nData.setFailNotifId(XE_NOTIFICATION_FAIL_SETTING);
            nData.setPlatformID(getTenant(context));
            nData.setNotificationType(NOTIFICATION_TYPE);
            nData.setNotificationKey(XE_NOTIF_KEY);
            nData.setToList(toList);
            
            nData.setJobId(strJobId);
            nData.setJobTitle(strTitle);
            nData.setJobStatus(strJobStatus);
            nData.setErrorCode(strErrorCode);
            
            // Returns the send result. Any Exception is printed and turned into false, so callers
            // such as the Job's finally block do not see it.
            return ENOXENotificationUtil.send3DNotification(context, nData);

    	}catch(Exception ex) {
    		ex.printStackTrace();
    		return false;
        }	
    }
    
    /**
     * Get Tenant
     *
     * @param context
     * @return
     */
    private static String getTenant(Context context) {
        // A null or blank tenant, such as "  ", falls back to "OnPremise".
        String strTenant = context.getTenant();
        if (null == strTenant || strTenant.trim().isEmpty()) {
            strTenant = ON_PREMISE;
        }
        return strTenant;
    }

}
