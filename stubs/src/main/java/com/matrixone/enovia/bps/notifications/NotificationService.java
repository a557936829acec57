// Stand-in for the PLM platform: where its 3DNotification service is.
package com.matrixone.enovia.bps.notifications;

import matrix.db.Context;
import plm.store.PlmStore;

public class NotificationService {

	public NotificationService(Context context) {
	}

	public String get3DNotificationsURL() {
		return PlmStore.get().setting("notificationUrl");
	}
}
