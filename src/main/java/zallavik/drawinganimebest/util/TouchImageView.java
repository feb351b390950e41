/*
 * Zooms and pans the hint picture by editing one Matrix that is shared by two paths. onTouchEvent
 * switches to the MATRIX scale type on the first touch and feeds every event to the scale
 * detector, whose onScale multiplies the matrix. It then pans by the change in the fingers' mean
 * point. With no drawable, touches are not consumed.
 */
package zallavik.drawinganimebest.util;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Hint image that zooms with a pinch (1x to 5x) and moves with a drag once touches reach it.
 * It keeps its layout scale type until the first touch, then goes on from that matrix.
 */
public class TouchImageView extends AppCompatImageView {

    private static final float MAX_SCALE = 5f;

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    /**
     * Total zoom since the first touch, kept in step with matrix so the clamp in onScale works on
     * the overall size.
     */
    private float scale = 1f;
    private float lastX, lastY;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the product, not the step: at scale 4.5 a pinch factor of 1.5 gives 6.75,
                // clamped to 5, so the matrix gets 5 / 4.5 ≈ 1.11.
                float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                float factor = newScale / scale;
                scale = newScale;
                // Scaling about the focus point keeps the spot between the fingers fixed on
                // screen.
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return false;
        }
        if (getScaleType() != ScaleType.MATRIX) {
            // Copying the layout's matrix first keeps the picture where it was drawn; otherwise it
            // would jump to the identity matrix.
            matrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
            setImageMatrix(matrix);
        }
        scaleDetector.onTouchEvent(event);

        // The drag follows the mean point of the fingers still down.
        int action = event.getActionMasked();
        // On POINTER_UP the lifting finger is still in the event, so it is left out of the mean.
        int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float sumX = 0, sumY = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skip) {
                sumX += event.getX(i);
                sumY += event.getY(i);
                count++;
            }
        }
        if (count == 0) {
            return true;
        }
        float x = sumX / count;
        float y = sumY / count;
        // Only moves translate; down and pointer changes just re-anchor lastX and lastY. For
        // example, fingers at x 100 and 200 give a mean of 150; after one lifts, the mean is
        // re-anchored at 100 without shifting the image.
        if (action == MotionEvent.ACTION_MOVE) {
            matrix.postTranslate(x - lastX, y - lastY);
            setImageMatrix(matrix);
        }
        lastX = x;
        lastY = y;
        return true;
    }
}
