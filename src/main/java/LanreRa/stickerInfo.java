/*
 * Plain serializable record describing one sticker and its paid marker, with no behavior of its
 * own.
 */
package LanreRa;

import java.io.File;
import java.io.Serializable;

public class stickerInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public int stickerType;
	public File file;
	public String path;
	public int paid;
}
