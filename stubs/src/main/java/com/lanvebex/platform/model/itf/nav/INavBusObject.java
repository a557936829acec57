// Stand-in for the PLM platform: a navigable store object.
package com.lanvebex.platform.model.itf.nav;

public interface INavBusObject {
}
