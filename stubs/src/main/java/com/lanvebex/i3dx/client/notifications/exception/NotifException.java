// Stand-in for the PLM platform's 3DNotification client: its failure.
package com.lanvebex.i3dx.client.notifications.exception;

public class NotifException extends Exception {

	private static final long serialVersionUID = 1L;

	public NotifException(String message) {
		super(message);
	}
}
