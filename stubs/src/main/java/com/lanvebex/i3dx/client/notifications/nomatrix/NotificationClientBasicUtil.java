// Stand-in for the 3DNotification service: registers apps and records notifications in the store.
package com.lanvebex.i3dx.client.notifications.nomatrix;

import com.lanvebex.i3dx.client.notifications.exception.NotifException;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;

import java.io.StringReader;

import plm.store.PlmStore;

public class NotificationClientBasicUtil {

	public static String sendNotification(NotifConf conf, String json) throws NotifException {
		if (conf.url == null || conf.url.isEmpty())
			throw new NotifException("No 3DNotification service URL");
		JsonObject payload;
		try (JsonReader reader = Json.createReader(new StringReader(json))) {
			payload = reader.readObject();
		}
		PlmStore store = PlmStore.get();
		JsonObject item = payload.getJsonArray("items").getJsonObject(0);
		if ("PUSH_NOTIFICATIONID".equals(item.getString("type", ""))) {
			store.append("registeredApps", item.getString("appID"));
		} else {
			if (!store.list("registeredApps").contains(item.getJsonObject("service").getString("appID")))
				return "[{\"statusCode\":470}]";
			store.append("notifications", payload);
		}
		return "[{\"statusCode\":0}]";
	}
}
