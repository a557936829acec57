/*
 * Wraps one JSON entry of a completion result as a CAD object. Most getters read their key from
 * the entry on every call and fall back to a default when it is absent. The target filename and
 * subdirectory are copied out once and then change only through their setters. Parent
 * relationships live in a mutable list that the product structure factory fills, and identity is
 * the phid alone.
 */
package com.lanvebex.xdp.bean;

import com.lanvebex.xdp.bean.itf.IXDPXCADObject;
import com.lanvebex.xdp.bean.itf.IXDPXCADRelationship;

import jakarta.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

/*
 * A CAD object read from one entry of a completion result. Two objects are the same file when their phids are.
 */
public class XDPXCADObject implements IXDPXCADObject {

	private final JsonObject _entry;
	/**
	 * Copied from tgtfilename at construction; setTargetFilename changes only this field, never
	 * the entry.
	 */
	private String sTargetFilename;
	private String sTargetSubDirectory;
	/**
	 * Returned live by getParentRelationship, so additions made there and by merge land in this
	 * list.
	 */
	private final List<IXDPXCADRelationship> lParentRelationships = new ArrayList<IXDPXCADRelationship>();

	public XDPXCADObject(JsonObject iEntry) {
		_entry = iEntry;
		sTargetFilename = iEntry.getString("tgtfilename", "");
		sTargetSubDirectory = iEntry.getString("tgtsubdir", "");
	}

	@Override
	public String getPhid() {
		return _entry.getString("phid", "");
	}

	@Override
	public String getRepphid() {
		return _entry.getString("repphid", "");
	}

	@Override
	public String getCadMaster() {
		return _entry.getString("cadmaster", "");
	}

	@Override
	public String getType() {
		return _entry.getString("type", "");
	}

	@Override
	public String getName() {
		return _entry.getString("name", "");
	}

	@Override
	public String getRevision() {
		return _entry.getString("revision", "");
	}

	@Override
	public String getTitle() {
		return _entry.getString("title", "");
	}

	@Override
	public String getFilename() {
		return _entry.getString("filename", "");
	}

	@Override
	public String getFilesize() {
		return _entry.getString("filesize", "0");
	}

	@Override
	public String getStatus() {
		return _entry.getString("status", "");
	}

	@Override
	public String getFamilyId() {
		return _entry.getString("familyid", "");
	}

	@Override
	public boolean isValidFile() {
		return _entry.getBoolean("validfile", false);
	}

	@Override
	public String getTargetFilename() {
		return sTargetFilename;
	}

	@Override
	public void setTargetFilename(String iTargetFilename) {
		sTargetFilename = iTargetFilename;
	}

	@Override
	public String getTargetSubDirectory() {
		return sTargetSubDirectory;
	}

	@Override
	public void setTargetSubDirectory(String iTargetSubDirectory) {
		sTargetSubDirectory = iTargetSubDirectory;
	}

	@Override
	public String getCompleteFilename() {
		// Plain concatenation with no separator: subdirectory "parts/" and filename "a.prt" give
		// "parts/a.prt", but "parts" gives "partsa.prt".
		return sTargetSubDirectory + sTargetFilename;
	}

	@Override
	public List<IXDPXCADRelationship> getParentRelationship() {
		return lParentRelationships;
	}

	@Override
	public void merge(IXDPXCADObject iOther) {
		// Only parent relationships are taken from the other object; its fields are ignored and
		// repeated relationships are kept.
		lParentRelationships.addAll(iOther.getParentRelationship());
	}

	@Override
	public boolean equals(Object iOther) {
		// Equality rests on phid alone, so objects of any IXDPXCADObject implementation with the
		// same phid match, and a hash set keeps one per phid.
		return iOther instanceof IXDPXCADObject && getPhid().equals(((IXDPXCADObject) iOther).getPhid());
	}

	@Override
	public int hashCode() {
		return getPhid().hashCode();
	}

	@Override
	public String toString() {
		return getPhid() + ":" + getCompleteFilename();
	}
}
