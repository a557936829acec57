// Stand-in for the PLM platform: its schema names.
package com.matrixone.apps.domain;

public interface DomainConstants {

	String RELATIONSHIP_REFERENCE_DOCUMENT = "Reference Document";
	String ATTRIBUTE_TITLE = "Title";
	String FORMAT_GENERIC = "generic";
	String TYPE_DOCUMENT = "Document";
	String POLICY_DOCUMENT = "Document";
}
