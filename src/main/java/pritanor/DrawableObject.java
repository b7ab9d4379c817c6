/*
 * Canvas item that draws one bitmap through the base class's matrix and paint; the bitmap is
 * either passed in already decoded or loaded by resource ID.
 */
package pritanor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;

public class DrawableObject extends BaseDrawable {

	private Bitmap bmp;

	/**
	 * focus starts at the bitmap centre and bundleRect spans the bitmap scaled by scale around it:
	 * 200 by 100 at scale 0.5 gives focus (100, 50) and rect (50, 25, 150, 75).
	 */
	public DrawableObject(Bitmap bitmap,Context context,float frScale) {
		super(context,DrawableType.STICKER,frScale);
		this.bmp = bitmap;
		height = bmp.getHeight();
		width = bmp.getWidth();
		focusX = width / 2;
		focusY = height / 2;
		float scaledImageCenterX = (width * scale) / 2;
		float scaledImageCenterY = (height * scale) / 2;
		bundleRect.set(focusX - scaledImageCenterX, focusY - scaledImageCenterY,
				focusX + scaledImageCenterX, focusY + scaledImageCenterY);
	}
	
	public DrawableObject(int imageID,Context context,float frScale) {
		super(context,DrawableType.STICKER,frScale);
		this.bmp = loadFromRes(imageID, context);
		height = bmp.getHeight();
		width = bmp.getWidth();
		focusX = width / 2;
		focusY = height / 2;
		float scaledImageCenterX = (width * scale) / 2;
		float scaledImageCenterY = (height * scale) / 2;
		bundleRect.set(focusX - scaledImageCenterX, focusY - scaledImageCenterY,
				focusX + scaledImageCenterX, focusY + scaledImageCenterY);
	}

	
	@Override
	public void Recycle(){
		super.Recycle();
		bmp.recycle();
	}

	@Override
	public boolean onTouch(MotionEvent event,float off_x,float off_y,boolean scaleDelRect) {
		return super.onTouch(event,off_x,off_y,scaleDelRect);
	}

	/**
	 * Mirrors horizontally by drawing through preScale(-1, 1); the old bitmap is recycled, the
	 * mirrored one is copied into bmp, and then the intermediate is recycled too.
	 */
	@Override
	public void flip() {
		Matrix m = new Matrix();
		m.preScale(-1, 1);
		Bitmap newBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, false);
		bmp.recycle();
		bmp=Bitmap.createBitmap(newBmp);
		newBmp.recycle();
	}

	/**
	 * The bitmap is drawn first, so whatever the base class draws lands on top of it.
	 */
	@Override
	public void Draw(Canvas canv) {
		canv.drawBitmap(bmp, mtrx, mainPaint);
		super.Draw(canv);
	}
}
