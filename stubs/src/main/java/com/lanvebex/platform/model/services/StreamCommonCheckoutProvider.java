// Stand-in for the PLM platform: checkout of authoring files by file server ticket.
package com.lanvebex.platform.model.services;

import com.lanvebex.platform.model.itf.ICommonCheckoutTicketData;
import com.lanvebex.platform.model.itf.IStreamCheckoutInfosBuilder;
import com.lanvebex.platform.model.itf.IStreamCommonCheckout;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;

import java.nio.file.Path;
import java.util.List;

import plm.store.PlmStore;

public class StreamCommonCheckoutProvider {

	public static IStreamCheckoutInfosBuilder getStreamCheckoutInfosBuilder() {
		return (object, id) -> {
			String physicalId = ((IOxIdentifiable) object).getOxid().getPhysicalid();
			Path file = PlmStore.get().file(PlmStore.get().find(physicalId));
			if (file == null)
				throw new Exception("No authoring file on object " + physicalId);
			return file;
		};
	}

	@SuppressWarnings("unchecked")
	public static IStreamCommonCheckout getStreamCommonCheckout() {
		return (context, checkoutInfos, zip) -> {
			String ticket = PlmStore.get().ticket((List<Path>) checkoutInfos);
			String url = PlmStore.get().url();
			return new ICommonCheckoutTicketData() {
				@Override
				public String getTicket() {
					return ticket;
				}

				@Override
				public String getFcsUrl() {
					return url;
				}
			};
		};
	}
}
