/*
 * Adds pinch zoom and one-finger panning to an image view. Every touch goes to a scale detector, a
 * double-tap detector and a hand-made drag tracker that share one matrix. The first pinch beyond
 * 1x copies the image matrix the current scale type produced and switches to MATRIX. From then on,
 * scaling and dragging post onto that matrix while zoom holds the total factor. resetZoom puts
 * back the saved scale type, so the view lays the image out as it did before zooming.
 */
package eu.telnolio.mcommerce.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView que se puede ampliar con dos dedos (hasta MAX_ZOOM) y desplazar con uno mientras está
 * ampliada. Un doble toque, o una imagen nueva, la devuelven a su escala original.
 */
public class TouchImageView extends AppCompatImageView {

    private static final float MAX_ZOOM = 4f;

    private final Matrix matrix = new Matrix();
    private ScaleType scaleTypeOriginal;
    private float zoom = 1f;
    private float lastX, lastY;
    private boolean arrastrando = false;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the requested zoom to 1..MAX_ZOOM: at zoom 3 a factor of 1.5 asks for 4.5
                // and gets 4; at zoom 1 a factor of 0.8 asks for 0.8 and gets 1.
                float nuevoZoom = Math.max(1f, Math.min(zoom * detector.getScaleFactor(), MAX_ZOOM));
                // The scale type is saved only when leaving 1x, so it is always the one in use
                // before zooming and never MATRIX.
                if (zoom == 1f && nuevoZoom > 1f) {
                    // Se parte de la matriz que usa el scaleType actual
                    scaleTypeOriginal = getScaleType();
                    matrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                // Because of the floor above, pinching back down lands exactly on 1, which
                // restores the layout instead of scaling.
                if (nuevoZoom <= 1f) {
                    resetZoom();
                } else {
                    // postScale multiplies the matrix already scaled, so the step is relative:
                    // going from zoom 2 to 3 posts 1.5, leaving the matrix at 3x.
                    float factor = nuevoZoom / zoom;
                    matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                    setImageMatrix(matrix);
                    zoom = nuevoZoom;
                }
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                resetZoom();
                return true;
            }
        });
    }

    public void resetZoom() {
        zoom = 1f;
        // With nothing saved (never zoomed, or already reset) only zoom changes; clearing the
        // field keeps a second reset from applying the type again.
        if (scaleTypeOriginal != null) {
            setScaleType(scaleTypeOriginal);
            scaleTypeOriginal = null;
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Called from the super constructor too, before the fields exist
        if (scaleDetector != null) {
            resetZoom();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);

        // A second finger or a new touch ends any drag, so the next move records a starting point
        // instead of jumping by the distance since the last drag.
        if (event.getPointerCount() > 1 || event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            arrastrando = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && zoom > 1f) {
            // The first move after a reset only records the position; later moves translate by the
            // difference, e.g. from x 100 to 130 moves the image 30 px right.
            if (arrastrando) {
                matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                setImageMatrix(matrix);
            }
            arrastrando = true;
            lastX = event.getX();
            lastY = event.getY();
        }

        super.onTouchEvent(event);
        // Always claims the event, so the detectors keep getting the rest of each gesture whatever
        // super decides.
        return true;
    }
}
