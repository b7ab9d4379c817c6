package LanreRa;

import java.io.Serializable;

/**
 * A photo slot of a frame, in frame-bitmap pixels.
 */
public class rect implements Serializable {
	private static final long serialVersionUID = 1L;
	public int left;
	public int top;
	public int right;
	public int bottom;

	public rect(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}
}
