/*
 * Turns touches on a photo slot into pan, pinch-zoom and picture requests. onTouch keeps a small
 * state machine in mode. ACTION_DOWN copies the view's current image matrix into matrix and
 * savedMatrix and records the start point. A second finger switches to ZOOM around the fingers'
 * midpoint. Every ACTION_MOVE rebuilds matrix from savedMatrix plus the whole offset or scale
 * since the gesture began, then writes it back to the view. A second ACTION_DOWN within the
 * double-tap timeout instead records the slot and opens the camera or gallery chooser.
 */
package com.garleto.photoeditortectonpicture;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import java.io.File;

/**
 * Touch handling for a photo slot: one finger pans the picture and two fingers pinch-zoom it,
 * through the slot's image matrix. A double tap remembers the slot and asks for a picture from the
 * camera (result 1) or the gallery (result 2); MainActivity's onActivityResult puts it there.
 */
public class ImageTouchListener implements View.OnTouchListener {

    /** Id of the slot that was double-tapped last; read by MainActivity.selectActiveImage(). */
    public static int doubleTapViewId;

    /**
     * Values of mode; in NONE an ACTION_MOVE changes nothing and only sets the unchanged matrix on
     * the view again.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    /** Two fingers closer than this (px) do not start a zoom. */
    private static final float MIN_ZOOM_DISTANCE = 10f;

    /**
     * Hosts the chooser dialog and starts the camera or gallery request, so the results come back
     * to this activity.
     */
    private Activity activity;
    /**
     * matrix is what the view shows; savedMatrix is where the current gesture started, so each
     * move applies the total change rather than adding small steps that would drift.
     */
    private Matrix matrix = new Matrix();
    private Matrix savedMatrix = new Matrix();
    private PointF start = new PointF();
    private PointF mid = new PointF();
    /**
     * Finger spacing when the second finger went down; it only becomes a divisor once it exceeds
     * MIN_ZOOM_DISTANCE, so the scale never divides by zero.
     */
    private float startDistance;
    private int mode = NONE;
    /** Time of the last tap that may start a double tap; 0 when there is none. */
    private long lastDownTime;

    public ImageTouchListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ImageView view = (ImageView) v;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A double tap is two ACTION_DOWNs no further apart than the platform's double-tap
                // timeout; resetting lastDownTime to 0 makes a third quick tap start a new pair
                // instead of firing again.
                if (lastDownTime != 0 && event.getEventTime() - lastDownTime <= ViewConfiguration.getDoubleTapTimeout()) {
                    lastDownTime = 0;
                    // NONE keeps any moves of this second tap from panning the picture, and
                    // returning here leaves the matrices untouched.
                    mode = NONE;
                    doubleTapViewId = view.getId();
                    choosePicture();
                    return true;
                }
                // A plain down starts a pan from whatever the view currently shows, not from an
                // older gesture's matrix.
                lastDownTime = event.getEventTime();
                matrix.set(view.getImageMatrix());
                savedMatrix.set(matrix);
                start.set(event.getX(), event.getY());
                mode = DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Fingers 10 px apart or less keep mode as DRAG, so moving then still pans
                // relative to the first finger's start point.
                startDistance = distance(event);
                if (startDistance > MIN_ZOOM_DISTANCE) {
                    // The zoom starts from the matrix as panned so far, so a pan followed by a
                    // pinch does not jump back.
                    savedMatrix.set(matrix);
                    mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    mode = ZOOM;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.set(savedMatrix);
                    matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
                } else if (mode == ZOOM && event.getPointerCount() > 1) {
                    // Example: fingers 100 px apart at POINTER_DOWN and 200 px apart now give
                    // scale 2 around the midpoint saved at that moment; the pointer-count check
                    // keeps distance() from reading a second pointer that is gone.
                    float scale = distance(event) / startDistance;
                    matrix.set(savedMatrix);
                    matrix.postScale(scale, scale, mid.x, mid.y);
                }
                view.setImageMatrix(matrix);
                break;
            // Lifting any finger ends the gesture; the finger still down does nothing until a new
            // ACTION_DOWN.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                mode = NONE;
                break;
        }
        // Consuming every event, ACTION_DOWN included, makes the view keep sending the rest of the
        // gesture to this listener.
        return true;
    }

    /**
     * Straight-line distance between pointers 0 and 1; the event must hold at least two pointers.
     */
    private float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private void choosePicture() {
        new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                .setItems(new String[]{"Camera", "Gallery"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 is Camera: the capture app is told to write into temp.jpg at the
                        // root of external storage and the request uses code 1; any other item
                        // picks from external images with code 2.
                        if (which == 0) {
                            File temp = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
                            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(temp));
                            activity.startActivityForResult(camera, 1);
                        } else {
                            activity.startActivityForResult(new Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2);
                        }
                    }
                }).show();
    }
}
