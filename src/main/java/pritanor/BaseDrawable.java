/*
 * Base for items on the editing canvas that can be moved, scaled and rotated. Each item is kept in
 * local coordinates of width by height and placed by one matrix built from scale, rotation and a
 * focus point, which is the item's center on the canvas. Each instance takes a process-wide ID and
 * registers itself with DrawableManager, whose selected ID decides which item reacts to drags and
 * shows its selection frame with delete and rotate handles. Touches are mapped back into local
 * space through the inverted matrix, and gesture detectors feed onScale, onRotate and onMove.
 * Setters that change geometry call Update so the matrix, frame and handle positions stay in step.
 */
package pritanor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ProgressBar;

import gesturedetectors.MoveGestureDetector;
import gesturedetectors.RotateGestureDetector;

import interfaces.ITouchCallBack;

import photofram.es.R;

public class BaseDrawable {

    public enum DrawableType
    {
        INVALID, FRAME_PIC, FRAME_PIC_LOCK, TEXT, TEXT_LOCK, STICKER, STICKER_LOCK;
    }

    /**
     * Never reset, so IDs stay unique for the life of the process; Draw2d finds items by this
     * value.
     */
    static protected  int nextID=0;
    public static final double DEG_IN_RAD = 57.2957795;

    protected int ID;
    protected Context contex;

    /**
     * Maps local coordinates (0..width, 0..height) to canvas coordinates; Update rebuilds it, and
     * so does onTouch while the item is selected.
     */
    protected Matrix mtrx = new Matrix();
    protected Paint mainPaint=new Paint();
    protected Paint bundlePaint=new Paint();
    protected Paint bundlePaint2=new Paint();
    protected Paint blackPaint=new Paint();

    protected float scale=1.0f;
    /**
     * In degrees, as Matrix.postRotate and Canvas.rotate expect.
     */
    protected float rotation=0;
    /**
     * Canvas position of the item's center, not of its corner.
     */
    protected float focusX=0;
    protected float focusY=0;
    protected int width;
    protected int height;

    protected Bitmap delBtn;
    /**
     * Half the handle bitmap's height in frame units; used as the half-side of the square hit area
     * around each handle.
     */
    protected int delBtnSize;
    protected Bitmap rotBtn;
    protected int rotBtnSize;

    /**
     * Ratio between frame units and screen pixels; DrawBundle undoes it so that handle bitmaps
     * appear at their own pixel size.
     */
    private float frameScale;

    /**
     * Axis-aligned frame of the scaled item around the focus point, before rotation; DrawBundle
     * rotates the canvas to draw it tilted.
     */
    protected RectF bundleRect=new RectF();
    /**
     * Canvas positions of the local top-left and bottom-right corners, where the delete and rotate
     * handles are drawn.
     */
    protected float[] leftTopProjection={0,0};
    protected float[] rightBottomProjection={0,0};

    protected ITouchCallBack closeCallBack;
    protected ITouchCallBack selectCallBack;

    public DrawableType objType=DrawableType.INVALID;
    protected boolean isLocked=false;

    protected String cacheName=null;

    protected int effectID= EffectInfo.ACT_EFFECT_NONE;

    public BaseDrawable(Context context, DrawableType type, float frScale)
    {
        objType=type;
        ID=nextID;
        nextID++;
        contex = context;

        DrawableManager.getInstance().pushObject(this);

        mainPaint.setStyle(Paint.Style.FILL);
        mainPaint.setAntiAlias(true);
        mainPaint.setFilterBitmap(true);
        mtrx.postScale(scale, scale);

        delBtn = loadFromRes(R.drawable.delobj,contex);
        delBtnSize= delBtn.getHeight()/2;
        // Example: a 64 px tall handle bitmap with frScale 2 gives a hit half-size of 32 / 2 = 16
        // frame units.
        delBtnSize=(int)((float)delBtnSize/frScale);
        rotBtn = loadFromRes(R.drawable.rotate,contex);
        rotBtnSize= rotBtn.getHeight()/2;
        rotBtnSize=(int)((float)rotBtnSize/frScale);
        frameScale=frScale;

        bundlePaint.setStyle(Paint.Style.STROKE);
        bundlePaint.setStrokeWidth(2);
        bundlePaint.setColor(Color.rgb(255, 200, 0));
        PathEffect pe = new DashPathEffect(new float[]{10, 2}, 0);
        bundlePaint.setPathEffect(pe);
        bundlePaint.setAntiAlias(true);
        bundlePaint.setFilterBitmap(true);

        bundlePaint2.setStyle(Paint.Style.FILL);
        bundlePaint2.setColor(Color.rgb(255, 200, 0));
        // Translucent fill that is shown only while the item is being dragged or resized.
        bundlePaint2.setAlpha(50);
        bundlePaint2.setAntiAlias(true);
        bundlePaint2.setFilterBitmap(true);

        blackPaint.setStyle(Paint.Style.STROKE);
        blackPaint.setStrokeWidth(1);
        blackPaint.setColor(Color.BLACK);
        blackPaint.setAntiAlias(true);
        blackPaint.setFilterBitmap(true);
    }

