/*
 * Builds the notification client configuration. It picks the service URL from the environment or
 * from NotificationService, then initializes NotifConf with that URL and a fixed request timeout
 * of 10000.
 */
package com.lanvebex.xcadexport.notifications;

import com.lanvebex.i3dx.client.notifications.exception.NotifException;
import com.lanvebex.i3dx.client.notifications.nomatrix.NotifConf;
import com.matrixone.enovia.bps.notifications.NotificationService;

import matrix.db.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ENOXENotificationService Class.
 *
 */
public class ENOXENotificationService {

    private static final Logger _log = LoggerFactory.getLogger("PowerByUX_Logger");
    private static final int NOTIFICATION_REQUEST_TIMEOUT = 10000;
    private static final String NOTIF_URL = "NOTIFICATION_URL"; 
    private static final String NOTIFY_PATH = "/api/notify"; 

    /**
     * get Notification Configuration Instance
     *
     * @param context
     * @return
     * @throws NotifException
     */
    public static NotifConf getNotifConf(Context context) throws NotifException {
        NotificationService notifService = null;
        String notificationServiceUrl = "";
        NotifConf notifConf = NotifConf.getInstance();
        // ODT_MODE is compared case-insensitively here. When it is set, the URL is the
        // NOTIFICATION_URL environment value with "/api/notify" appended.
        if ("TRUE".equalsIgnoreCase(System.getenv("ODT_MODE"))) {
        	notificationServiceUrl = System.getenv(NOTIF_URL) + NOTIFY_PATH;
        }
        else {
        	notifService = new NotificationService(context);
        	notificationServiceUrl = notifService.get3DNotificationsURL();
        }
        _log.debug("NOTIFICATION_URL:" + notificationServiceUrl);
        // init runs on every call, so each call reconfigures the instance returned by getInstance
        // with the current URL.
        notifConf.init(notificationServiceUrl, NOTIFICATION_REQUEST_TIMEOUT);
        return notifConf;
    }
}
