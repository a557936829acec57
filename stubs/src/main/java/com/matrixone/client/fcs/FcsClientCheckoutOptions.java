// Stand-in for the PLM platform's file server client: checkout options.
package com.matrixone.client.fcs;

public class FcsClientCheckoutOptions {

	public boolean unzipFiles;
}