    public void setScale(float scal)
    {
        scale=scal;

        this.Update();
    }
    public float getScale(){return scale;}
    public void setRotation(float rot)
    {
        rotation=rot;

        this.Update();
    }
    public float getRotation(){return rotation;}
    /**
     * Unlike setPosOfCenter, this does not rebuild the matrix, so the new position takes effect
     * only after the next Update.
     */
    public void setFocusPoint(float x, float y)
    {
        focusX=x;
        focusY=y;
    }

    public void setLocked(boolean lock)
    {
        isLocked=lock;

        // Locked items show a lock icon in place of the delete handle, and onTouch does not delete
        // them when it is tapped.
        if(isLocked==true)
            delBtn = BaseDrawable.loadFromRes(R.drawable.lockobj, contex);
        else
            delBtn = BaseDrawable.loadFromRes(R.drawable.delobj, contex);

        delBtnSize = delBtn.getHeight() / 2;
        delBtnSize=(int)((float)delBtnSize/frameScale);

        // The type moves to its _LOCK twin and back, so code that checks getType sees the lock
        // state; INVALID is left unchanged.
        if(isLocked)
        {
            if(objType==DrawableType.FRAME_PIC) objType=DrawableType.FRAME_PIC_LOCK;
            if(objType==DrawableType.TEXT) objType=DrawableType.TEXT_LOCK;
            if(objType==DrawableType.STICKER) objType=DrawableType.STICKER_LOCK;
        }else
        {
            if(objType==DrawableType.FRAME_PIC_LOCK) objType=DrawableType.FRAME_PIC;
            if(objType==DrawableType.TEXT_LOCK) objType=DrawableType.TEXT;
            if(objType==DrawableType.STICKER_LOCK) objType=DrawableType.STICKER;
        }
    }

    public int getID(){return ID;}
    public void setCloseCallBack(ITouchCallBack callBck)
    {
        closeCallBack=callBck;
    }
    public void setSelectCallBack(ITouchCallBack callBck)
    {
        selectCallBack=callBck;
    }
    public DrawableType getType(){return objType;}

    /**
     * Only the handle bitmaps are released, so the item cannot be drawn afterwards.
     */
    public void Recycle()
    {
            delBtn.recycle();
            rotBtn.recycle();
    }

    /**
     * Hit test for the item's body only, ignoring the handles; the inverse matrix first turns the
     * screen point into local coordinates.
     */
    public boolean testFocus(float x, float y)
    {
        Matrix invMtrx = new Matrix();
        mtrx.invert(invMtrx);
        float[] touchPoint={x, y};
        invMtrx.mapPoints(touchPoint);

        RectF hitRect= new RectF(0,0,width,height);

        return hitRect.contains(touchPoint[0], touchPoint[1]);
    }

    //in FakeScaleProcess handling
    protected boolean inFakeMultiTouchProcess=false;
    /**
     * inFakeMultiTouchProcess is set while one finger drags the rotate handle, which stands in for
     * a two-finger scale and rotate; inMotionProcess is set while the selected item is being
     * dragged; downPointFake holds the handle press in local coordinates.
     */
    protected boolean inMotionProcess=false;
    protected PointF   downPointFake = new PointF();

