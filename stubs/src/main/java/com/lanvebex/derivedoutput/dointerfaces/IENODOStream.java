// Stand-in for the PLM platform's derived output manager: one derived output of a representation.
package com.lanvebex.derivedoutput.dointerfaces;

public interface IENODOStream {

	String getFormat();

	String getName();

	String getPhysicalId();

	boolean getDownloadable();

	boolean getSynchroStatus();
}
