/*
 * Serializable container that groups frameInfo lists under integer keys, in a map the constructor
 * creates empty.
 */
package LanreRa;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class framestab implements Serializable {

	private static final long serialVersionUID = 1L;
	public framestab()
	{
		frames = new HashMap<Integer, ArrayList<frameInfo>>();
	}
	public HashMap<Integer, ArrayList<frameInfo>> frames;
	
}
