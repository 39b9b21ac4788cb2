/*
 * A full-screen dialog that previews a saved image file and offers it to other apps through the
 * system share chooser. It also fills a grid with promotion icons listed from the assets folder,
 * sorted by name and handed to MoreAppsAdapter. A separate button opens a developer store page in
 * a browser. The back icon only dismisses the dialog.
 */
package com.garleto.photoeditortectonpicture;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ShareDialog extends Dialog {
    private Context context;

    public ShareDialog(Context c, final File file) {
        super(c, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        context = c;

        setContentView(R.layout.share_dialog_box);

        ImageView shareBack = (ImageView) findViewById(R.id.shareBack);
        LinearLayout share = (LinearLayout) findViewById(R.id.share);
        ImageView preview = (ImageView) findViewById(R.id.previewImage);


        preview.setImageURI(Uri.fromFile(file));

        shareBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Uri uri = Uri.fromFile(file);

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("image/*");
                sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                // The chooser lets the user pick the target each time instead of using a default
                // app.
                context.startActivity(Intent.createChooser(sendIntent, "Share via"));
            }
        });

        GridView moreApps = (GridView) findViewById(R.id.moreApps);
        // Orientation index 1 gets three columns; any other value gets six.
        if (MainActivity.orientationIndex == 1) {
            moreApps.setNumColumns(3);
        } else {
            moreApps.setNumColumns(6);
        }
        // Stays empty if listing the asset folder fails, which gives an empty grid instead of an
        // error.
        String[] promote = new String[0];
        try {
            promote = context.getAssets().list("promoteicons");
        } catch (IOException e) {
            e.printStackTrace();
        }
        List<String> promoteList = Arrays.asList(promote);
        // asList wraps the array, so sorting in place works, and name order fixes the order of the
        // icons.
        Collections.sort(promoteList);
        moreApps.setAdapter(new MoreAppsAdapter(c, promoteList));


        findViewById(R.id.pub).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String url = "https://play.google.com/store/apps/developer?id=Example Studio";

                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));


                context.startActivity(i);
            }
        });

    }


}
