// Stand-in for the PLM platform's 3DNotification client: where the service is.
package com.lanvebex.i3dx.client.notifications.nomatrix;

public class NotifConf {

	String url;

	public static NotifConf getInstance() {
		return new NotifConf();
	}

	public void init(String url, int timeoutMs) {
		this.url = url;
	}
}
