/*
 * Backs the promotion grid. Each cell shows an icon decoded from the assets folder "promoteicons/"
 * and plays the rotate animation on it. A tap opens a store listing whose package id is built from
 * a fixed prefix and the icon's file name without its extension. The market: URI is tried first,
 * with the web URL as a fallback.
 */
package com.garleto.photoeditortectonpicture;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

class MoreAppsAdapter extends BaseAdapter {

    private Context context;
    private List<String> items;

    MoreAppsAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed, not the file name.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new cell is inflated on every call, so each cell gets its own animation and a listener
        // bound to this position.
        convertView = layoutInflater.inflate(R.layout.more_apps_item, null);


        ImageView more = (ImageView) convertView
                .findViewById(R.id.moreAppsView);

        try {
            InputStream in = context.getAssets().open("promoteicons/" + items.get(position));
            more.setImageBitmap(BitmapFactory.decodeStream(in));
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Animation rotateOnClick = AnimationUtils.loadAnimation(context,R.anim.rotate);

        more.startAnimation(rotateOnClick);


        more.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                String name = items.get(position);
                // drop the 4-character file extension to get the app id suffix
                String idSuffix = name.replace(name.substring(name.length()-4),"");
                String url = "http://play.google.com/store/apps/details?id=com.examplestudio."+idSuffix;

                Uri marketUri=Uri.parse("market://details?id=com.examplestudio."+idSuffix
                        );
                Log.i("playStore", marketUri.toString());

                Intent goMarket=new Intent(Intent.ACTION_VIEW,marketUri);
                // NO_HISTORY keeps the store screen off the back stack. NEW_DOCUMENT with
                // MULTIPLE_TASK opens it in a task of its own.
                goMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY|
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT|Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                try {
                    MoreAppsAdapter.this.context.startActivity(goMarket);
                } catch (ActivityNotFoundException e) {

                    // Reached when no installed app handles market: URIs; the same listing opens
                    // as a web page instead.
                    MoreAppsAdapter.this.context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url)));
                }
            }
        });

        return convertView;
    }
}
