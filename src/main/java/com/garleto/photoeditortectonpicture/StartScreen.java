/*
 * Entry screen: it shows the start layout with a banner ad, opens an interstitial ad dialog right
 * away, and starts MainActivity when the start image is tapped. Back asks for confirmation before
 * finishing.
 */
package com.garleto.photoeditortectonpicture;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class StartScreen extends Activity{

	@Override
	public void onBackPressed() {
		// Yes finishes only this activity. The neutral No button has an empty handler, so the
		// dialog just closes.
		new AlertDialog.Builder(this,AlertDialog.THEME_DEVICE_DEFAULT_DARK)
		.setMessage("Are You Sure You Want To Exit").setPositiveButton(
				"Yes", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						StartScreen.this.finish();

					}
				}).setNeutralButton("No",
						new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_screen);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		ImageView start = (ImageView) findViewById(R.id.start);
		// The interstitial dialog is opened on every creation of this screen, before the banner
		// request is made.
		new InterstitialAdDialog(this).show();
		AdRequest adRequest = new AdRequest.Builder()
        .build();

		AdView adView = (AdView) findViewById(R.id.adView);
        adView.loadAd(adRequest);
		start.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap starts a new MainActivity and leaves this screen on the back stack.
				startActivity(new Intent(getApplicationContext(), MainActivity.class));
				
			}
		});
	}


}
