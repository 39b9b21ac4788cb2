/*
 * A full-screen frame picker that the user cannot skip. A ViewPager shows each image under the
 * assets folder "frames/" named in MainActivity.frameNames. OK reports the current page index to
 * the registered listener, then closes the dialog. The `applied` flag ties the buttons together:
 * the interstitial ad appears only on the first OK, and close and back only dismiss once a frame
 * has been applied. Before that, close shows a toast and back finishes the host activity.
 */
package com.garleto.photoeditortectonpicture;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class FrameSelectionDialog extends Dialog {

    private OnFrameSelectedListener listener;
    /**
     * Set from onPageScrolled, so it follows the page the pager settles on. It stays 0 until the
     * user swipes, so pressing OK straight away picks the first frame.
     */
    private int selectedPosition;
    private Context context;
    /**
     * 0 until OK is pressed, then 1 for the rest of this dialog instance's life. It gates the ad,
     * the close button and the back key.
     */
    private int applied;

    FrameSelectionDialog(Context c) {
        super(c, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        context = c;

        setContentView(R.layout.frame_selection);
        setupViews();

        // Because the dialog is not cancelable, touches outside it cannot skip the choice. The
        // back key is handled in onBackPressed instead.
        setCancelable(false);
    }

    private void setupViews() {
        final ViewPager pager = (ViewPager) findViewById(R.id.viewPager);
        ImageView ok = (ImageView) findViewById(R.id.ok);
        ImageView close = (ImageView) findViewById(R.id.close);


        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                selectedPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });

        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                notifyFrameSelected(selectedPosition);
                // The interstitial appears only on the first apply through this instance. Later OK
                // presses just report and dismiss.
                if (applied == 0) {
                    new InterstitialAdDialog(context).show();
                }
                applied = 1;
                dismiss();
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (applied == 1) {
                    dismiss();
                } else {
                    Toast.makeText(context, "Select Frame", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Without a frame list the pager gets no adapter and stays empty. OK then still reports
        // position 0.
        if (MainActivity.frameNames != null) {
            pager.setAdapter(new FramePagerAdapter(this, MainActivity.frameNames));
        }
    }

    private void notifyFrameSelected(int position) {
        if (listener != null) {
            listener.onFrameSelected(position);
        }
    }

    /**
     * Must be set before OK is pressed, or notifyFrameSelected drops the selection silently.
     */
    void setListener(OnFrameSelectedListener l) {
        listener = l;
    }

    interface OnFrameSelectedListener {
        public void onFrameSelected(int position);
    }

    @Override
    public void onBackPressed() {
        // The dialog is not cancelable, so this base call does not close it; closing is decided
        // below. The context must be an Activity, or the cast in the else branch fails.
        super.onBackPressed();
        if (applied == 1) {
            dismiss();
        } else {
            ((Activity) context).finish();
        }
    }

    private class FramePagerAdapter extends PagerAdapter {
        List<String> frameNames;
        LayoutInflater inflater;
        FrameSelectionDialog owner;

        private FramePagerAdapter(FrameSelectionDialog own, List<String> names) {
            frameNames = names;
            owner = own;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return frameNames.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = inflater.inflate(R.layout.view_pager_imageview, container, false);


            ImageView view = (ImageView) v.findViewById(R.id.pagerImage);
            try {
                // Each page decodes its asset when the pager creates it. On IOException the page
                // stays blank.
                InputStream in = context.getAssets().open("frames/" + frameNames.get(position));
                view.setImageBitmap(BitmapFactory.decodeStream(in));
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View v, Object o) {
            // An identity check works because instantiateItem returns the page view itself as the
            // key object.
            return v == o;

        }

    }
}
