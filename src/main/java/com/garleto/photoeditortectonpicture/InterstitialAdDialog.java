package com.garleto.photoeditortectonpicture;

import android.app.Dialog;
import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Full-screen translucent dialog that covers the screen while an interstitial loads. It cannot be
 * cancelled with back and closes itself when loading fails or the ad is closed.
 */
public class InterstitialAdDialog extends Dialog {
    private Context context;

    public InterstitialAdDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.context = context;
        setCancelable(false);
        setContentView(R.layout.ad_dialog_box);
        
        final InterstitialAd interstitial = new InterstitialAd(context);
        interstitial.setAdUnitId(this.context.
        		getString(R.string.interstitial_ad_unit_id));

        AdRequest adRequest = new AdRequest.Builder()
        .build();

        interstitial.loadAd(adRequest);
        
        interstitial.setAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {
                dismiss();
            }

            @Override
            public void onAdLoaded() {
                if (interstitial.isLoaded()) {
                	interstitial.show();
                }
            }

            @Override
            public void onAdClosed() {
                dismiss();

            }
        });
    }
}
