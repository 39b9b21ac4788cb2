/*
 * Drives StartScreen under Robolectric to check how it opens and how it exits. The first test
 * expects the interstitial cover dialog to be showing right after create and closed once the main
 * looper has run its queued work, which includes the stub InterstitialAd's posted load failure.
 * The second test expects back presses to ask for confirmation, and only the positive button to
 * finish the activity.
 */
package com.garleto.photoeditortectonpicture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

    @Test
    public void opensWithAdCoverAndBannerAndStartOpensEditor() {
        StartScreen screen = Robolectric.buildActivity(StartScreen.class).create().get();
        Dialog cover = ShadowDialog.getLatestDialog();
        assertTrue(cover instanceof InterstitialAdDialog);
        assertTrue(cover.isShowing());
        // Runs the work queued on the main looper, including the failure callback that the stub
        // InterstitialAd posted from loadAd.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(cover.isShowing());
        assertNotNull((AdView) screen.findViewById(R.id.adView));

        // Robolectric records the intent instead of launching MainActivity, so the test reads the
        // recorded component's class name.
        screen.findViewById(R.id.start).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backAsksBeforeExit() {
        StartScreen screen = Robolectric.buildActivity(StartScreen.class).setup().get();
        screen.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are You Sure You Want To Exit", shadowOf(dialog).getMessage().toString());
        // The neutral button must leave the activity running; only the positive button, pressed
        // after the second back press, may finish it.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());

        screen.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }
}
