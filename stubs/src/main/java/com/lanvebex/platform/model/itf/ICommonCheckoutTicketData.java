// Stand-in for the PLM platform: a file server ticket and the file server's URL.
package com.lanvebex.platform.model.itf;

public interface ICommonCheckoutTicketData {

	String getTicket();

	String getFcsUrl();
}
