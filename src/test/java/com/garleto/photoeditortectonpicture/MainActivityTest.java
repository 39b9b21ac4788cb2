/*
 * Robolectric tests that drive MainActivity the way a user does: touch events built by touch(),
 * clicks on views found by id, and activity results fed back through the shadow activity. open
 * sets layoutMode before setup and registers the Media provider under the media store authority.
 * openReady also closes the two hint dialogs and applies the first frame, so most tests start in
 * the editor. Pictures are written as solid JPEGs to the paths that the requests name, and results
 * are checked by reading pixels back from slot bitmaps or from drawn(). The time field keeps every
 * event later than the one before.
 */
package com.garleto.photoeditortectonpicture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void editorOpensWithHintsAndFramePicker() {
        // Mode 1 must give landscape, show the frame picker, and show exactly two hint dialogs,
        // each closed by a tap on its double_click_layout.
        MainActivity activity = open(1);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue(activity.frameDialog.isShowing());
        int hints = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof DoubleClickDialog || d instanceof SwipeClickDialog) {
                assertTrue(d.isShowing());
                d.findViewById(R.id.double_click_layout).performClick();
                assertFalse(d.isShowing());
                hints++;
            }
        }
        assertEquals(2, hints);
    }

    @Test
    public void layoutModesOpenTheirOrientationAndSlots() {
        // layoutMode, orientation, slots, second slot beside (1) or below (0) the first
        int[][] modes = {{2, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, 2, 1},
                {3, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, 1, 0},
                {4, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, 2, 0}};
        // Each row is checked in turn: the slot count follows from whether view2 exists, and its
        // position from comparing edges.
        for (int[] mode : modes) {
            MainActivity activity = open(mode[0]);
            assertEquals(mode[1], activity.getRequestedOrientation());
            View first = activity.findViewById(R.id.view);
            View second = activity.findViewById(R.id.view2);
            assertNotNull(first);
            assertEquals(mode[2] == 2, second != null);
            if (second != null) {
                // Both relations are asserted, so "beside" also requires view2 not to sit below
                // view1, and the other way round.
                assertEquals(mode[3] == 1, second.getLeft() > first.getRight());
                assertEquals(mode[3] == 0, second.getTop() > first.getBottom());
            }
        }
    }

    @Test
    public void framePickerAppliesTheShownPage() throws IOException {
        MainActivity activity = open(1);
        FrameSelectionDialog picker = activity.frameDialog;
        // Closing before choosing only shows a toast; the picker stays open.
        picker.findViewById(R.id.close).performClick();
        assertEquals("Select Frame", ShadowToast.getTextOfLatestToast());
        assertTrue(picker.isShowing());

        View pager = picker.findViewById(R.id.viewPager);
        // A leftward swipe from x 300 to x 20 in 20 px steps 10 ms apart moves the pager to its
        // second page, and frames() lets that scroll settle before OK is pressed.
        touch(pager, MotionEvent.ACTION_DOWN, time, 300, 100);
        for (int x = 280; x >= 20; x -= 20) {
            touch(pager, MotionEvent.ACTION_MOVE, time += 10, x, 100);
        }
        touch(pager, MotionEvent.ACTION_UP, time += 10, 20, 100);
        frames(picker.getWindow().getDecorView());
        picker.findViewById(R.id.ok).performClick();
        assertFalse(picker.isShowing());
        // OK closes the picker, an interstitial dialog follows, and frameHolder must hold the same
        // pixels as the second entry of frameNames.
        assertTrue(ShadowDialog.getLatestDialog() instanceof InterstitialAdDialog);
        assertTrue(asset(activity, "frames/" + MainActivity.frameNames.get(1)).sameAs(bitmapOf(activity.frameHolder)));

        // The frames button shows the same picker instance again rather than a new one.
        activity.findViewById(R.id.frames).performClick();
        assertTrue(picker.isShowing());
    }

    @Test
    public void backBeforeAnyFrameLeavesTheEditor() {
        MainActivity activity = open(1);
        // Back pressed and released on the picker before any frame was applied must finish the
        // activity.
        activity.frameDialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.frameDialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cameraPictureLandsInTheDoubleTappedSlot() throws IOException {
        // Mode 2 has two slots; the camera picture goes to view2 because that slot was
        // double-tapped.
        MainActivity activity = openReady(2);
        IntentForResult request =
                takePhoto(activity, R.id.view2, 500, 250, Color.BLUE);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        assertEquals(1, request.requestCode);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "temp.jpg").getPath(),
                Media.path((Uri) request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
        // The assertions expect the longer side scaled to 1000 px with the aspect ratio kept:
        // 500x250 becomes 1000x500, and the gallery test's 300x600 becomes 500x1000.
        Bitmap picture = bitmapOf(activity.findViewById(R.id.view2));
        assertEquals(1000, picture.getWidth());
        assertEquals(500, picture.getHeight());
        assertColor(Color.BLUE, picture.getPixel(500, 250));
        assertNull(((ImageView) activity.findViewById(R.id.view)).getDrawable());
    }

    @Test
    public void galleryPictureIsReadThroughItsDataColumn() throws IOException {
        MainActivity activity = openReady(1);
        ImageView slot = (ImageView) activity.findViewById(R.id.view);
        doubleTap(slot);
        // Item 1 of the chooser is the gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        IntentForResult request =
                shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, request.intent.getData());
        assertEquals(2, request.requestCode);

        // A cancelled pick must leave the slot empty.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertNull(slot.getDrawable());
        // A provider that gives no file path leaves the slot as it was, and says so.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().setData(Media.add(null)));
        assertNull(slot.getDrawable());
        assertEquals("Could Not Load Image", ShadowToast.getTextOfLatestToast());

        // A real JPEG registered in Media, so the activity's query for the DATA column finds its
        // path.
        File picked = new File(Environment.getExternalStorageDirectory(), "picked.jpg");
        write(solid(300, 600, Color.GREEN), picked);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().setData(Media.add(picked.getPath())));
        Bitmap picture = bitmapOf(slot);
        assertEquals(500, picture.getWidth());
        assertEquals(1000, picture.getHeight());
        assertColor(Color.GREEN, picture.getPixel(250, 500));
    }

    @Test
    public void oneFingerPansAndTwoFingersZoom() throws IOException {
        MainActivity activity = openReady(1);
        takePhoto(activity, R.id.view, 100, 100, Color.RED);
        ImageView slot = (ImageView) activity.findViewById(R.id.view);
        float[] m = new float[9];

        // The extra 1000 ms keeps this down from pairing with takePhoto's taps as a double tap.
        // Moving from (10,10) to (40,50) must translate by (30,40) from a zero translation.
        touch(slot, MotionEvent.ACTION_DOWN, time += 1000, 10, 10);
        touch(slot, MotionEvent.ACTION_MOVE, time += 10, 40, 50);
        touch(slot, MotionEvent.ACTION_UP, time += 10, 40, 50);
        slot.getImageMatrix().getValues(m);
        assertEquals(30, m[Matrix.MTRANS_X], 0.01);
        assertEquals(40, m[Matrix.MTRANS_Y], 0.01);

        touch(slot, MotionEvent.ACTION_DOWN, time += 1000, 100, 100);
        // Fingers at x 100 and 200 are 100 px apart; moved to 50 and 250 they are 200 px apart, so
        // the scale is 2.
        touch(slot, MotionEvent.ACTION_POINTER_DOWN, time += 10, 100, 100, 200, 100);
        touch(slot, MotionEvent.ACTION_MOVE, time += 10, 50, 100, 250, 100);
        slot.getImageMatrix().getValues(m);
        assertEquals(2, m[Matrix.MSCALE_X], 0.01);
    }

    @Test
    public void slidersRecolourTheSlotAndResetRestoresIt() throws IOException {
        MainActivity activity = openReady(1);
        // effects shows colorPanel, and idle() lets it lay out so the seek bar has a width to aim
        // at.
        takePhoto(activity, R.id.view, 200, 100, Color.rgb(200, 120, 60));
        activity.findViewById(R.id.effects).performClick();
        assertEquals(View.VISIBLE, activity.colorPanel.getVisibility());
        idle();

        // A touch released at a quarter of the red bar: progress 50 of 200.
        SeekBar red = activity.redSeekBar;
        // The track width excludes the padding on both sides. The expectation takes red from 200
        // to 100, half of it, at progress 50, while the default progress of 100 leaves it as it
        // was.
        float x = red.getPaddingLeft() + (red.getWidth() - red.getPaddingLeft() - red.getPaddingRight()) / 4f;
        touch(red, MotionEvent.ACTION_DOWN, time += 1000, x, red.getHeight() / 2f);
        touch(red, MotionEvent.ACTION_UP, time += 50, x, red.getHeight() / 2f);
        assertEquals(50, red.getProgress());
        ImageView slot = (ImageView) activity.findViewById(R.id.view);
        assertColor(Color.rgb(100, 120, 60), bitmapOf(slot).getPixel(500, 250));

        // Reset must put the bar back to 100 and the slot back to its original colour; a second
        // effects click hides the panel.
        activity.findViewById(R.id.reset).performClick();
        assertEquals(100, red.getProgress());
        assertColor(Color.rgb(200, 120, 60), bitmapOf(slot).getPixel(500, 250));
        activity.findViewById(R.id.effects).performClick();
        assertEquals(View.GONE, activity.colorPanel.getVisibility());
    }

    @Test
    public void overlayStripPutsTheTappedOverlayOnThePicture() throws IOException {
        MainActivity activity = openReady(1);
        // The strip must show one entry per file in the overlays asset folder, in the order list()
        // returns them.
        String[] overlays = activity.getAssets().list("overlays");
        activity.findViewById(R.id.overlay).performClick();
        assertEquals(View.VISIBLE, activity.overlayScroll.getVisibility());
        ViewGroup strip = (ViewGroup) activity.overlayScroll.getChildAt(0);
        assertEquals(overlays.length, strip.getChildCount());

        strip.getChildAt(1).performClick();
        assertTrue(asset(activity, "overlays/" + overlays[1]).sameAs(bitmapOf(activity.overlayHolder)));
        strip.getChildAt(0).performClick();
        // Entry 0 sets a fully transparent ColorDrawable, so it acts as "no overlay".
        assertEquals(0, Color.alpha(((ColorDrawable) activity.overlayHolder.getDrawable()).getColor()));

        activity.findViewById(R.id.overlay).performClick();
        assertEquals(View.GONE, activity.overlayScroll.getVisibility());
    }

    @Test
    public void stickersDragFlipTakeTheSelectionAndDelete() {
        MainActivity activity = openReady(1);
        // The sticker strip has three entries; entry 1 adds a green square as stickerLayout's
        // first child.
        activity.findViewById(R.id.stickers).performClick();
        ViewGroup strip = (ViewGroup) activity.overlayScroll.getChildAt(0);
        assertEquals(3, strip.getChildCount());

        strip.getChildAt(1).performClick();
        StickerView square = (StickerView) activity.stickerLayout.getChildAt(0);
        int green = Color.rgb(76, 175, 80);
        // box() finds the square by its exact colour, so the drag of (30,20) must move its bounds
        // by exactly that, and the dragged sticker must then show its controls.
        Rect box = box(drawn(square), green);
        touch(square, MotionEvent.ACTION_DOWN, time += 1000, box.centerX(), box.centerY());
        touch(square, MotionEvent.ACTION_MOVE, time += 10, box.centerX() + 30, box.centerY() + 20);
        touch(square, MotionEvent.ACTION_UP, time += 10, box.centerX() + 30, box.centerY() + 20);
        Rect moved = box(drawn(square), green);
        assertEquals(box.left + 30, moved.left);
        assertEquals(box.top + 20, moved.top);
        assertTrue(hasControls(drawn(square)));

        // The triangle fills the lower left half of its square until the flip mirrors it.
        strip.getChildAt(2).performClick();
        StickerView triangle = (StickerView) activity.stickerLayout.getChildAt(1);
        assertFalse(hasControls(drawn(square)));
        int orange = Color.rgb(255, 87, 34);
        Rect t = box(drawn(triangle), orange);
        // The probes sit 5 px inside a box as wide as the square, half its height above the
        // triangle's bottom. A tap on the bottom-left corner is expected to mirror the triangle,
        // so the left probe turns transparent and the right one turns orange.
        int left = t.left + 5, right = t.left + box.width() - 5, middle = t.bottom - box.height() / 2;
        assertColor(orange, drawn(triangle).getPixel(left, middle));
        tap(triangle, time += 1000, t.left, t.bottom);
        Bitmap flipped = drawn(triangle);
        assertEquals(0, Color.alpha(flipped.getPixel(left, middle)));
        assertColor(orange, flipped.getPixel(right, middle));
        assertTrue(hasControls(flipped));

        // A tap on the moved square's top-left corner must remove it, leaving the triangle as the
        // only child.
        tap(square, time += 1000, moved.left, moved.top);
        assertEquals(1, activity.stickerLayout.getChildCount());
        assertEquals(triangle, activity.stickerLayout.getChildAt(0));
    }

    @Test
    public void stickerPinchFollowsTheFingersAndStopsAtTheLargestSizeWhenTurned() {
        MainActivity activity = openReady(1);
        activity.findViewById(R.id.stickers).performClick();
        ((ViewGroup) activity.overlayScroll.getChildAt(0)).getChildAt(1).performClick();
        StickerView square = (StickerView) activity.stickerLayout.getChildAt(0);
        int green = Color.rgb(76, 175, 80);
        Rect box = box(drawn(square), green);
        // Fingers 40 px apart spread to 80 px apart, so the green bounds must grow.
        pinch(square, box, 20, 40);
        int spread = box(drawn(square), green).width();
        assertTrue(spread > box.width());
        // Fingers held still add nothing more.
        touch(square, MotionEvent.ACTION_MOVE, time += 10, box.centerX() - 40, box.centerY(), box.centerX() + 40, box.centerY());
        assertEquals(spread, box(drawn(square), green).width());
        // Only the first finger's UP is sent; the next test gesture starts with a fresh
        // ACTION_DOWN.
        touch(square, MotionEvent.ACTION_UP, time += 10, box.centerX() - 40, box.centerY());

        // The bottom-right handle swept to the bottom-left corner turns the sticker a quarter.
        box = box(drawn(square), green);
        touch(square, MotionEvent.ACTION_DOWN, time += 1000, box.right, box.bottom);
        touch(square, MotionEvent.ACTION_MOVE, time += 10, box.left, box.bottom);
        touch(square, MotionEvent.ACTION_UP, time += 10, box.left, box.bottom);
        Rect turned = box(drawn(square), green);
        // Fingers 30 px apart spread to 1000 px apart must leave the turned square's width as it
        // was.
        pinch(square, turned, 15, 500);
        assertEquals(turned.width(), box(drawn(square), green).width());
    }

    /** Two fingers go down half a gap either side of the box's center and move to the other. */
    private void pinch(View v, Rect box, int from, int to) {
        // No UP is sent, so the caller ends or continues the gesture.
        int x = box.centerX(), y = box.centerY();
        touch(v, MotionEvent.ACTION_DOWN, time += 1000, x - from, y);
        touch(v, MotionEvent.ACTION_POINTER_DOWN, time += 10, x - from, y, x + from, y);
        touch(v, MotionEvent.ACTION_MOVE, time += 10, x - to, y, x + to, y);
    }

    @Test
    public void typedTextBecomesAStickerAndEmptyTextNone() {
        MainActivity activity = openReady(1);
        // Each OK with text adds one sticker; the test finds the text by its white pixels.
        typeText(activity, "Hi");
        typeText(activity, "Hello there");
        assertEquals(2, activity.stickerLayout.getChildCount());
        Rect hi = box(drawn(activity.stickerLayout.getChildAt(0)), Color.WHITE);
        Rect hello = box(drawn(activity.stickerLayout.getChildAt(1)), Color.WHITE);
        assertFalse(hi.isEmpty());
        // Cross-multiplied width-to-height ratios: the longer text's box must be more than twice
        // as wide for its height as the short one.
        assertTrue(hello.width() * hi.height() > 2 * hi.width() * hello.height());

        // Empty text: a toast, the dialog stays open, and no third sticker appears.
        Dialog empty = typeText(activity, "");
        assertEquals("Enter Text", ShadowToast.getTextOfLatestToast());
        assertTrue(empty.isShowing());
        assertEquals(2, activity.stickerLayout.getChildCount());
    }

    @Test
    public void saveWritesTheCaptureAndOffersSharing() throws IOException {
        MainActivity activity = openReady(1);
        takePhoto(activity, R.id.view, 400, 300, Color.BLUE);
        activity.findViewById(R.id.save).performClick();

        File saved = saved(activity);
        // The name must be the app name, 14 digits and .jpg; the file sits in a folder with the
        // app's name under external storage.
        assertTrue(saved.getName(), saved.getName().matches(activity.getString(R.string.app_name) + "\\d{14}\\.jpg"));
        Bitmap jpeg = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(activity.outputLayout.getWidth(), jpeg.getWidth());
        assertEquals(activity.outputLayout.getHeight(), jpeg.getHeight());
        // The expectation is white 4 px in from the left edge and the blue picture at the centre.
        assertColor(Color.WHITE, jpeg.getPixel(4, jpeg.getHeight() / 2));
        assertColor(Color.BLUE, jpeg.getPixel(jpeg.getWidth() / 2, jpeg.getHeight() / 2));
        // The saved file must be announced to the media scanner by its file Uri.
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved), scan.getData());
        assertTrue(shareDialog().isShowing());
    }

    @Test
    public void shareDialogSharesTheFileAndOpensStorePages() throws IOException {
        MainActivity activity = openReady(1);
        activity.findViewById(R.id.save).performClick();
        idle();
        ShareDialog share = shareDialog();
        // Share must start a chooser around ACTION_SEND whose stream is the file that was just
        // saved.
        share.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(saved(activity)), send.getParcelableExtra(Intent.EXTRA_STREAM));

        share.findViewById(R.id.pub).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("/developer?id="));
        View icon = ((ViewGroup) share.findViewById(R.id.moreApps)).getChildAt(0);
        // The first more-apps icon opens a market: link; once webOnly is in place, the same click
        // must fall back to the web page.
        icon.performClick();
        assertEquals("market://details?id=com.examplestudio.collage", shadowOf(activity).getNextStartedActivity().getDataString());
        String web = "http://play.google.com/store/apps/details?id=com.examplestudio.collage";
        webOnly(activity, web);
        icon.performClick();
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getDataString());

        // shareBack closes the share dialog.
        share.findViewById(R.id.shareBack).performClick();
        assertFalse(share.isShowing());
    }

    @Test
    public void backOpensTheExitDialog() throws IOException {
        MainActivity activity = openReady(1);
        // Back shows an exit dialog whose grid holds one entry per promoteicons asset.
        activity.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        assertEquals(activity.getAssets().list("promoteicons").length,
                ((GridView) exit.findViewById(R.id.moreApps)).getAdapter().getCount());
        // Rate closes the dialog and opens the market page for this package; after webOnly it
        // opens the web page instead.
        exit.findViewById(R.id.rate).performClick();
        assertFalse(exit.isShowing());
        assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());

        String web = "http://play.google.com/store/apps/details?id=" + activity.getPackageName();
        webOnly(activity, web);
        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.rate).performClick();
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getDataString());

        activity.onBackPressed();
        exit = ShadowAlertDialog.getLatestAlertDialog();
        // No only closes the dialog; the activity keeps running.
        exit.findViewById(R.id.no).performClick();
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());
    }

    private static Dialog typeText(MainActivity activity, String text) {
        activity.findViewById(R.id.text).performClick();
        // Takes the dialog that the text button just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.bubbleText)).setText(text);
        dialog.findViewById(R.id.ok).performClick();
        return dialog;
    }

    private static File saved(MainActivity activity) {
        // Exactly one file must be in the app's folder; the tests that call this save once.
        File[] files = new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.app_name)).listFiles();
        assertEquals(1, files.length);
        return files[0];
    }

    private static ShareDialog shareDialog() {
        // The first shown dialog of that type counts, whether or not it is still open.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ShareDialog) {
                return (ShareDialog) d;
            }
        }
        throw new AssertionError("no share dialog");
    }

    /** From now on only this web page can be opened: no store app handles market: links. */
    private static void webOnly(Activity activity, String url) {
        // With checkActivities on, Robolectric fails to start any intent that no registered
        // activity resolves, so only the ACTION_VIEW of this exact URL can start.
        shadowOf(activity.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
    }

    private static Bitmap asset(Activity activity, String name) throws IOException {
        return BitmapFactory.decodeStream(activity.getAssets().open(name));
    }

    /** The bounds of the pixels of that colour. */
    private static Rect box(Bitmap b, int color) {
        // The rect starts inside out, so if nothing matches it stays empty. Each match widens it;
        // right and bottom end on the last matching pixel, not one past it. OR-ing in 0xFF000000
        // means only fully opaque pixels of that colour count.
        Rect r = new Rect(b.getWidth(), b.getHeight(), -1, -1);
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                if (b.getPixel(x, y) == (color | 0xFF000000)) {
                    r.union(x, y);
                }
            }
        }
        return r;
    }

    /** The red border or the red delete handle of a selected sticker. */
    private static boolean hasControls(Bitmap b) {
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                int p = b.getPixel(x, y);
                // Strong opaque red only: the orange sticker, with green 87, and the green one
                // both fall outside these limits.
                if (Color.alpha(p) > 200 && Color.red(p) > 200 && Color.green(p) < 70 && Color.blue(p) < 70) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Starts a second after now; tests add to it before every event, so times only go up.
     */
    private long time = SystemClock.uptimeMillis() + 1000;

    private static MainActivity open(int layoutMode) {
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class);
        // Set before setup() so that onCreate already sees the mode.
        controller.get().layoutMode = layoutMode;
        // Registered before setup, so media store queries and scans made by the activity reach
        // Media.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        MainActivity activity = controller.setup().get();
        idle();
        return activity;
    }

    /** Closes the hints and applies the first frame, as a user does first. */
    private static MainActivity openReady(int layoutMode) {
        MainActivity activity = open(layoutMode);
        // Closing the hints first keeps them out of later ShadowDialog.getLatestDialog() lookups,
        // and OK applies the frame shown first.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof DoubleClickDialog || d instanceof SwipeClickDialog) {
                d.findViewById(R.id.double_click_layout).performClick();
            }
        }
        activity.frameDialog.findViewById(R.id.ok).performClick();
        idle();
        return activity;
    }

    private void doubleTap(View slot) {
        // Each tap is a down and an up 50 ms later; the downs are 100 ms apart, inside the
        // double-tap timeout, while the 1000 ms gap keeps them from pairing with earlier taps.
        tap(slot, time += 1000, 20, 20);
        tap(slot, time += 100, 20, 20);
    }

    /** Double-taps the slot, chooses the camera and returns a solid w x h picture for it. */
    private IntentForResult takePhoto(MainActivity activity, int slotId, int w, int h, int color) throws IOException {
        doubleTap(activity.findViewById(slotId));
        // Item 0 is the camera. The picture is written to the file that Media registered for
        // EXTRA_OUTPUT, and the OK result carries no data, so the activity must read that file.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        IntentForResult request =
                shadowOf(activity).getNextStartedActivityForResult();
        write(solid(w, h, color), new File(Media.path((Uri) request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))));
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        return request;
    }

    private static Bitmap solid(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    private static void write(Bitmap b, File file) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        // Quality 100 JPEG is still lossy, which is why pixel checks go through assertColor.
        b.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
    }

    private static Bitmap bitmapOf(View v) {
        return ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
    }

    /** What the view draws, on a canvas larger than the screen. */
    private static Bitmap drawn(View v) {
        Bitmap b = Bitmap.createBitmap(1200, 1200, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /** Draws the window a second long, as the screen does, so that scrolls run their course. */
    private static void frames(View window) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            window.draw(canvas);
        }
    }

    private static void assertColor(int expected, int actual) {
        // Alpha is ignored; each colour channel may differ by up to 4.
        assertTrue(Integer.toHexString(actual) + " is not " + Integer.toHexString(expected),
                Math.abs(Color.red(expected) - Color.red(actual)) <= 4
                        && Math.abs(Color.green(expected) - Color.green(actual)) <= 4
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) <= 4);
    }

    private static void idle() {
        // Advances the main looper clock 200 ms, running posted work and animations that are due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** A touch with one pointer per x, y pair, at the given time. */
    private static boolean touch(View v, int action, long time, float... xy) {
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
        // With two pointers, DOWN and UP actions get pointer index 1, so ACTION_POINTER_DOWN names
        // the second finger; MOVE carries no index.
        if (n > 1 && action != MotionEvent.ACTION_MOVE) {
            action |= 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        }
        // Down time equals event time for every event; the listener only reads the event time.
        // Precision 1, and zero for meta state, buttons, device, edges, source and flags.
        return v.dispatchTouchEvent(MotionEvent.obtain(time, time, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static void tap(View v, long time, float x, float y) {
        touch(v, MotionEvent.ACTION_DOWN, time, x, y);
        touch(v, MotionEvent.ACTION_UP, time + 50, x, y);
    }

    /**
     * The device's media store: a scan (Android's conversion of a file:// EXTRA_OUTPUT) registers
     * the file and answers its content Uri; a query answers the file's path in the DATA column.
     */
    public static class Media extends ContentProvider {
        /**
         * Static and never cleared, so ids keep counting across all tests in one run, and an id is
         * always the index of its path.
         */
        static List<String> files = new ArrayList<String>();

        /**
         * A null path is stored as well; querying its Uri returns null in the DATA column.
         */
        static Uri add(String path) {
            files.add(path);
            return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size() - 1);
        }

        static String path(Uri uri) {
            return files.get((int) ContentUris.parseId(uri));
        }

        /**
         * Any method name is answered the same way: the path is registered and a fresh Uri comes
         * back.
         */
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, add(path));
            return out;
        }

        /**
         * The one value is the path, whatever the single column asked for; the selection and sort
         * arguments are ignored.
         */
        public Cursor query(Uri uri, String[] columns, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[]{path(uri)});
            return cursor;
        }

        public boolean onCreate() {
            return true;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String s, String[] a) {
            return 0;
        }
    }
}
