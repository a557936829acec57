/*
 * Declares the list of CAD objects that make up a file bundle.
 */
package com.lanvebex.xdp.fileexport.itf;

import com.lanvebex.xdp.bean.itf.IXDPXCADObject;

import java.util.List;

public interface IXDPFileBundle {	
	List<IXDPXCADObject> getXCADFiles();
}
