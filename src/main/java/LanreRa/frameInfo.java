/*
 * Serializable description of one frame with its flags and a list of rect regions, which starts
 * empty; instances sort by name.
 */
package LanreRa;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class frameInfo implements Comparable<frameInfo>,Serializable {
	private static final long serialVersionUID = 1L;
	public int frameType;
	public File file;
	public String thumb;
	public boolean isnew=true;
	public boolean ispaid=false;
	public String md5;
	public String name;
	
	public ArrayList<rect> wholes;	
	public frameInfo()
	{
		wholes=new ArrayList<rect>();
	}
	@Override
	public int compareTo(frameInfo o) {
		// Uses case-sensitive String order, and both names must be non-null or a
		// NullPointerException is thrown.
		return name.compareTo(o.name);
	}
	
}
