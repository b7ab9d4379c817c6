/*
 * Swaps an ImageView's image with a cross-fade. Bitmaps are wrapped in a BitmapDrawable using the
 * view's resources and passed to setImageDrawableWithFade. That method fades from the current
 * drawable to the new one over the given milliseconds, or sets the new one directly when the view
 * has no drawable.
 */
package tools;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

public class AnimationHelper {
	
	/**
	 * Uses a fixed 150 ms fade.
	 */
	public static void setImageBitmapWithFade(ImageView imageView,Bitmap bitmap) {
		Resources res = imageView.getResources();
		BitmapDrawable bitmapDrawable = new BitmapDrawable(res, bitmap);
		setImageDrawableWithFade(imageView, bitmapDrawable, 150);
	}

	public static void setImageBitmapWithFade(ImageView imageView,Bitmap bitmap, int transitionTime) {
		Resources res = imageView.getResources();
		BitmapDrawable bitmapDrawable = new BitmapDrawable(res, bitmap);
		setImageDrawableWithFade(imageView, bitmapDrawable, transitionTime);
	}
	
	public static void setImageDrawableWithFade(ImageView imageView,Drawable drawable, int transitionTime) {

		Drawable currentDrawable = imageView.getDrawable();
		// With no current drawable there is nothing to fade from, so the new drawable is set at
		// once.
		if (currentDrawable != null) {
			Drawable[] arrayDrawable = new Drawable[2];
			arrayDrawable[0] = currentDrawable;
			arrayDrawable[1] = drawable;

			TransitionDrawable transitionDrawable = new TransitionDrawable(
					arrayDrawable);
			// Without cross-fade the first layer stays fully drawn while the second fades in over
			// it.
			transitionDrawable.setCrossFadeEnabled(true);
			imageView.setImageDrawable(transitionDrawable);
			transitionDrawable.startTransition(transitionTime);
		} else
			imageView.setImageDrawable(drawable);
	}
}
