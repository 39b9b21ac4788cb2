/*
 * A movable sticker: an ImageView that draws its bitmap through a Matrix. When controls are shown,
 * it also draws a red outline and delete, resize and flip icons at the mapped corners. onDraw
 * rebuilds the handle rectangles each frame, and onTouchEvent hit-tests them. A touch on the body
 * drags the sticker, the bottom-right handle rotates and scales it about a pivot, two fingers
 * pinch-scale it, and the flip handle mirrors it. Every scaling path is held between minScale and
 * maxScale. setBitmap must run before drawing or touching, because it loads the icons and limits.
 * MainActivity.orientationIndex and MainActivity.selectedSticker are shared with the host.
 */
package com.garleto.photoeditortectonpicture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.MotionEventCompat;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.ImageView;

public class StickerView extends ImageView {

    private static final float MIN_PINCH_DISTANCE = 20.0f;

    /**
     * Fraction of each pinch ratio's change that is applied. A larger value makes pinching faster.
     */
    private float pinchSensitivity = 0.09f;
    private DisplayMetrics displayMetrics;
    /**
     * Screen height in orientation 0, width otherwise. Drives the scale limits and the starting
     * position.
     */
    private int viewSize;
    private int otherViewSize;

    /**
     * Pivot for pinch and handle scaling and rotation, set by updateCenter when a gesture starts.
     */
    private PointF center;
    private double centerRadius;
    private Paint borderPaint;
    private boolean rotating;
    private float startAngle;
    /**
     * Finger distance from `center` at the last accepted scale step. Handle scaling is the ratio
     * to this.
     */
    private float lastRadius;
    private boolean pinching = false;
    private float lastPinchDistance;
    private Bitmap bitmap;
    private Rect deleteRect;
    private Rect resizeRect;
    private Rect frontRect;
    private Rect flipRect;
    private boolean dragging;
    private float lastX;
    private float lastY;
    private Matrix matrix;
    private Bitmap deleteIcon;
    private Bitmap topEnableIcon;
    private Bitmap flipIcon;
    private Bitmap resizeIcon;
    private boolean showControls;
    private int deleteIconWidth;
    private int deleteIconHeight;
    private int resizeIconWidth;
    private int resizeIconHeight;
    private int flipIconWidth;
    private int flipIconHeight;
    private int topIconWidth;
    private int topIconHeight;
    private float minScale;
    private float maxScale;
    /**
     * The bitmap's own width in pixels. Pinch compares the on-screen width with it.
     */
    private float baseWidth;
    private boolean flipped;
    private StickerListener operationListener;
    private long lastTapTime;

    public StickerView(Context context) {
        super(context);
        center = new PointF();
        rotating = false;
        matrix = new Matrix();
        showControls = true;
        minScale = 0.5f;
        maxScale = 1.2f;
        baseWidth = 0;
        flipped = false;
        lastTapTime = 0;
        initialize();
    }

    private void initialize() {
        deleteRect = new Rect();
        resizeRect = new Rect();
        flipRect = new Rect();
        frontRect = new Rect();
        borderPaint = new Paint();
        borderPaint.setColor(Color.RED);
        borderPaint.setAntiAlias(true);
        borderPaint.setDither(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);

        displayMetrics = getResources().getDisplayMetrics();

        if (MainActivity.orientationIndex == 0) {
            viewSize = displayMetrics.heightPixels;
            otherViewSize = displayMetrics.widthPixels;
        } else {
            viewSize = displayMetrics.widthPixels;
            otherViewSize = displayMetrics.heightPixels;
        }
    }

    /**
     * Values 0–2 and 3–5 are the two affine rows of the matrix. These lines map bitmap corners
     * (0,0) and (width,height) to the screen, and their midpoint is the image centre under any
     * rotation, flip or scale.
     */
    private void computeCenter(PointF dst) {
        float[] dst1 = new float[9];
        matrix.getValues(dst1);
        float x1 = 0 * dst1[0] + 0 * dst1[1] + dst1[2];
        float y1 = 0 * dst1[3] + 0 * dst1[4] + dst1[5];
        float x4 = bitmap.getWidth() * dst1[0] + bitmap.getHeight() * dst1[1] + dst1[2];
        float y4 = bitmap.getWidth() * dst1[3] + bitmap.getHeight() * dst1[4] + dst1[5];
        dst.set((x1 + x4) / 2, (y1 + y4) / 2);
    }

