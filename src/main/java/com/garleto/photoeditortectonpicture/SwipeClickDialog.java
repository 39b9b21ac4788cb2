/*
 * Shows a full-screen translucent hint overlay whose hint image slides sideways in a loop until
 * the user taps the layout image, which dismisses the dialog.
 */
package com.garleto.photoeditortectonpicture;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

public class SwipeClickDialog extends Dialog {

    public SwipeClickDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        setContentView(R.layout.swipe_click_activity);

        ImageView double_click = (ImageView) findViewById(R.id.double_click);
        ImageView layout = (ImageView) findViewById(R.id.double_click_layout);

        // Moves 100 px to the right and back, forever, reversing direction each cycle.
        TranslateAnimation transAnimation = new TranslateAnimation(0, 100, 0, 0);
        // Each leg lasts 1000 ms, so one full out-and-back cycle takes two seconds.
        transAnimation.setDuration(1000);
        transAnimation.setRepeatCount(Animation.INFINITE);
        transAnimation.setRepeatMode(Animation.REVERSE);
        transAnimation.setFillAfter(true);


        double_click.startAnimation(transAnimation);


        // Only the layout image closes the overlay. Tapping the moving image does nothing.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


    }
}
