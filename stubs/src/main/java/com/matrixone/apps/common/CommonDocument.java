// Stand-in for the PLM platform: a Document and its versions.
package com.matrixone.apps.common;

import com.matrixone.apps.domain.DomainObject;

import java.util.Map;

import matrix.db.Context;
import plm.store.PlmStore;

public class CommonDocument {

	private final DomainObject document;

	public CommonDocument(DomainObject document) {
		this.document = document;
	}

	public void createVersion(Context context, String description, String fileName, Map<String, String> attributes) {
		PlmStore store = PlmStore.get();
		Map<String, Object> version = store.create(DomainObject.TYPE_DOCUMENT, "Version", context.getUser(), "Exists");
		String versionId = (String) version.get("physicalid");
		store.set(versionId, "attribute[" + DomainObject.ATTRIBUTE_TITLE + "]", fileName);
		store.set(versionId, "description", description);
		store.connect("Active Version", document.toString(), versionId);
	}
}