    /**
     * Returns true only when this item is the selected one after the event, which tells Draw2d to
     * stop offering the event to items below. scaleDelRect divides the handle hit areas by scale
     * so they keep the same size on screen at any zoom.
     */
    public boolean onTouch(MotionEvent event,float x, float y, boolean scaleDelRect){

        // Local coordinates come from the matrix as it stood before this event.
        Matrix invMtrx = new Matrix();
        mtrx.invert(invMtrx);
        float[] touchPoint=new float[2];
        touchPoint[0]=x;
        touchPoint[1]=y;
        invMtrx.mapPoints(touchPoint);

        switch (event.getAction()) {
            /* если нажатие первым пальцем */
            case MotionEvent.ACTION_DOWN:
              {

                  float factor=1.0f;
                  if(scaleDelRect) factor=scale;

                  // Delete handle hit area, centered on the local origin, which is the item's
                  // top-left corner; the handle is there only while the item is selected, and not
                  // yet for a press that began with nothing selected.
                  RectF hitRect=new RectF(-delBtnSize/factor,-delBtnSize/factor,delBtnSize/factor,delBtnSize/factor);
                  if (hitRect.contains(touchPoint[0], touchPoint[1]) && DrawableManager.getInstance().getSelectedID() == ID
                          && !DrawableManager.getInstance().pressBeganUnselected) {
                      // A locked item absorbs the tap without deleting anything.
                      if((!isLocked) && (closeCallBack != null)) closeCallBack.onTouch(ID);
                      break;
                  }
                  // Rotate handle hit area, centered on the bottom-right corner; a press here
                  // starts the one-finger scale and rotate.
                  hitRect=new RectF((float) width  - (float) rotBtnSize/factor, (float) height - (float) rotBtnSize/factor,
                                  (float) width  + (float) rotBtnSize/factor, (float) height + (float) rotBtnSize/factor);
                  if (hitRect.contains(touchPoint[0], touchPoint[1])) {
                      inFakeMultiTouchProcess=true;
                      downPointFake.x=touchPoint[0];
                      downPointFake.y=touchPoint[1];
                      break;
                  }
                  hitRect= new RectF(0,0,width,height);
                  if (hitRect.contains(touchPoint[0], touchPoint[1]))
                  {
                      // A tap on the body of an unselected item returns false and does not select
                      // it; only an item that is already selected raises itself and starts a drag.
                      if (DrawableManager.getInstance().getSelectedID() == ID)
                      {
                          if (selectCallBack != null) selectCallBack.onTouch(ID);
                          DrawableManager.getInstance().setSelectedID(ID);
                          inMotionProcess=true;
                          break;
                      }
                      return false;
                  }else if (DrawableManager.getInstance().getSelectedID() == ID)
                  {
                      inMotionProcess=true;
                      return false;
                  }else return false;

              }
            /* отпускание посл оставшегося пальца */
            case MotionEvent.ACTION_UP:
            /* cancel */
            case MotionEvent.ACTION_CANCEL:
                if (inFakeMultiTouchProcess) inFakeMultiTouchProcess = false;
                if (inMotionProcess) inMotionProcess = false;
                break;
            /* перемещение */
            case MotionEvent.ACTION_MOVE:
                // Only the selected item reacts, and only after a press on its rotate handle.
                if(inFakeMultiTouchProcess && DrawableManager.getInstance().getSelectedID() == ID)
                {
                    // Vector p runs from the local center to the original handle press, and vector
                    // c runs to the current finger; both are in local space.
                    float px0=(float)width/2.0f;
                    float py0=(float)height/2.0f;

                    float px1=downPointFake.x;
                    float py1=downPointFake.y;
                    float px=px1-px0;
                    float py=py1-py0;

                    float cx0=(float)width/2.0f;
                    float cy0=(float)height/2.0f;

                    float cx1=touchPoint[0];
                    float cy1=touchPoint[1];
                    float cx=cx1-cx0;
                    float cy=cy1-cy0;

                    if(isLocked==false)
                    {
                        // The angle between p and c, in degrees, is taken off rotation. Because
                        // the matrix is rebuilt after each step, the next move is measured against
                        // the already turned item.
                        double diffRadians = Math.atan2(py, px) - Math.atan2(cy, cx);
                        float diff = (float) (180 * diffRadians / Math.PI);
                        rotation -= diff;

                        // The ratio of lengths gives the scale step. Example: for a 100x100 item
                        // pressed at handle (100,100), p=(50,50); a finger at local (150,150)
                        // gives c=(100,100), so the ratio is 2, scale doubles and rotation is
                        // unchanged.
                        double dfscale = Math.sqrt(Math.abs(cx * cx + cy * cy)) / Math.sqrt(Math.abs(px * px + py * py));
                        scale*=dfscale;
                        // On this path only the lower bound of 0.2 applies.
                        if (scale < 0.2f) scale = 0.2f;

                        this.Update();
                    }
                }

                break;
        }

        boolean selected=false;
        // Same rebuild as Update, so the matrix reflects this event's changes before the next hit
        // test and draw.
        if(DrawableManager.getInstance().getSelectedID() == ID)
        {
            selected=true;

            float scxx=(float)width*scale/2.0f;
            float scyy=(float)height*scale/2.0f;

            mtrx.reset();
            mtrx.postScale(scale, scale);
            mtrx.postRotate(rotation, scxx, scyy);
            mtrx.postTranslate(focusX - scxx, focusY - scyy);

            bundleRect.set(focusX-scxx, focusY-scyy, focusX+scxx, focusY+scyy);
            leftTopProjection=new float[]{0,0};
            mtrx.mapPoints(leftTopProjection);
            rightBottomProjection=new float[]{(float)width, (float)height};
            mtrx.mapPoints(rightBottomProjection);
        }

        return selected;
    }

