/*
 * Draws a string as a movable drawable by rendering it into a bitmap with a fill paint and an
 * optional stroke paint, both using one font and size. Gesture resizing is baked into the font
 * size: when a touch ends, the size is multiplied by the current scale. The bitmap is then rebuilt
 * at scale 1, so the text is re-rendered at the new size rather than stretched.
 */
package pritanor;

import DataHelpers.FontHelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

public class TextObject extends BaseDrawable
{
	private Paint textPaint = new Paint();
	private Paint borderPaint = new Paint();
	private TextParams params;
	private Bitmap bmp;
	/**
	 * Starts at 70 and is capped at 400 after every resize.
	 */
	private float fontSize = 70;
	private String text;

	public TextObject(TextParams params, Context context, float frScale) {
		 this(params, params.text, context, frScale);
	}

	public TextObject(TextParams params, String text, Context context, float frScale) {
		super(context, DrawableType.TEXT, frScale);
		this.params = params;
		this.text = text;
		textPaint.setTextSize(fontSize);
		textPaint.setAntiAlias(true);
		textPaint.setColor(params.textColor);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setTypeface(FontHelper.getInstance(context).getFont(params.font));

		borderPaint.setTextSize(fontSize);
		borderPaint.setAntiAlias(true);
		borderPaint.setColor(params.borderColor);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(params.borderWidth);
		borderPaint.setTypeface(FontHelper.getInstance(context).getFont(params.font));

		Rect bounds = new Rect();
		textPaint.getTextBounds(text, 0, text.length(), bounds);

		// This first height includes leading, but RefreshBitmap below replaces it with ascent plus
		// descent only.
		height = (int) (textPaint.getFontMetrics().descent
				- textPaint.getFontMetrics().ascent + textPaint
				.getFontMetrics().leading);
		width = (int) textPaint.measureText(text);
		focusX = width / 2;
		focusY = height / 2;

		float scaledImageCenterX = (width * scale) / 2;
		float scaledImageCenterY = (height * scale) / 2;
		bundleRect.set(focusX - scaledImageCenterX,
				focusY - scaledImageCenterY, focusX + scaledImageCenterX,
				focusY + scaledImageCenterY);

		RefreshBitmap();
		Update();
	}

	public TextObject(String text, Context context, float frScale)
	{
		this(new TextParams(), text, context, frScale);
	}

	public void updateParams(TextParams pa)
	{
		this.params = pa;
		textPaint.setColor(params.textColor);

		textPaint.setTypeface(FontHelper.getInstance(contex).getFont(params.font));
		// The font size is kept, so changed text is laid out at the current size.
		this.text = pa.text;

		borderPaint.setColor(params.borderColor);
		borderPaint.setStrokeWidth(params.borderWidth);
		borderPaint.setTypeface(FontHelper.getInstance(contex).getFont(params.font));

		RefreshBitmap();

	}
	@Override
	public boolean onTouch(MotionEvent event, float initPosX, float initPosY,
			boolean lockFineRect)
	{
		// When the gesture ends, bake the scale into the font size
		if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL)
		{
			// For fontSize 70 and scale 2 the new size is 140. At scale 8 it would be 560 and is
			// capped to 400.
			fontSize = fontSize * scale;
			if (fontSize > 400)
				fontSize = 400;
			textPaint.setTextSize(fontSize);
			borderPaint.setTextSize(fontSize);
			RefreshBitmap();
		}
		// The base handler runs after the rebuild, so it runs with scale already reset to 1 by
		// RefreshBitmap.
		return super.onTouch(event, initPosX, initPosY, lockFineRect);
	}

	@Override
	public void Recycle()
	{
		super.Recycle();
		bmp.recycle();
	}

	@Override
	public void Draw(Canvas canv)
	{
		canv.drawBitmap(bmp, mtrx, mainPaint);
		super.Draw(canv);
	}

	public TextParams getParams()
	{
		return params;
	}

	@Override
	public Bitmap getBitmap()
	{
		return bmp;
	}

	public void REDRAWUpdate()
	{
		fontSize = fontSize * scale;
		if (fontSize > 400)
			fontSize = 400;
		textPaint.setTextSize(fontSize);
		borderPaint.setTextSize(fontSize);

		RefreshBitmap();
		super.Update();
	}


	private void RefreshBitmap()
	{
		Rect bounds = new Rect();
		textPaint.getTextBounds(text, 0, text.length(), bounds);
		height = (int) Math.abs(textPaint.ascent())
				+ (int) Math.abs(textPaint.descent());
		width = (int) (textPaint.measureText(text) + 0.5f);

		// Width and height are at least 1 because createBitmap throws on a zero size, which an
		// empty string would give.
		bmp = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1),
				Bitmap.Config.ARGB_8888);
		Canvas ca = new Canvas(bmp);
		float asc = textPaint.ascent();

		textPaint.descent();

		// Drawing at y = -ascent puts the top of the tallest glyphs at the bitmap's top edge. The
		// stroke is drawn after the fill so the outline lies on top.
		ca.drawText(text, 0, -asc, textPaint);
		if (params.borderWidth > 0)
		{
			ca.drawText(text, 0, -asc, borderPaint);
		}

		float scaledImageCenterX = width / 2;
		float scaledImageCenterY = height / 2;
		// Resetting scale to 1 makes the matrix a pure rotation about the bitmap centre, followed
		// by a shift that puts that centre at (focusX, focusY).
		scale = 1;
		mtrx.reset();
		mtrx.postScale(scale, scale);
		mtrx.postRotate(rotation, scaledImageCenterX, scaledImageCenterY);
		mtrx.postTranslate(focusX - scaledImageCenterX, focusY
				- scaledImageCenterY);
		Matrix invMtrx = new Matrix();
		mtrx.invert(invMtrx);


	}
}
