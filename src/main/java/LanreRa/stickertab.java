/*
 * Serializable container grouping stickerInfo lists under integer keys; the map starts empty and
 * is reachable both as a public field and through getStickersMap.
 */
package LanreRa;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class stickertab implements Serializable {
		
	private static final long serialVersionUID = 1L;
	public HashMap<Integer, ArrayList<stickerInfo>> stickers;
	
	public stickertab()
	{
		stickers = new HashMap<Integer, ArrayList<stickerInfo>>();
	}
	
	public HashMap<Integer, ArrayList<stickerInfo>> getStickersMap() {
		return stickers;
	}
}
