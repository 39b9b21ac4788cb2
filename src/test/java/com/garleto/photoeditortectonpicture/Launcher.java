/*
 * Records screenshots of the start flow and asserts nothing. start builds StartScreen, drains the
 * main looper so posted work and dialogs appear, then saves it. It then clicks Start and replays
 * the recorded intent into a new MainActivity, which is saved too. show saves an activity's window
 * and then each recorded dialog that is still open, and save numbers the files with count so they
 * sort in capture order.
 */
package com.garleto.photoeditortectonpicture;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's start under Robolectric (mvn test -Dtest=Launcher): opens StartScreen, taps Start,
 * opens the MainActivity it asked for, and writes each screen and each open dialog to a PNG file
 * under target/screens, printing its path.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    private int count;

    @Test
    public void start() throws IOException {
        StartScreen startScreen = Robolectric.buildActivity(StartScreen.class).setup().get();
        // Runs the work the activity posted during setup, so dialogs it opens appear in the
        // capture.
        shadowOf(Looper.getMainLooper()).idle();
        show(startScreen);
        startScreen.findViewById(R.id.start).performClick();
        // Robolectric only records the intent that the click started, so the next screen is built
        // here from that intent.
        Intent intent = shadowOf(startScreen).getNextStartedActivity();
        show(Robolectric.buildActivity(MainActivity.class, intent).setup().get());
    }

    private void show(Activity activity) throws IOException {
        save(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
        // The recorded list still holds dismissed dialogs, hence the isShowing check.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                save(dialog.getClass().getSimpleName(), dialog.getWindow().getDecorView());
            }
        }
    }

    private void save(String name, View view) throws IOException {
        // The view must already be laid out: a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the prefix counts from 1, for example
        // 1-StartScreen.png then 2-MainActivity.png.
        File file = new File("target/screens", ++count + "-" + name + ".png");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println(file.getAbsolutePath());
    }
}
