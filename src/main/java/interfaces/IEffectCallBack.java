/*
 * Callback handed the resulting Bitmap once an effect is applied.
 */
package interfaces;

import android.graphics.Bitmap;

public interface IEffectCallBack {
	public void onApply(Bitmap object);
}
