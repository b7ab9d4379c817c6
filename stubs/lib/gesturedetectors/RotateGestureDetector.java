// Stand-in for the gesture-detector library's RotateGestureDetector: reports, in degrees, how far
// the line through the first two fingers turned since the last event its listener accepted.
// The delta is previous angle minus current angle (screen coordinates), within -180..180.
package gesturedetectors;

import android.content.Context;
import android.view.MotionEvent;

public class RotateGestureDetector {

	public interface OnRotateGestureListener {
		boolean onRotate(RotateGestureDetector detector);

		boolean onRotateBegin(RotateGestureDetector detector);

		void onRotateEnd(RotateGestureDetector detector);
	}

	public static class SimpleOnRotateGestureListener implements OnRotateGestureListener {
		public boolean onRotate(RotateGestureDetector detector) {
			return false;
		}

		public boolean onRotateBegin(RotateGestureDetector detector) {
			return true;
		}

		public void onRotateEnd(RotateGestureDetector detector) {
		}
	}

	private final OnRotateGestureListener listener;
	private float prevAngle;
	private float delta;
	private boolean inProgress;

	public RotateGestureDetector(Context context, OnRotateGestureListener listener) {
		this.listener = listener;
	}

	public boolean onTouchEvent(MotionEvent event) {
		int count = event.getPointerCount();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_POINTER_DOWN:
			prevAngle = angle(event, -1);
			if (!inProgress && count == 2) {
				delta = 0;
				inProgress = listener.onRotateBegin(this);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (inProgress && count >= 2) {
				float angle = angle(event, -1);
				delta = prevAngle - angle;
				if (delta > 180)
					delta -= 360;
				else if (delta <= -180)
					delta += 360;
				if (listener.onRotate(this))
					prevAngle = angle;
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			if (count > 2) {
				prevAngle = angle(event, event.getActionIndex());
				break;
			}
			// fall through: fewer than two fingers stay
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (inProgress)
				listener.onRotateEnd(this);
			inProgress = false;
			break;
		}
		return true;
	}

	/** Degrees turned since the last accepted event; rotation -= delta follows the fingers. */
	public float getRotationDegreesDelta() {
		return delta;
	}

	// angle of the line from the first to the second pointer, leaving out index skip (-1: none)
	private static float angle(MotionEvent event, int skip) {
		int a = skip == 0 ? 1 : 0;
		int b = (skip == 0 || skip == 1) ? 2 : 1;
		return (float) Math.toDegrees(Math.atan2(event.getY(b) - event.getY(a),
				event.getX(b) - event.getX(a)));
	}
}