    /**
     * Scales first, rotates about the scaled center, then shifts so that this center lands on the
     * focus point. Example: a 200x100 item at scale 1.5 with focus (400,300) gets half-sizes 150
     * and 75 and frame (250,225)-(550,375).
     */
    public void Update()
    {
            float scxx=(float)width*scale/2.0f;
            float scyy=(float)height*scale/2.0f;

            mtrx.reset();
            mtrx.postScale(scale, scale);
            mtrx.postRotate(rotation, scxx, scyy);
            mtrx.postTranslate(focusX - scxx, focusY - scyy);

            bundleRect.set(focusX-scxx, focusY-scyy, focusX+scxx, focusY+scyy);
            leftTopProjection=new float[]{0,0};
            mtrx.mapPoints(leftTopProjection);
            rightBottomProjection=new float[]{(float)width, (float)height};
            mtrx.mapPoints(rightBottomProjection);

    }

    public void flip()
    {

    }

    public Bitmap getPreview(int size)
    {
        return null;
    }

    public Bitmap getBitmap()
    {
        return null;
    }

    public void applyEffect( ProgressBar p, int eff_id, ITouchCallBack callBck )
    {

    }

    public void clearEffect(ProgressBar p, ITouchCallBack callBck)
    {

    }

    /**
     * The base class draws only the selection frame and handles, and only for the selected item.
     */
    public void Draw(Canvas canv) {

        if(DrawableManager.getInstance().getSelectedID()==ID)
        {
            PointF offs = new PointF();
            DrawBundle(canv, offs);
        }
    }

    /**
     * offs shifts the whole frame; the canvas goes back to its incoming transform at the end, so
     * callers can keep drawing.
     */
    public void DrawBundle(Canvas canv, PointF offs)
    {
        if(DrawableManager.getInstance().getSelectedID()==ID) {
            canv.translate(offs.x, offs.y);
            canv.rotate(rotation, focusX, focusY);
            if(inFakeMultiTouchProcess || inMotionProcess)
                canv.drawRect(bundleRect,bundlePaint2);
            canv.drawRect(bundleRect,bundlePaint);

            // Rotation is undone before scaling because the handle positions are already rotated
            // canvas points.
            canv.rotate(-rotation, focusX, focusY);
            // Scaling by 1/frameScale and multiplying positions by frameScale keeps handles at
            // their bitmap's pixel size while they land on the same canvas spot.
            canv.scale(1/frameScale, 1/frameScale);
            canv.drawBitmap(delBtn, (leftTopProjection[0]-delBtnSize)*frameScale, (leftTopProjection[1]-delBtnSize)*frameScale, mainPaint);
            // Locked items get no rotate handle.
            if(isLocked==false) canv.drawBitmap(rotBtn, (rightBottomProjection[0]-rotBtnSize)*frameScale, (rightBottomProjection[1]-rotBtnSize)*frameScale, mainPaint);
            canv.scale(frameScale, frameScale);
            canv.translate(-offs.x, -offs.y);
        }
    }

    /**
     * Clamps scale to 0.2..10. The matrix is not rebuilt here, so the new value shows after the
     * next Update or the next onTouch of the selected item.
     */
    public boolean onScale(ScaleGestureDetector detector)
    {
        scale *= detector.getScaleFactor();

        scale = Math.max(0.2f, Math.min(scale, 10.0f));

        return true;
    }

    public boolean onRotate(RotateGestureDetector detector)
    {
        // Like onScale, this leaves the matrix for the next rebuild.
        rotation -= detector.getRotationDegreesDelta();

        return true;
    }

    public boolean onMove(MoveGestureDetector detector, float factor1)
    {
        // Skipped while the rotate handle is held, so the item does not slide during a one-finger
        // resize. factor1 converts screen deltas to canvas units and must not be zero.
        if(inFakeMultiTouchProcess==false) {
            PointF d = detector.getFocusDelta();
            focusX += d.x/factor1;
            focusY += d.y/factor1;
        }

        return true;
    }


    public void setPosOfCenter(float x, float y)
    {
        focusX=x;
        focusY=y;
        this.Update();
    }


    /**
     * Decodes a resource and downsamples by a power of two when either side exceeds 1050 px; the
     * first decode reads only the bounds.
     */
    public static Bitmap loadFromRes(int res, Context cnt)
    {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        final int MIN_OPT_RES = 1050;

        BitmapFactory.decodeResource(cnt.getResources(), res, options);
        if ((options.outHeight > MIN_OPT_RES) || (options.outWidth > MIN_OPT_RES)) {
            // The exponent is the base-2 log of the size ratio, rounded. Example: a 4200 px side
            // gives log(1050/4200)/log(0.5) = 2, so inSampleSize is 4 and the result is about 1050
            // px. Because of rounding, the result can still be somewhat larger than 1050.
            int is = (int) Math.round(Math.log(MIN_OPT_RES / (double) Math.max(options.outHeight, options.outWidth)) / Math.log(0.5));
            options.inSampleSize = (int) Math.pow(2, is);
        } else {
            options.inSampleSize = 1;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(cnt.getResources(), res, options);
    }

}
