/*
 * Callback handed the BaseDrawable once it has been created.
 */
package interfaces;

import pritanor.BaseDrawable;

public interface IDrawableCreationCallBack {
	public void onCreate(BaseDrawable object);
}
