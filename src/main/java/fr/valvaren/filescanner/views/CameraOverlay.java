/*
 * Draws a camera-preview guide over the image. It shows either a dark translucent shade with a
 * transparent oval or rectangle cut out where the page should go, or, for a page without a
 * positive ratio, orange corner markers along the top. setOvalDimensions and setRectDimensions
 * size the shape from the view's current width and height and the page ratio, then store it in
 * frameRect or markerRect and null the other. onDraw chooses what to paint from whichever field is
 * set. Both setters read getWidth and getHeight, so they give a real frame only after the view has
 * been laid out.
 */
package fr.valvaren.filescanner.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import fr.valvaren.filescanner.document.PageTemplate;

/**
 * Overlay to display on the camera to visually guide user to capture documents.
 */

public class CameraOverlay extends AppCompatImageView {

    /**
     * Non-null only in frame mode; a successful setter call leaves at most one of frameRect and
     * markerRect set.
     */
    private RectF frameRect;
    private RectF markerRect;
    /**
     * Picks an oval over a rectangle for the cut-out; the last setter that ran decides it.
     */
    private boolean ovalMode;

    private Paint shadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private PorterDuffXfermode clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    private PorterDuffXfermode srcOverMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER);

    public CameraOverlay(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A software layer gives the view its own bitmap, so the CLEAR pass in onDraw leaves
        // transparent pixels in the shade.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Alpha 192 of 255 leaves roughly a quarter of the preview visible under the shade.
        shadePaint.setColor(Color.argb(192, 48, 48, 48));
        shadePaint.setStyle(Paint.Style.FILL);
        markerPaint.setColor(Color.rgb(255, 128, 0));
        markerPaint.setStrokeWidth(15f);
        markerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    public RectF getFrameDimensions() {
        // Returns a copy, so callers can't move the frame that onDraw paints.
        return frameRect != null ? new RectF(frameRect) : null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (frameRect != null) {
            // shadePaint is shared and still holds CLEAR from the previous draw; without this
            // reset the full-view pass would erase everything instead of shading it.
            shadePaint.setXfermode(this.srcOverMode);
            canvas.drawPaint(shadePaint);

            if (ovalMode) {
                // CLEAR erases the shade inside the shape, so the image below shows through.
                shadePaint.setXfermode(this.clearMode);
                canvas.drawOval(frameRect, shadePaint);
            } else {
                shadePaint.setXfermode(this.clearMode);
                canvas.drawRect(frameRect, shadePaint);
            }
        } else if (this.markerRect != null) {
            // draw top-left corner
            canvas.drawLine(
                    this.markerRect.left - markerPaint.getStrokeWidth() / 2f,
                    this.markerRect.top,
                    this.markerRect.left + 100f,
                    this.markerRect.top,
                    markerPaint);
            // The vertical arm is extended up by half the stroke so the two arms join into a
            // filled corner.
            canvas.drawLine(
                    this.markerRect.left,
                    this.markerRect.top - markerPaint.getStrokeWidth() / 2f,
                    this.markerRect.left,
                    this.markerRect.bottom,
                    markerPaint);

            // draw top-right corner
            canvas.drawLine(
                    this.markerRect.right - 100f,
                    this.markerRect.top,
                    this.markerRect.right + markerPaint.getStrokeWidth() / 2f,
                    this.markerRect.top,
                    markerPaint);
            // Right-hand vertical arm, mirroring the left one.
            canvas.drawLine(
                    this.markerRect.right,
                    this.markerRect.top - markerPaint.getStrokeWidth() / 2f,
                    this.markerRect.right,
                    this.markerRect.bottom,
                    markerPaint);
        }
    }

    public void setOvalDimensions(PageTemplate page) {
        this.ovalMode = true;

        // The oval is bounded by 80% of each side of the view, against 95% for the rectangle.
        float maxWidth = getWidth() * 0.8f;
        float maxHeight = getHeight() * 0.8f;
        float frameLeft;
        float frameTop;
        float frameWidth;
        float frameHeight;

        if (page.getRatio() > 0) {
            double ratio = page.getRatio();
            // The ratio is width over height, so this is the height a full-width frame would need.
            float height = (float) (maxWidth / ratio);

            // Too tall for the view: cap the height and derive the width instead, then center both
            // ways.
            if (height > maxHeight) {
                height = maxHeight;
                frameWidth = (float) (height * ratio);
                frameLeft = (getWidth() - frameWidth) / 2f;
                frameTop = (getHeight() - height) / 2f;
                frameHeight = height;
            } else {
                frameWidth = maxWidth;
                frameLeft = (getWidth() - frameWidth) / 2f;
                // Fits by width: centered horizontally and placed a quarter of the free vertical
                // space from the top, so it sits above center.
                frameTop = (getHeight() - height) / 4f;
                frameHeight = height;
            }

            RectF nr = new RectF(frameLeft, frameTop, frameLeft + frameWidth, frameTop + frameHeight);
            Log.d("CameraRectOverlay", "FRAME r=" + nr);
            this.frameRect = nr;
            this.markerRect = null;
        } else {
            throw new IllegalArgumentException("page must have a positive ratio to draw an oval");
        }
    }

    public void setRectDimensions(PageTemplate page) {
        this.ovalMode = false;

        float maxWidth = getWidth() * 0.95f;
        float maxHeight = getHeight() * 0.95f;
        float frameLeft;
        float frameTop;
        float frameWidth;
        float frameHeight;

        if (page.getRatio() > 0) {
            double ratio = page.getRatio();
            // Example: a 1000x2000 view with ratio 0.7 gives height 950/0.7 ≈ 1357 < 1900, so
            // width 950, left 25, top (2000−1357)/4 ≈ 161. A 1000x500 view with ratio 1 gives 950
            // > 475, so a 475x475 square at left 262.5, top 12.5.
            float height = (float) (maxWidth / ratio);

            if (height > maxHeight) {
                height = maxHeight;
                frameWidth = (float) (height * ratio);
                frameLeft = (getWidth() - frameWidth) / 2f;
                frameTop = (getHeight() - height) / 2f;
                frameHeight = height;
            } else {
                frameWidth = maxWidth;
                frameLeft = (getWidth() - frameWidth) / 2f;
                frameTop = (getHeight() - height) / 4f;
                frameHeight = height;
            }

            RectF nr = new RectF(frameLeft, frameTop, frameLeft + frameWidth, frameTop + frameHeight);
            Log.d("CameraRectOverlay", "FRAME r=" + nr);
            this.frameRect = nr;
            this.markerRect = null;
        } else {
            // No positive ratio: draw corner markers inset 5% from the left, right and top, with
            // the bottom fixed at y=100.
            float markerLeft = getWidth() * 0.05f;
            float markerTop = getHeight() * 0.05f;
            float markerRight = getWidth() * 0.95f;

            RectF nr = new RectF(markerLeft, markerTop, markerRight, 100f);
            Log.d("CameraRectOverlay", "MARKERS r=" + nr);
            this.frameRect = null;
            this.markerRect = nr;
        }

        // postInvalidate schedules the redraw and may be called off the UI thread.
        postInvalidate();
    }

}
