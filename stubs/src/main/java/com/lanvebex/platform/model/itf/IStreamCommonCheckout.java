// Stand-in for the PLM platform: tickets to check files out of the file server.
package com.lanvebex.platform.model.itf;

import java.util.List;

import matrix.db.Context;

public interface IStreamCommonCheckout {

	ICommonCheckoutTicketData getCheckoutTicket(Context context, List<?> checkoutInfos, boolean zip) throws Exception;
}
