// Stand-in for the PLM platform's CAD integration adapter: the items of a CAD family.
package com.lanvebex.enoxief.adapterservices.itf.def.v1;

import com.lanvebex.enox.common.services.itf.def.IENOXContext;

import java.util.Set;

public interface IENOXIEFObjectNavigationAdapterServices {

	Set<String> getXCADFamilyItems(IENOXContext context, String familyId) throws Exception;
}
