// Stand-in for the PLM platform's file server client: where checked out files are written.
package com.matrixone.client.fcs;

import java.io.IOException;
import java.io.OutputStream;

public interface OutputStreamSource {

	OutputStream getNextOutputStream(String fileName, boolean append) throws IOException;
}
