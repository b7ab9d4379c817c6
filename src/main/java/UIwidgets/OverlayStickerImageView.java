/*
 * ImageView for a sticker cell that paints a dark background, the sticker image and, when locked,
 * a lock badge. The lock bitmap is static and decoded once by Init, and is skipped while it is
 * null. setImage ignores bitmaps whose uri differs from the last setImgUri value, and setLocked
 * calls invalidate so the badge updates.
 */
package UIwidgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import photofram.es.R;

public class OverlayStickerImageView extends ImageView {

	private boolean _lockedFlag;
	private Uri _imgUri = null;
	private static Bitmap lockBmp = null;

	public OverlayStickerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_lockedFlag = false;
	}
	
	static public void Init(Context _con) {
		if(lockBmp==null) lockBmp = BitmapFactory.decodeResource(_con.getResources(), R.drawable.lock);
	}

	public void setImgUri(Uri imgUri) {
		_imgUri = imgUri;
	}

	public void setImage(Uri imgUri, Bitmap bm) {
		if (imgUri.equals(_imgUri))
			super.setImageBitmap(bm);
	}
	
	public void setLocked(boolean checked) {
		_lockedFlag = checked;
		invalidate();
	}

	public boolean isLocked() {
		return _lockedFlag;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// The background is filled before super.onDraw, so the image covers it and any empty area
		// stays dark.
		canvas.drawColor(Color.rgb(30, 30, 30));		
		super.onDraw(canvas);
		if (_lockedFlag && lockBmp != null)
			canvas.drawBitmap(lockBmp, 10, 10, null);
	}

}
