/*
 * ImageView for a grid cell that draws a dark background, the image, and optional checked, new and
 * paid badges on top. The badge bitmaps are static, so they are shared by every instance and
 * decoded once by Init; until then the badges are skipped. Each flag setter calls invalidate so
 * the next onDraw reflects it. Async image loads are matched against the uri recorded by
 * setImgUri.
 */
package UIwidgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import photofram.es.R;

public class OverlayImageView extends ImageView {

	private boolean _onflag;
	private Uri _imgUri = null;
	private static Bitmap b = null;
	private static Bitmap newB = null;
	private static Bitmap paidB = null;
	private boolean _new = false;
	private boolean _paid = false;
	private int sizeq = 100;

	public OverlayImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_onflag = false;
	}
	
	static public void Init(Context _con) {
		if(b==null) b = BitmapFactory.decodeResource(_con.getResources(), R.drawable.download);
		if(newB==null) newB = BitmapFactory.decodeResource(_con.getResources(), R.drawable.new1);
		if(paidB==null) paidB = BitmapFactory.decodeResource(_con.getResources(), R.drawable.lock);
	}
	
	public void setImgUri(Uri imgUri) {
		_imgUri = imgUri;
	}

	/**
	 * Drops a bitmap whose uri differs from the last setImgUri value, so a late load for an
	 * earlier uri never replaces the current image; imgUri must be non-null.
	 */
	public void setImage(Uri imgUri, Bitmap bm) {
		if (imgUri.equals(_imgUri))
			super.setImageBitmap(bm);
	}

	public void setCheckedFlag(boolean checked) {
		_onflag = checked;
		invalidate();
	}
	
	public void setPaidFlag(boolean paid) {
		_paid = paid;
		invalidate();
	}	
	
	public void setNewFlag(boolean _new_) {
		_new = _new_;
		invalidate();
	}

	public void setRate(int _rate_) {
	}

	public boolean isChecked() {
		return _onflag;
	}

	public void setSize(int nWhide) {
		sizeq = nWhide;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(30, 30, 30));
		
		Rect rt;

		// Badges are a fifth of sizeq: with the default 100, size is 20, so "new" fills
		// (80,0)-(100,20) at the top right and "paid" fills (0,80)-(20,100) at the bottom left.
		// The checked bitmap is drawn at (10,10) at its natural size.
		int size = sizeq / 5;

		super.onDraw(canvas);
		if (_onflag && b != null)
			canvas.drawBitmap(b, 10, 10, null);

		if (_new && newB != null) {
			rt = new Rect(sizeq - size, 0, sizeq, size);
			canvas.drawBitmap(newB, null, rt, null);
		}

		if (_paid && paidB != null) {
			rt = new Rect(0, sizeq - size, size, sizeq);
			canvas.drawBitmap(paidB, null, rt, null);
		}

	}

}