    private boolean touchesImage(MotionEvent event) {
        float[] dst = new float[9];
        matrix.getValues(dst);

        float x1 = 0 * dst[0] + 0 * dst[1] + dst[2];
        float y1 = 0 * dst[3] + 0 * dst[4] + dst[5];

        float x2 = bitmap.getWidth() * dst[0] + 0 * dst[1] + dst[2];
        float y2 = bitmap.getWidth() * dst[3] + 0 * dst[4] + dst[5];

        float x3 = 0 * dst[0] + bitmap.getHeight() * dst[1] + dst[2];
        float y3 = 0 * dst[3] + bitmap.getHeight() * dst[4] + dst[5];

        float x4 = bitmap.getWidth() * dst[0] + bitmap.getHeight() * dst[1] + dst[2];
        float y4 = bitmap.getWidth() * dst[3] + bitmap.getHeight() * dst[4] + dst[5];

        // The corners are ordered top-left, top-right, bottom-right, bottom-left in bitmap space,
        // so consecutive entries share an edge.
        float[] qx = {x1, x2, x4, x3};
        float[] qy = {y1, y2, y4, y3};

        return insideQuad(qx, qy, event.getX(0), event.getY(0));
    }

    private boolean touchesRect(MotionEvent event, Rect rect) {
        int left = rect.left;
        int right = rect.right;
        int top = rect.top;
        int bottom = rect.bottom;

        return event.getX(0) >= left && event.getX(0) <= right &&
                event.getY(0) >= top && event.getY(0) <= bottom;
    }

    // The point lies inside when the four triangles it forms with the edges
    // add up to the quad's area (Heron's formula).
    private boolean insideQuad(float[] xv, float[] yv, float x, float y) {
        double a = Math.hypot(xv[0] - xv[1], yv[0] - yv[1]);
        double b = Math.hypot(xv[1] - xv[2], yv[1] - yv[2]);
        double c = Math.hypot(xv[3] - xv[2], yv[3] - yv[2]);
        double d = Math.hypot(xv[0] - xv[3], yv[0] - yv[3]);

        double p = Math.hypot(x - xv[0], y - yv[0]);
        double q = Math.hypot(x - xv[1], y - yv[1]);
        double r = Math.hypot(x - xv[2], y - yv[2]);
        double s = Math.hypot(x - xv[3], y - yv[3]);

        double U1 = (a + p + q) / 2;
        double U2 = (b + q + r) / 2;
        double U3 = (c + r + s) / 2;
        double U4 = (d + s + p) / 2;

        double A1 = Math.sqrt(U1 * (U1 - a) * (U1 - p) * (U1 - q));
        double A2 = Math.sqrt(U2 * (U2 - b) * (U2 - q) * (U2 - r));
        double A3 = Math.sqrt(U3 * (U3 - c) * (U3 - r) * (U3 - s));
        double A4 = Math.sqrt(U4 * (U4 - d) * (U4 - s) * (U4 - p));

        // a*b is the area only because rotation, uniform scale, flip and translation keep the
        // corners a rectangle. For a 100x50 sticker touched at its middle, the four triangles are
        // 1250 each, and their sum of 5000 equals a*b. Any point outside makes the sum larger. The
        // tolerance is half a square pixel.
        return Math.abs(a * b - (A1 + A2 + A3 + A4)) < 0.5;
    }

    private void computeRadius() {
        // Half the unscaled diagonal: a 400x300 bitmap gives 250. Handle scaling divides finger
        // distance by this.
        centerRadius = Math.hypot(bitmap.getWidth(), bitmap.getHeight()) / 2;
    }

    private boolean nearResizeHandle(MotionEvent event) {
        // Pads the hit box by 20 px on each side, so the small corner icon is easier to grab.
        int pad = 20;
        int left = resizeRect.left - pad;
        int top = resizeRect.top - pad;
        int right = resizeRect.right + pad;
        int bottom = resizeRect.bottom + pad;

        return event.getX(0) >= left && event.getX(0) <= right &&
                event.getY(0) >= top && event.getY(0) <= bottom;
    }

