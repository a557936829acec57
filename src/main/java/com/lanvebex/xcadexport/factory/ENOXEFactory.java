/*
 * Picks an expander implementation from the CAD application type and creates it by reflection, and
 * creates the export implementation the same way. Each class name is a simple name joined to one
 * package prefix, then loaded with Class.forName and built through its no-argument constructor. A
 * new instance is returned on each call, with nothing cached. Any reflection or cast failure is
 * wrapped in a plain Exception, with the original as its cause.
 */
package com.lanvebex.xcadexport.factory;

import com.lanvebex.xcadexport.api.ENOXEExpanderItf;
import com.lanvebex.xcadexport.api.ENOXEItf;

public class ENOXEFactory {

	/**
	 * The trailing dot is needed because the simple names are joined to it directly, giving for
	 * example "com.lanvebex.xcadexport.api.ENOXECV5Expander".
	 */
	private static final String factoryImplPackage = "com.lanvebex.xcadexport.api.";
    private static final String factoryGenericExpanderImplClass = "ENOXEGenericExpander";
    private static final String factorySWExpanderImplClass = "ENOXESWExpander";
	private static final String factorySWModelExpanderImplClass = "ENOXESWModelExpander";
	private static final String factoryCV5ExpanderImplClass = "ENOXECV5Expander";
    private static final String factoryINVExpanderImplClass = "ENOXEINVExpander";
    private static final String factorySLEExpanderImplClass = "ENOXESLEExpander";
    private static final String factoryCREOExpanderImplClass = "ENOXECREOExpander";
    private static final String factoryExportImplClass = "ENOXEImpl";
    private static final String factoryDeltagenExpanderImplClass = "ENOXEDeltagenExpander";

	/**
	 * appType is compared exactly and case-sensitively, so "catiav5" does not match "CATIAV5" and
	 * gets the generic expander. objectType and objTypeApp are read only in the SOLIDWORKS branch.
	 */
	public static ENOXEExpanderItf getExpanderImpl(String appType,String objectType,String objTypeApp) throws Exception {

		try {
			ENOXEExpanderItf expanderItf = null;

			// A null or empty appType returns null rather than the generic expander, so callers
			// must handle a null result.
			if (appType == null || appType.isEmpty()) {
				return expanderItf;
			}

            if(appType.equals("CATIAV5")){
                expanderItf = (ENOXEExpanderItf) Class
                            .forName(factoryImplPackage + factoryCV5ExpanderImplClass).getDeclaredConstructor().newInstance();
            } else if (appType.equals("SOLIDWORKS")) {
				// Both checks ignore case and both must match to get the model expander. A null
				// objectType here throws NullPointerException, which the catch block wraps.
				if(objectType.equalsIgnoreCase("XCADModelRepReference") && objTypeApp.equalsIgnoreCase("ListObjTypeApp")){
                	expanderItf = (ENOXEExpanderItf) Class
                        .forName(factoryImplPackage + factorySWModelExpanderImplClass).getDeclaredConstructor().newInstance();
				}else{
					expanderItf = (ENOXEExpanderItf) Class
                        .forName(factoryImplPackage + factorySWExpanderImplClass).getDeclaredConstructor().newInstance();
				}                    
            } else if (appType.equals("INVENTOR")) {
                expanderItf = (ENOXEExpanderItf) Class
                            .forName(factoryImplPackage + factoryINVExpanderImplClass).getDeclaredConstructor().newInstance();   
                            
            } else if (appType.equals("CREO")) {                            
                expanderItf = (ENOXEExpanderItf) Class
                            .forName(factoryImplPackage + factoryCREOExpanderImplClass).getDeclaredConstructor().newInstance();
                
			} else if (appType.equals("SOLIDEDGE")) {
				expanderItf = (ENOXEExpanderItf) Class
						.forName(factoryImplPackage + factorySLEExpanderImplClass).getDeclaredConstructor().newInstance();

            } else if (appType.equals("3DEXCITEDELTAGENUPSAPP")){
                expanderItf = (ENOXEExpanderItf)Class.forName(factoryImplPackage + factoryDeltagenExpanderImplClass).getDeclaredConstructor().newInstance();
            } else {
                // The generic expander is the fallback for any non-empty appType not listed above.
                expanderItf = (ENOXEExpanderItf) Class
                            .forName(factoryImplPackage + factoryGenericExpanderImplClass).getDeclaredConstructor().newInstance();
            }

            return expanderItf;
		} catch (Exception e) {
			// Failures include a missing class and a ClassCastException when the loaded class does
			// not implement the interface. Both reach the caller as a plain Exception.
			throw new Exception(e);
		}
	}

    public static ENOXEItf getExportImpl() throws Exception {
    		
    		ENOXEItf exportItf = null;
    		
    		try {    			
    			exportItf = (ENOXEItf) Class.forName(factoryImplPackage + factoryExportImplClass).getDeclaredConstructor().newInstance();    
    			return exportItf;    	
    		} catch(Exception e) {
    			throw new Exception(e);
    		}
    
    }
}
