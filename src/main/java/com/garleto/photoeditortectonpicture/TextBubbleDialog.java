/*
 * Collects a line of text and renders it as an image for the caller. The OK listener set up in the
 * constructor reads the field and rejects an empty string with a toast. Otherwise it passes the
 * text and the field's current colour to drawText and hands the result to the callback last stored
 * by setCallback. If no callback was set, OK still closes the dialog and the text is dropped.
 */
package com.garleto.photoeditortectonpicture;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Full-screen translucent dialog with a text field. OK draws the typed text, in the field's text
 * colour, on a bitmap just big enough for it and hands it over as a BitmapDrawable; an empty text
 * hands nothing over and the dialog stays open.
 */
public class TextBubbleDialog extends Dialog {

    /**
     * Null until setCallback is called; a null callback makes OK close the dialog with nothing
     * delivered.
     */
    private DrawableCallback callback;
    private Context context;

    public TextBubbleDialog(Context c) {
        super(c, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        context = c;

        setContentView(R.layout.text_bubble_dialog);

        final EditText text = (EditText) findViewById(R.id.bubbleText);

        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String typed = text.getText().toString();
                // Only a zero-length string is refused; text made of spaces is still drawn.
                if (typed.length() == 0) {
                    Toast.makeText(context, "Enter Text", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (callback != null) {
                    callback.onDrawableReady(drawText(typed, text.getCurrentTextColor()));
                }
                dismiss();
            }
        });
    }

    /**
     * Text size is 60 times the display density, so 60 dp. Width is the measured advance and
     * height runs from ascent to descent, both rounded up. Ascent is negative, so drawing the
     * baseline at -ascent puts the top of the tallest glyph at row 0: with ascent -56 and descent
     * 15 the bitmap is 71 px tall and the baseline sits at y 56.
     */
    private Drawable drawText(String typed, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(60 * context.getResources().getDisplayMetrics().density);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(paint.measureText(typed)),
                (int) Math.ceil(metrics.descent - metrics.ascent), Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(typed, 0, -metrics.ascent, paint);
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    public void setCallback(DrawableCallback c) {
        callback = c;
    }

    public interface DrawableCallback {
        void onDrawableReady(Drawable d);
    }
}
