// Stand-in for the PLM platform's derived output manager: a file server ticket for derived outputs.
package com.lanvebex.derivedoutput.dointerfaces;

import java.util.List;

public interface DownloadTicketData {

	String getActionURL();

	String getTicket();

	List<String> getFilenames();
}
