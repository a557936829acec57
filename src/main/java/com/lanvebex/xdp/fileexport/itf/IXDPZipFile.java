/*
 * Declares a zip file's contents as both CAD objects and plain files.
 */
package com.lanvebex.xdp.fileexport.itf;

import com.lanvebex.xdp.bean.itf.IXDPXCADObject;

import java.io.File;
import java.util.List;

public interface IXDPZipFile {	
	List<IXDPXCADObject> getXCADFiles();

	List<File> getFiles();
}
