/*
 * Plain holder pairing a title and icon with the intent to launch for that choice.
 */
package ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class CropOption {
	public CharSequence title;
    public Drawable icon;
    public Intent appIntent;
}
