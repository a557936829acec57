// Stand-in for the PLM platform's ENOX services: a named property value.
package com.lanvebex.enox.common.services.itf.def;

public interface IENOXProperty {

	String getPropertyName();

	String getPropertyValue();
}