    /**
     * With viewSize 1080, viewSize/8 is 135 by integer division. A 400x300 bitmap then gets
     * minScale 135/400 = 0.3375 and maxScale 1080/400 = 2.7. A longest side under 135 fixes
     * minScale at 1, and one over viewSize fixes maxScale at 1.
     */
    private void computeScales() {
        if (bitmap.getWidth() >= bitmap.getHeight()) {
            if (bitmap.getWidth() < (viewSize / 8))
                minScale = 1.0f;
            else
                minScale = (viewSize / 8) * 1.0f / bitmap.getWidth();

            if (bitmap.getWidth() > viewSize)
                maxScale = 1.0f;
            else
                maxScale = viewSize * 1.0f / bitmap.getWidth();
        } else {
            if (bitmap.getHeight() < (viewSize / 8))
                minScale = 1.0f;
            else
                minScale = (viewSize / 8)* 1.0f / bitmap.getHeight();

            if (bitmap.getHeight() > viewSize)
                maxScale = 1.0f;
            else
                maxScale = viewSize * 1.0f / bitmap.getHeight();
        }

        // The icons are decoded here, so onDraw and the hit tests rely on setBitmap having run
        // first.
        topEnableIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_top_enable);
        deleteIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_delete);
        flipIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_flip);
        resizeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_resize);

        // Every handle is drawn and hit-tested at 70% of its icon's pixel size.
        deleteIconWidth = (int) (deleteIcon.getWidth() * 0.7f);
        deleteIconHeight = (int) (deleteIcon.getHeight() * 0.7f);
        resizeIconWidth = (int) (resizeIcon.getWidth() * 0.7f);
        resizeIconHeight = (int) (resizeIcon.getHeight() * 0.7f);
        flipIconWidth = (int) (flipIcon.getWidth() * 0.7f);
        flipIconHeight = (int) (flipIcon.getHeight() * 0.7f);
        topIconWidth = (int) (topEnableIcon.getWidth() * 0.7f);
        topIconHeight = (int) (topEnableIcon.getHeight() * 0.7f);
    }

    /**
     * Midpoint of the mapped top-left corner and the first finger. Starting from the bottom-right
     * handle, this lands near the image centre.
     */
    private void updateCenter(MotionEvent event) {
        float[] dst = new float[9];
        matrix.getValues(dst);

        float x1 = 0 * dst[0] + 0 * dst[1] + dst[2];
        float y1 = 0 * dst[3] + 0 * dst[4] + dst[5];
        float sumX = x1 + event.getX(0);
        float sumY = y1 + event.getY(0);

        center.set(sumX / 2, sumY / 2);
    }

    /**
     * Angle in degrees, between -180 and 180, of the first finger around the mapped top-left
     * corner, not around `center`.
     */
    private float angleFromCenter(MotionEvent event) {
        float[] dst = new float[9];
        matrix.getValues(dst);

        float x1 = 0 * dst[0] + 0 * dst[1] + dst[2];
        float y1 = 0 * dst[3] + 0 * dst[4] + dst[5];

        float angle = (float) Math.atan2(event.getY(0) - y1, event.getX(0) - x1);

        return (float) Math.toDegrees(angle);
    }

    private float distanceFromCenter(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - center.x, event.getY(0) - center.y);
    }

    private float pinchDistance(MotionEvent event) {
        float distance = 0;

        // Returns 0 unless exactly two pointers are down. The move handler treats 0 as no change.
        if (event.getPointerCount() == 2) {
            float x = (event.getX(0) - event.getX(1));
            float y = (event.getY(0) - event.getY(1));
            distance = (float) Math.sqrt(x * x + y * y);
        }
        return distance;

    }

    /**
     * Returns its argument unchanged, after asking for a redraw.
     */
    public boolean setShowControls(boolean show) {
        showControls = show;
        invalidate();
        return show;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            float[] dst = new float[9];
            matrix.getValues(dst);

            float x1 = 0 * dst[0] + 0 * dst[1] + dst[2];
            float y1 = 0 * dst[3] + 0 * dst[4] + dst[5];

            float x2 = bitmap.getWidth() * dst[0] + 0 * dst[1] + dst[2];
            float y2 = bitmap.getWidth() * dst[3] + 0 * dst[4] + dst[5];

            float x3 = 0 * dst[0] + bitmap.getHeight() * dst[1] + dst[2];
            float y3 = 0 * dst[3] + bitmap.getHeight() * dst[4] + dst[5];

            float x4 = bitmap.getWidth() * dst[0] + bitmap.getHeight() * dst[1] + dst[2];
            float y4 = bitmap.getWidth() * dst[3] + bitmap.getHeight() * dst[4] + dst[5];

            canvas.save();
            canvas.drawBitmap(bitmap, matrix, null);

            // The rectangles are rebuilt on every draw, centred on the mapped corners. Touches are
            // tested against the latest drawn positions, even while controls are hidden.
            deleteRect.left = (int) (x1 - deleteIconWidth / 2);
            deleteRect.right = (int) (x1 + deleteIconWidth / 2);
            deleteRect.top = (int) (y1 - deleteIconHeight / 2);
            deleteRect.bottom = (int) (y1 + deleteIconHeight / 2);

            resizeRect.left = (int) (x4 - resizeIconWidth / 2);
            resizeRect.right = (int) (x4 + resizeIconWidth / 2);
            resizeRect.top = (int) (y4 - resizeIconHeight / 2);
            resizeRect.bottom = (int) (y4 + resizeIconHeight / 2);

            // The flip handle sits on the mapped (0,height) corner and uses the top icon's
            // dimensions.
            flipRect.left = (int) (x3 - topIconWidth / 2);
            flipRect.right = (int) (x3 + topIconWidth / 2);
            flipRect.top = (int) (y3 - topIconHeight / 2);
            flipRect.bottom = (int) (y3 + topIconHeight / 2);

            if (showControls) {
                canvas.drawLine(x1, y1, x2, y2, borderPaint);
                canvas.drawLine(x2, y2, x4, y4, borderPaint);
                canvas.drawLine(x3, y3, x4, y4, borderPaint);
                canvas.drawLine(x3, y3, x1, y1, borderPaint);
                canvas.drawBitmap(deleteIcon, null, deleteRect, null);
                canvas.drawBitmap(resizeIcon, null, resizeRect, null);
                canvas.drawBitmap(flipIcon, null, flipRect, null);
            }
            canvas.restore();
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = true;
        final int action = MotionEventCompat.getActionMasked(event);

        // MainActivity.selectedSticker must be non-null. Its controls are hidden at the start of
        // every touch event on any sticker.
        MainActivity.selectedSticker.setShowControls(false);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Handles are checked before the body, so taps on a corner icon that overlaps the
                // image hit the control and do not start a drag.
                if (touchesRect(event, deleteRect)) {
                    if (operationListener != null) {
                        operationListener.onDeleteTapped();
                    }
                } else if (nearResizeHandle(event)) {

                    rotating = true;
                    startAngle = angleFromCenter(event);
                    updateCenter(event);
                    lastRadius = distanceFromCenter(event);
                } else if (touchesRect(event, flipRect)) {
                    PointF mid = new PointF();
                    computeCenter(mid);
                    // Mirrors horizontally in screen space about the image centre, so the sticker
                    // stays in place.
                    matrix.postScale(-1, 1, mid.x, mid.y);
                    flipped = !flipped;
                    invalidate();
                } else if (touchesRect(event, frontRect)) {
                    bringToFront();
                    if (operationListener != null) {
                        operationListener.onBroughtToFront(this);
                    }
                } else if (touchesImage(event)) {
                    dragging = true;
                    lastX = event.getX(0);
                    lastY = event.getY(0);
                } else
                    handled = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The second finger must be more than 20 px from the first to start a pinch.
                // Either way it cancels any drag or rotation.
                if (pinchDistance(event) > MIN_PINCH_DISTANCE) {
                    lastPinchDistance = pinchDistance(event);
                    pinching = true;
                    updateCenter(event);
                } else
                    pinching = false;

                dragging = false;
                rotating = false;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                rotating = false;
                dragging = false;
                pinching = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pinching) {
                    float pinch = pinchDistance(event);
                    // When fewer than two fingers remain or they are too close, the step is 1 and
                    // lastPinchDistance is left unchanged.
                    if (pinch == 0 || pinch < MIN_PINCH_DISTANCE)
                        pinch = 1;
                    else {
                        // The factor is measured against the previous move's distance, so
                        // fingers held still add nothing.
                        pinch = pinch / lastPinchDistance;
                        lastPinchDistance = pinchDistance(event);
                        // For fingers moving from 200 to 220 px apart, the ratio is 1.1, which is
                        // damped to 1 + 0.1 × 0.09 = 1.009.
                        pinch = 1 + (pinch - 1) * pinchSensitivity;
                    }
                    // Distance between the bottom-left and bottom-right handles, the current
                    // on-screen width at any rotation. It is compared with the bitmap's own width.
                    float newWidth = (float) Math.hypot(flipRect.centerX() - resizeRect.centerX(),
                            flipRect.centerY() - resizeRect.centerY()) * pinch;
                    float scale = newWidth / baseWidth;
                    // Growth stops at maxScale and shrinking at minScale, but a move in the
                    // opposite direction is still allowed.
                    if ((scale <= minScale && pinch < 1)
                            || (scale >= maxScale && pinch > 1)) {
                        pinch = 1;
                    } else {
                        lastRadius = distanceFromCenter(event);
                    }

                    matrix.postScale(pinch, pinch, center.x, center.y);
                    invalidate();
                } else if (rotating) {
                    // The rotation is applied before the scale check below, and it is twice the
                    // change in finger angle since the previous move.
                    matrix.postRotate((angleFromCenter(event) - startAngle) * 2, center.x, center.y);

                    startAngle = angleFromCenter(event);
                    // `scale` is this step's change. `factor` estimates the overall scale as
                    // finger distance over half the bitmap diagonal; with centerRadius 250 and the
                    // finger 500 px away, it is 2.0.
                    float scale = distanceFromCenter(event) / lastRadius;
                    double factor = distanceFromCenter(event) / centerRadius;

                    // At a limit the size freezes, and the rotation gesture ends once the finger
                    // leaves the padded handle box.
                    if ((factor <= minScale && scale < 1) || (factor >= maxScale && scale > 1)) {
                        scale = 1;
                        if (!nearResizeHandle(event))
                            rotating = false;
                    } else {
                        lastRadius = distanceFromCenter(event);
                    }


                    matrix.postScale(scale, scale, center.x, center.y);

                    invalidate();
                } else if (dragging) {
                    float newX = event.getX(0);
                    float newY = event.getY(0);
                    // Translates by the finger's movement since the last event, so the sticker
                    // follows the finger 1:1.
                    matrix.postTranslate(newX - lastX, newY - lastY);
                    lastX = newX;
                    lastY = newY;
                    invalidate();
                }
                break;
        }

        // onSelected fires after every handled event, moves included, not only on the first touch.
        if (handled && operationListener != null) {
            operationListener.onSelected(this);
        }
        return handled;
    }

    public void setBitmap(Bitmap b) {
        int x, y;

        // Resetting first drops any earlier scale, rotation or flip before the new bitmap is
        // placed.
        matrix.reset();
        bitmap = b;
        computeRadius();
        computeScales();

        x = bitmap.getWidth();
        y = bitmap.getHeight();

        baseWidth = x;

        // Starts halfway between the limits: (0.3375 + 2.7) / 2 ≈ 1.519 for the 400x300 example.
        float scale = (minScale + maxScale) / 2.0f;

        matrix.postScale(scale, scale, x / 2, y / 2);
        // Scaling about the bitmap centre leaves that centre at (x/2, y/2). This shift then moves
        // it to (viewSize/2, viewSize/2), using viewSize on both axes.
        matrix.postTranslate((viewSize / 2) - (x / 2), (viewSize / 2) - (y / 2));

        invalidate();
    }

    public void setImageResource(Drawable img) {
        // The drawable must be a BitmapDrawable, or the cast throws.
        setBitmap(((BitmapDrawable) img).getBitmap());
    }

    public void setOperationListener(StickerListener listener) {
        operationListener = listener;
    }


    public interface StickerListener {
        void onDeleteTapped();

        void onSelected(StickerView view);

        void onBroughtToFront(StickerView view);
    }
}
