// Stand-in for the PLM platform's ENOX services: the id of an object or relationship.
package com.lanvebex.enox.common.services.itf.def;

public interface IENOXObjectId {

	String getPublicId();
}
