package com.lanvebex.xdp.fileexport;

import com.lanvebex.xdp.bean.itf.IXDPXCADObject;
import com.lanvebex.xdp.fileexport.itf.IXDPFileBundle;

import java.util.ArrayList;
import java.util.List;

/*
 * This class represents files for model
 */
class XDPFileBundle implements IXDPFileBundle{

	private List<IXDPXCADObject> lXCADFiles = null;
	private double dTotalFileSize = 0;
	
	public XDPFileBundle() {
	}

	public double getFileSize() {
		return dTotalFileSize;
	}
	
	private void addFileSize(double dfileSize) {
		this.dTotalFileSize += dfileSize;
	}	
	
	/**
	 * 
	 * Getter of the cad files for model
	 * @return List of <code>IXDPXCADObject</code>
	 */
	public List<IXDPXCADObject> getXCADFiles() {
		// Nothing added yet returns a fresh empty list, so adding to it does not change the
		// bundle.
		if(null == lXCADFiles)
			return new ArrayList<IXDPXCADObject>();
		return lXCADFiles;
	}
	
	/**
	 * 
	 * Checks if input file can be added to this file bundle
	 * @param IXDPXCADObject
	 * @param double - max file bundle size
	 * @return true if file can be added
	 */
	public boolean isFitInBundle(IXDPXCADObject iFileObject, double dBundleSize) {
		boolean isFitInBundle = false;
		// Sizes are strings, and a non-numeric value throws NumberFormatException.
		double fileSize = Double.parseDouble(iFileObject.getFilesize());
		// The limit is inclusive: a file that exactly fills the remaining space fits.
		if((getFileSize()+ fileSize) <= dBundleSize) {
			isFitInBundle = true;
		}
		return isFitInBundle;
	}

	/**
	 * 
	 * Adds new file to file bundle model object
	 * @param IXDPXCADObject
	 * @return true if file is added
	 */
	public boolean addXCADFile(IXDPXCADObject iFileObject) {
		boolean isAdded = false;
		// Invalid files are skipped and return false, and their size is not counted.
		if(iFileObject.isValidFile()) {
			if(null == lXCADFiles)
				lXCADFiles = new ArrayList<IXDPXCADObject>();
			lXCADFiles.add(iFileObject);
			addFileSize(Double.parseDouble(iFileObject.getFilesize()));
			isAdded = true;
		}
		return isAdded;
	}
}
