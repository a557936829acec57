// Stand-in for the PLM platform's ENOX services: the id of a component (a store object).
package com.lanvebex.enox.common.services.itf.def;

public interface IENOXComponentId extends IENOXObjectId {
}
