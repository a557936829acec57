// Stand-in for the PLM platform's ENOX services: their session and ids of store objects and relationships.
package com.lanvebex.enox.common.services.itf.utility;

import com.lanvebex.enox.common.services.itf.def.IENOXComponentId;
import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.def.IENOXObjectId;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import plm.store.PlmStore;

public class ENOXServicesProvider {

	/** The services work on the store directly, so their session holds nothing. */
	public static IENOXContext getENOXContext(String model) {
		return new IENOXContext() {
			@Override
			public void init(Context context, Map<String, Object> options) {
			}

			@Override
			public void open(boolean readOnly) {
			}

			@Override
			public void startTransaction(boolean update, Object owner) {
			}

			@Override
			public void endTransaction() {
			}

			@Override
			public void close() {
			}
		};
	}

	public static List<IENOXObjectId> createObjectId(String model, IENOXContext context, String[] ids) {
		List<IENOXObjectId> objectIds = new ArrayList<>();
		for (String id : ids) {
			boolean isObject = PlmStore.get().objects().stream().anyMatch(o -> id.equals(o.get("physicalid")));
			objectIds.add(isObject ? new ComponentId(id) : new ObjectId(id));
		}
		return objectIds;
	}

	public static IENOXComponentId createComponentId(String model, String id) {
		return new ComponentId(id);
	}

	private record ObjectId(String publicId) implements IENOXObjectId {
		@Override
		public String getPublicId() {
			return publicId;
		}
	}

	private record ComponentId(String publicId) implements IENOXComponentId {
		@Override
		public String getPublicId() {
			return publicId;
		}
	}
}
