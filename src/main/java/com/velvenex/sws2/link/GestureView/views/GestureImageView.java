/*
 * Lets the user zoom the shown picture with a pinch and pan it with one finger. Both gestures post
 * their changes onto one shared Matrix and hand it to the ImageView as its image matrix, so zoom
 * and pan add up in the order they happen. State.setPosition posts onto the same matrix, so it
 * moves the picture from wherever the gestures left it. lastX and lastY carry the previous pointer
 * position from one touch event to the next.
 */
package com.velvenex.sws2.link.GestureView.views;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose picture zooms with a pinch and pans with a drag, through its image matrix.
 */
public class GestureImageView extends ImageView {

    /**
     * Each post* call composes onto the current transform instead of replacing it, so the view's
     * picture reflects every gesture so far.
     */
    private final Matrix matrix = new Matrix();

    private final ScaleGestureDetector scaleDetector;

    private final Controller controller = new Controller();

    private float lastX;

    private float lastY;

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setImageMatrix has an effect only with the MATRIX scale type; any other type makes the
        // ImageView lay out the picture itself.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is relative to the previous scale event, so posting it multiplies
                // onto the current zoom: for example, 1.1 then 1.1 gives 1.21. The zoom is centred
                // on the focus point between the fingers.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Pans only on a one-finger move outside a pinch, so a pinch does not also drag the
        // picture.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
            matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            setImageMatrix(matrix);
        }
        // after a finger lifts, the drag goes on from a finger that stays
        int index = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
        // The position is recorded on every event, including ACTION_DOWN, so the first move of a
        // gesture is measured from the touch-down point rather than from where the last gesture
        // ended.
        lastX = event.getX(index);
        lastY = event.getY(index);
        // Returning true claims the gesture, so the view keeps receiving its later move and up
        // events.
        return true;
    }

    public Controller getController() {
        return controller;
    }

    public class Controller {

        private final State state = new State();

        public State getState() {
            return state;
        }
    }

    public class State {

        /** Moves the picture's top left corner to x, y dp. */
        public void setPosition(Context context, float x, float y) {
            // The density converts dp to pixels; for example, at density 2, x = 10 dp becomes 20
            // px.
            float density = context.getResources().getDisplayMetrics().density;
            float[] values = new float[9];
            matrix.getValues(values);
            // Translates by the difference between the target and the current translation, so the
            // zoom stays and the corner lands exactly on the target. For example, with MTRANS_X at
            // 30 px and a target of 20 px, this posts -10.
            matrix.postTranslate(x * density - values[Matrix.MTRANS_X], y * density - values[Matrix.MTRANS_Y]);
            setImageMatrix(matrix);
        }
    }
}
