/*
 * Feeds synthetic MotionEvents to MoveGestureDetector and RotateGestureDetector and checks the
 * deltas they hand to their listeners. event() builds an event with one pointer per x, y pair,
 * numbered 0, 1 and so on. pointer() packs a pointer index into a POINTER_DOWN or POINTER_UP
 * action. EditorTest reuses event() to touch the editor's canvas.
 */
package gesturedetectors;

import static org.junit.Assert.assertEquals;

import android.graphics.PointF;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GestureDetectorsTest {

	// pointers given as x0, y0, x1, y1, ...
	public static MotionEvent event(int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Both times are 0, precision is 1, and the meta state, flags and device fields are 0.
		// Only the action, the pointer count and the coordinates vary.
		return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	private static int pointer(int action, int index) {
		// For example, ACTION_POINTER_DOWN with index 1 is a second finger touching down.
		return action | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
	}

	@Test
	public void moveDeltaFollowsFocusBetweenAcceptedEventsOnly() {
		final boolean[] accept = { true };
		final PointF seen = new PointF();
		// onMove's return value tells the detector whether to take this event as the new
		// reference; accept[0] toggles it.
		MoveGestureDetector d = new MoveGestureDetector(null, new MoveGestureDetector.SimpleOnMoveGestureListener() {
			@Override
			public boolean onMove(MoveGestureDetector detector) {
				seen.set(detector.getFocusDelta());
				return accept[0];
			}
		});
		d.onTouchEvent(event(MotionEvent.ACTION_DOWN, 10, 10));
		d.onTouchEvent(event(MotionEvent.ACTION_MOVE, 15, 22));
		// The focus moved from (10,10) to (15,22).
		assertEquals(new PointF(5, 12), seen);
		accept[0] = false;
		d.onTouchEvent(event(MotionEvent.ACTION_MOVE, 20, 22));
		// Both moves were rejected, so the delta is (25,22) minus (15,22), the last accepted
		// focus.
		d.onTouchEvent(event(MotionEvent.ACTION_MOVE, 25, 22));
		assertEquals(new PointF(10, 0), seen); // measured from the last accepted event
		accept[0] = true;
		d.onTouchEvent(event(MotionEvent.ACTION_MOVE, 25, 22));
		// a second finger shifts the focus but is not a move
		d.onTouchEvent(event(pointer(MotionEvent.ACTION_POINTER_DOWN, 1), 25, 22, 125, 122));
		d.onTouchEvent(event(MotionEvent.ACTION_MOVE, 27, 22, 127, 122));
		// With two fingers, the focus is their midpoint: (75,72) at the pointer-down and (77,72)
		// at this move, giving (2,0). The jump from (25,22) to (75,72) was never reported.
		assertEquals(new PointF(2, 0), seen);
		d.onTouchEvent(event(pointer(MotionEvent.ACTION_POINTER_UP, 0), 27, 22, 127, 122));
		d.onTouchEvent(event(MotionEvent.ACTION_MOVE, 127, 125));
		// After finger 0 lifts, the remaining pointer moves from (127,122) to (127,125).
		assertEquals(new PointF(0, 3), seen);
	}

	@Test
	public void rotateDeltaIsPreviousMinusCurrentAngleWithinHalfTurn() {
		final float[] seen = { Float.NaN };
		RotateGestureDetector d = new RotateGestureDetector(null, new RotateGestureDetector.SimpleOnRotateGestureListener() {
			@Override
			public boolean onRotate(RotateGestureDetector detector) {
				seen[0] = detector.getRotationDegreesDelta();
				return true;
			}
		});
		d.onTouchEvent(event(MotionEvent.ACTION_DOWN, 0, 0));
		d.onTouchEvent(event(MotionEvent.ACTION_MOVE, 5, 5));
		assertEquals(Float.NaN, seen[0], 0); // one finger does not rotate
		d.onTouchEvent(event(pointer(MotionEvent.ACTION_POINTER_DOWN, 1), 0, 0, 10, 0));
		// second finger turns clockwise on screen: 0 -> 90 degrees, so rotation -= delta adds 90
		d.onTouchEvent(event(MotionEvent.ACTION_MOVE, 0, 0, 0, 10));
		assertEquals(-90f, seen[0], 0.01f);
		// 170 -> -170 degrees is a 20 degree clockwise turn, not 340 back
		d.onTouchEvent(event(MotionEvent.ACTION_MOVE, 0, 0, -10, 1.7632698f));
		d.onTouchEvent(event(MotionEvent.ACTION_MOVE, 0, 0, -10, -1.7632698f));
		assertEquals(-20f, seen[0], 0.01f);
	}
}
