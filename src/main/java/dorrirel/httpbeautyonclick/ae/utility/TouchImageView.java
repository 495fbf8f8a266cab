/*
 * Shows its drawable fitted and centred, then lets a pinch scale it between 1x and 4x around the
 * pinch point and a drag move it. The user's scale and pan live in zoomMatrix. updateImageMatrix
 * recomputes the fit for the current size and drawable, applies zoomMatrix on top, pushes the
 * image back inside the view and installs the result. A new drawable or a new view size resets the
 * zoom.
 */
package dorrirel.httpbeautyonclick.ae.utility;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/* ImageView that fits its image to the view and lets the user pinch-zoom and drag it. */
public class TouchImageView extends ImageView {

    /**
     * The limit is relative to the fitted size, not to the bitmap's pixels.
     */
    private static final float MAX_ZOOM = 4f;

    /**
     * Holds the scale and pan applied in view coordinates after the fit. It also absorbs the edge
     * corrections from updateImageMatrix, so it is the only pan and zoom state kept.
     */
    private Matrix zoomMatrix;
    private ScaleGestureDetector scaleDetector;
    /**
     * Mirrors the scale held in zoomMatrix, so clamping never needs to read the matrix.
     */
    private float zoom = 1f;
    /**
     * The centre of the fingers at the previous event, used to work out the next move's delta.
     */
    private float lastX, lastY;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        zoomMatrix = new Matrix();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps to [1, 4]: at zoom 3 a gesture factor of 1.5 gives 4.5, clipped to 4, so
                // the matrix is scaled by 4/3.
                float newZoom = Math.max(1f, Math.min(zoom * detector.getScaleFactor(), MAX_ZOOM));
                float factor = newZoom / zoom;
                zoom = newZoom;
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        // The MATRIX scale type makes ImageView draw with whatever matrix updateImageMatrix
        // installs.
        setScaleType(ScaleType.MATRIX);
        // Usually a no-op here, because the view has no size or drawable yet.
        updateImageMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Both image setters reset the zoom, so a new image always starts fitted.
        resetZoom();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        resetZoom();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetZoom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first. The pan below still runs during a pinch and follows
        // the fingers' centre.
        scaleDetector.onTouchEvent(event);

        // follow the centre of the fingers still on the screen
        int action = event.getActionMasked();
        // With fingers at x 100 and 300, lifting the second makes the centre 100 at this
        // ACTION_POINTER_UP. Storing 100 as lastX keeps the next move from jumping by 100.
        int skipIndex = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float sumX = 0, sumY = 0;
        int pointers = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skipIndex) {
                sumX += event.getX(i);
                sumY += event.getY(i);
                pointers++;
            }
        }
        // pointers is at least one, since ACTION_POINTER_UP always leaves a finger down.
        float x = sumX / pointers;
        float y = sumY / pointers;

        // Only moves pan; down, up and pointer changes just reset the reference point.
        if (action == MotionEvent.ACTION_MOVE) {
            zoomMatrix.postTranslate(x - lastX, y - lastY);
        }
        lastX = x;
        lastY = y;

        updateImageMatrix();
        // while zoomed in, keep a surrounding pager from taking the drag
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(zoom > 1f);
        }
        // Returning true on ACTION_DOWN is what makes the view receive the rest of the gesture.
        return true;
    }

    private void resetZoom() {
        // also called by the ImageView constructor, before init()
        if (zoomMatrix == null) {
            return;
        }
        zoom = 1f;
        zoomMatrix.reset();
        updateImageMatrix();
    }

    private void updateImageMatrix() {
        Drawable drawable = getDrawable();
        int width = getWidth();
        int height = getHeight();
        // Skips the work until there is a drawable with an intrinsic size and the view has been
        // laid out. A colour drawable reports -1, so it is never fitted.
        if (drawable == null || width == 0 || height == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }

        Matrix matrix = new Matrix();
        RectF imageRect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // The fit is rebuilt on every call, so only zoomMatrix needs resetting.
        matrix.setRectToRect(imageRect, new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
        matrix.postConcat(zoomMatrix);

        // keep the image on screen: centred when smaller than the view, edges at the borders otherwise
        RectF shown = new RectF(imageRect);
        matrix.mapRect(shown);
        float dx = 0, dy = 0;
        // For a 1000 px wide view, an 800 px image gets dx = 100 - left, while a 2000 px image
        // with left 50 gets dx = -50.
        if (shown.width() <= width) {
            dx = (width - shown.width()) / 2f - shown.left;
        } else if (shown.left > 0) {
            dx = -shown.left;
        } else if (shown.right < width) {
            dx = width - shown.right;
        }
        if (shown.height() <= height) {
            dy = (height - shown.height()) / 2f - shown.top;
        } else if (shown.top > 0) {
            dy = -shown.top;
        } else if (shown.bottom < height) {
            dy = height - shown.bottom;
        }
        // The correction is also written into zoomMatrix, so the next drag starts from the
        // corrected position and scaling about a focus point cannot leave the image off screen.
        zoomMatrix.postTranslate(dx, dy);
        matrix.postTranslate(dx, dy);

        setImageMatrix(matrix);
    }
}
