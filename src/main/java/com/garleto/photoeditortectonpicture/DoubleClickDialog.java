/*
 * Shows a full-screen translucent hint overlay whose hint image blinks with the blink animation
 * until the user taps the layout image, which dismisses it.
 */
package com.garleto.photoeditortectonpicture;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

public class DoubleClickDialog extends Dialog {

    public DoubleClickDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        setContentView(R.layout.double_click_activity);

        ImageView double_click = (ImageView) findViewById(R.id.double_click);
        ImageView layout = (ImageView) findViewById(R.id.double_click_layout);

        Animation myFadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.blink);
        double_click.startAnimation(myFadeInAnimation);

        // Only the layout image closes the overlay. The blinking image has no listener of its own.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


    }
}
