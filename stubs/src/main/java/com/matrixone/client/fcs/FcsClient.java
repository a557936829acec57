// Stand-in for the PLM platform's file server client: redeems a ticket for the store files it names.
package com.matrixone.client.fcs;

import java.io.OutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import plm.store.PlmStore;

public class FcsClient {

	public static void checkout(String ticket, String url, OutputStreamSource source, FcsClientCheckoutOptions options)
			throws Exception {
		Path location = Paths.get(URI.create(url));
		for (String file : PlmStore.ticketFiles(ticket)) {
			Path path = location.resolve(file);
			try (OutputStream out = source.getNextOutputStream(path.getFileName().toString(), false)) {
				Files.copy(path, out);
			}
		}
	}
}
