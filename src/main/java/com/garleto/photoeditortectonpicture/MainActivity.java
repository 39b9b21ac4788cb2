/*
 * Runs the editing screen: onCreate picks a landscape or portrait layout from layoutMode, inflates
 * one page layout into a ViewFlipper, and wires up to two image slots, the frame, overlay and
 * sticker layers, six toolbar buttons and red, green and blue seek bars. Pictures arrive in
 * onActivityResult (request 1 reads a temp.jpg from external storage, request 2 resolves a gallery
 * URI) and go into whichever slot selectActiveImage matches against
 * ImageTouchListener.doubleTapViewId. Each slot keeps its unfiltered bitmap in firstBitmap or
 * secondBitmap, so colour scaling is always recomputed from that source. All toolbar taps go
 * through onClick, which uses stickersOpen and overlaysOpen to swap the single picker strip
 * between stickers and overlays. Save draws outputLayout into a bitmap, writes it as JPEG, and
 * opens share and ad dialogs.
 */
package com.garleto.photoeditortectonpicture;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class MainActivity extends Activity implements OnClickListener {

    /**
     * Stickers in the order they were added. Deleting one removes it from both this list and
     * stickerLayout. onBroughtToFront moves an entry to the end of this list.
     */
    private ArrayList<View> stickerViews;
    private ScaleAnimation popAnimation;
    /**
     * activeImage is the slot the next picked picture goes into. selectActiveImage sets it just
     * before each load.
     */
    ImageView firstImage, secondImage, activeImage;
    HorizontalScrollView overlayScroll;
    SeekBar redSeekBar, greenSeekBar, blueSeekBar;
    /**
     * Unfiltered source for the first slot. Colour changes replace only what the view shows, so
     * filters never stack on each other.
     */
    Bitmap firstBitmap;
    RelativeLayout stickerLayout, outputLayout;
    Bitmap secondBitmap;
    /**
     * Static and null until the first sticker is added. Until then, the hide call at the top of
     * onClick throws, and the catch there absorbs it.
     */
    public static StickerView selectedSticker;
    ImageView frameHolder, overlayHolder;
    public static List<String> frameNames;
    LinearLayout framesButton, overlayButton, effectsButton, stickersButton, textButton, saveButton, colorPanel;
    FrameSelectionDialog frameDialog;
    /**
     * 0 requests landscape and 1 requests portrait; it indexes orientationLayouts.
     */
    public static int orientationIndex;
    /**
     * Index into pageLayouts, derived from layoutMode in onCreate.
     */
    int layoutVariant;

    // Change layout mode to different mode to change layout . Value should be between 1 to 4
    int layoutMode = 1;

    /**
     * The ImageView fields are still null when this initializer runs, so the array starts as two
     * nulls. onCreate fills each slot from the id at the same index in imageIds, so both arrays
     * must stay in the same order.
     */
    ImageView[] imageViews = new ImageView[]{firstImage, secondImage};
    int[] imageIds = new int[]{R.id.view, R.id.view2};
    /**
     * Starts as six nulls for the same reason as imageViews. onCreate fills slot i from
     * buttonIds[i], so the two arrays must keep the same length and order.
     */
    LinearLayout[] buttons = new LinearLayout[]{framesButton, overlayButton, effectsButton, textButton, stickersButton, saveButton};
    int[] buttonIds = new int[]{R.id.frames, R.id.overlay, R.id.effects, R.id.text, R.id.stickers, R.id.save};
    /**
     * Chosen by orientationIndex: element 0 goes with the landscape orientation request, element 1
     * with portrait.
     */
    int[] orientationLayouts = new int[]{R.layout.landscape_view, R.layout.potrait_view};
    /**
     * Chosen by layoutVariant and inflated into the ViewFlipper. The chosen page must contain the
     * image view ids that onCreate looks up.
     */
    int[] pageLayouts = new int[]{R.layout.singleview, R.layout.twoviews, R.layout.twoviewspotrait};

    /**
     * Only RESULT_OK is handled. Both request codes follow the same steps: reset the view's
     * matrix, attach a new ImageTouchListener, scale to 1000 px on the long side, then store the
     * displayed bitmap as the slot's source and reapply the current colour settings.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                // This must run before the view is touched so activeImage points at the slot the
                // user chose. If no id matches, the previous activeImage is kept.
                selectActiveImage();
                File dir = new File(Environment.getExternalStorageDirectory().toString());
                // Falls back to the directory itself when no temp.jpg is found
                File pictureFile = dir;

                try {
                    // listFiles() returns null when the directory cannot be read; the exception
                    // then falls to the outer catch, which tells the user that nothing loaded.
                    for (File temp : dir.listFiles()) {
                        if (temp.getName().equals("temp.jpg")) {
                            pictureFile = temp;
                            break;
                        }
                    }

                    BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                    // If no temp.jpg was found, this decodes the directory and gets null.
                    // scaleToFit then throws on the null bitmap, and the outer catch shows the
                    // toast.
                    Bitmap bitmap = BitmapFactory.decodeFile(pictureFile.getAbsolutePath(),
                            bitmapOptions);

                    // A fresh identity matrix clears any pan or zoom left from the picture this
                    // slot held before.
                    activeImage.setImageMatrix(new Matrix());
                    activeImage.setOnTouchListener(new ImageTouchListener(this));
                    activeImage.setImageBitmap(scaleToFit(bitmap, 1000));

                    if (activeImage == imageViews[0]) {
                        try {
                            // This reads the bitmap back from the view, which is the scaled copy,
                            // so later colour filters work on at most 1000 px per side instead of
                            // the full decode.
                            firstBitmap = ((BitmapDrawable) imageViews[0].getDrawable()).getBitmap();
                            refreshFirstImageColors();
                        } catch (Throwable t) {

                            t.printStackTrace();
                        }
                    }

                    if (activeImage == imageViews[1]) {
                        try {
                            secondBitmap = ((BitmapDrawable) imageViews[1].getDrawable()).getBitmap();
                            refreshSecondImageColors();
                        } catch (Throwable t) {

                            t.printStackTrace();
                        }
                    }

                    String path = Environment.getExternalStorageDirectory()
                            + File.separator + "Phoenix"
                            + File.separator + "default";
                    // The temp file is deleted once decoded. The unscaled bitmap is then written
                    // to the folder in path, named by the current milliseconds. A missing folder
                    // makes FileOutputStream throw, and the inner catch only logs it.
                    pictureFile.delete();
                    OutputStream fOut = null;
                    File file = new File(path,
                            String.valueOf(System.currentTimeMillis()) + ".jpg");
                    try {
                        fOut = new FileOutputStream(file);

                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                        fOut.flush();
                        fOut.close();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Could Not Load Image", Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == 2) {
                selectActiveImage();
                // Uses the first row of the cursor; the DATA column supplies the file path that is
                // decoded. With no cursor, no row or no path, the slot is left as it was.
                Uri selectedImage = data.getData();
                String[] filePath = {MediaStore.Images.Media.DATA};
                // Only the DATA column is requested. Its value is the filesystem path that
                // decodeFile reads below.
                Cursor c = getContentResolver().query(selectedImage, filePath, null,
                        null, null);
                String picturePath = null;
                if (c != null) {
                    if (c.moveToFirst()) {
                        int columnIndex = c.getColumnIndex(filePath[0]);
                        picturePath = c.getString(columnIndex);
                    }
                    c.close();
                }
                Bitmap thumbnail = BitmapFactory.decodeFile(picturePath);
                Log.w("ImagePath", picturePath + "");
                if (thumbnail == null) {
                    Toast.makeText(this, "Could Not Load Image", Toast.LENGTH_SHORT).show();
                    return;
                }

                activeImage.setImageMatrix(new Matrix());
                activeImage.setOnTouchListener(new ImageTouchListener(this));
                // From here the gallery path matches the camera path above: reset the matrix,
                // attach a new touch listener, scale, capture the source and refilter.
                activeImage.setImageBitmap(scaleToFit(thumbnail, 1000));

                if (activeImage == imageViews[0]) {
                    try {
                        firstBitmap = ((BitmapDrawable) imageViews[0].getDrawable()).getBitmap();
                        refreshFirstImageColors();
                    } catch (Throwable t) {

                        t.printStackTrace();
                    }
                }

                if (activeImage == imageViews[1]) {
                    try {
                        secondBitmap = ((BitmapDrawable) imageViews[1].getDrawable()).getBitmap();
                        refreshSecondImageColors();
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * The result is a new ARGB_8888 bitmap of the same size, so src is never modified. The
     * ColorMatrix multiplies each channel by its factor, and results are clamped to 0..255. For
     * example, redScale 0.5 turns red 200 into 100, and redScale 2 turns red 200 into 255.
     */
    private Bitmap scaleColorChannels(Bitmap src, float redScale, float greenScale, float blueScale, float aScale) {
        // Create resulting bitmap
        Bitmap bmpResult = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas(bmpResult);
        Paint paint = new Paint();
        ColorMatrix matrix = new ColorMatrix();

        matrix.setScale(redScale, greenScale, blueScale, aScale);

        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        c.drawBitmap(src, 0, 0, paint);
        return bmpResult;
    }

    /**
     * Same computation as scaleColorChannels. It is called only by refreshSecondImageColors.
     */
    private Bitmap scaleColorChannelsSecond(Bitmap src, float redScale, float greenScale, float blueScale, float aScale) {
        // Create resulting bitmap
        Bitmap bmpResult = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas(bmpResult);
        Paint paint = new Paint();
        ColorMatrix matrix = new ColorMatrix();

        matrix.setScale(redScale, greenScale, blueScale, aScale);

        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        c.drawBitmap(src, 0, 0, paint);
        return bmpResult;
    }


    /**
     * Sets the longer side to dimensionConstraint and the other side to keep the aspect ratio,
     * with the fraction truncated. Example: 4000x3000 gives ratio 1.333 and 1000x750; 3000x4000
     * gives ratio 0.75 and 750x1000. A square takes the else branch and becomes 1000x1000. Smaller
     * images are scaled up.
     */
    public Bitmap scaleToFit(Bitmap bitmapToScale, int dimensionConstraint) {
        int newWidth;
        int newHeight;
        float aspectRatio = (float) bitmapToScale.getWidth() / bitmapToScale.getHeight();
        if (aspectRatio > 1.0F) {
            newWidth = dimensionConstraint;
            newHeight = (int) (dimensionConstraint / aspectRatio);
        } else {
            newHeight = dimensionConstraint;
            newWidth = (int) (dimensionConstraint * aspectRatio);
        }
        return Bitmap.createScaledBitmap(bitmapToScale, newWidth, newHeight, true);
    }

    /**
     * The view must already be laid out. With a width or height of 0, createBitmap throws. draw
     * renders the view and all its children into the new bitmap.
     */
    private Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Every index is checked, so if ids repeated, the last match would win. With no match,
     * activeImage is left as it was.
     */
    private void selectActiveImage() {
        for (int i = 0; i < imageIds.length; i++) {
            try {
                if (ImageTouchListener.doubleTapViewId == imageIds[i]) {
                    activeImage = imageViews[i];
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    // Call this method to save final image
    @SuppressLint("SimpleDateFormat")
    private void saveImage(Bitmap bitmap) {
        // The output folder is named after app_name under the external storage root. The file name
        // is the app name followed by a timestamp built from the pattern. The mkdirs result is not
        // checked, so if the folder cannot be created, opening the stream throws, and the catch
        // shows the save-failure toast.
        String outputFolderName = getString(R.string.app_name);
        String path = Environment.getExternalStorageDirectory()
                + "/"
                + outputFolderName;
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String format = DateFormat.format("ddMMyyyyhhmmss", new Date().getTime()).toString();
        File file = new File(dir, outputFolderName + format + ".jpg");
        FileOutputStream fOut;
        try {
            fOut = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);

            fOut.flush();
            fOut.close();

            // This broadcast asks the media scanner to index the new file so it shows up in
            // gallery apps.
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri fileUri = Uri.fromFile(file);
            scanIntent.setData(fileUri);
            sendBroadcast(scanIntent);
            new ShareDialog(this, file).show();

        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Could Not Save Image", Toast.LENGTH_SHORT).show();
        }
        // The share dialog opens only for a written file; the ad dialog opens after any attempt.
        new InterstitialAdDialog(this).show();
    }

    /**
     * Each call creates a new StickerView filling stickerLayout and makes it the selected sticker
     * immediately, so adding the same image twice gives two independent stickers.
     */
    private void addStickerView(Drawable drawable) {
        final StickerView stickerView = new StickerView(this);
        stickerView.setImageResource(drawable);
        stickerView.setOperationListener(new StickerView.StickerListener() {
            @Override
            public void onDeleteTapped() {
                stickerViews.remove(stickerView);
                stickerLayout.removeView(stickerView);
            }

            @Override
            public void onSelected(StickerView stickerView) {
                // selectedSticker is non-null by the time this fires, because addStickerView
                // selects each sticker as soon as it is added.
                selectedSticker.setShowControls(false);
                selectedSticker = stickerView;
                selectedSticker.setShowControls(true);

            }

            @Override
            public void onBroughtToFront(StickerView stickerView) {
                // Only stickerViews is reordered here; the child order inside stickerLayout is
                // left as it is.
                int index = stickerViews.indexOf(stickerView);
                // A sticker that is already last needs no move.
                if (index != stickerViews.size() - 1) {
                    StickerView s = (StickerView) stickerViews.remove(index);
                    stickerViews.add(stickerViews.size(), s);

                }
            }
        });

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        stickerLayout.addView(stickerView, lp);
        stickerViews.add(stickerView);
        selectSticker(stickerView);
    }

    /**
     * The previous selection hides its controls first, so at most one sticker shows its handles at
     * a time.
     */
    private void selectSticker(StickerView stickerView) {
        if (selectedSticker != null) {
            selectedSticker.setShowControls(false);
        }
        selectedSticker = stickerView;
        stickerView.setShowControls(true);
    }

    /**
     * True means the next tap on that button opens its picker. Opening one picker sets the other
     * flag back to true, so one tap is enough to switch the strip over.
     */
    boolean stickersOpen = true;
    boolean overlaysOpen = true;

    /**
     * Lists assets/overlays in the order AssetManager returns them and builds a row of 100x100
     * thumbnails. This row replaces whatever the shared strip held before. Each tap decodes the
     * asset again rather than reusing the thumbnail bitmap.
     */
    private void showOverlayPicker() {
        overlayScroll.setVisibility(View.VISIBLE);
        AssetManager mngr = getAssets();
        String[] overlays = new String[0];
        try {
            // On failure the list stays empty, so the strip opens with no thumbnails.
            overlays = mngr.list("overlays");
        } catch (IOException e) {
            e.printStackTrace();
        }
        List<String> list = Arrays.asList(overlays);
        LinearLayout linearImageLayout = new LinearLayout(this);
        linearImageLayout.setOrientation(LinearLayout.HORIZONTAL);
        final LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(100, 100);
        for (int i = 0; i < list.size(); i++) {
            ImageView thumbView = new ImageView(this);
            thumbView.setPadding(5, 5, 5, 5);
            thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            try {
                InputStream in = getAssets().open("overlays/" + list.get(i));
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                thumbView.setImageBitmap(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The loop index is copied into a final local so each click listener remembers its own
            // position.
            final int index = i;
            final List<String> finalList = list;
            thumbView.setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    try {
                        InputStream in = getAssets().open("overlays/" + finalList.get(index));
                        Bitmap bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                        // Entry 0 acts as "no overlay": it puts the empty drawable in
                        // overlayHolder, and the bitmap decoded for it is not used.
                        if (index == 0) {
                            overlayHolder.setImageResource(R.drawable.empty);
                        } else {
                            overlayHolder.setImageBitmap(bitmap);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            linearImageLayout.addView(thumbView, layoutParam);
        }
        // The strip holds one child at a time, so the old row is removed before the new one is
        // added.
        overlayScroll.removeAllViews();
        overlayScroll.addView(linearImageLayout, layoutParam);
        overlayScroll.fullScroll(HorizontalScrollView.FOCUS_UP);
    }

    /**
     * Works like showOverlayPicker, but it reads assets/stickers, and each tap decodes a Drawable
     * and adds a new sticker. Repeated taps on one thumbnail stack copies.
     */
    private void showStickerPicker() {
        overlayScroll.setVisibility(View.VISIBLE);
        AssetManager mngr = getAssets();
        String[] stickers = new String[0];
        try {
            stickers = mngr.list("stickers");
        } catch (IOException e) {
            e.printStackTrace();
        }
        List<String> list = Arrays.asList(stickers);

        LinearLayout linearImageLayout = new LinearLayout(this);
        linearImageLayout.setOrientation(LinearLayout.HORIZONTAL);
        final LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(100, 100);
        for (int i = 0; i < list.size(); i++) {
            ImageView thumbView = new ImageView(this);
            thumbView.setPadding(5, 5, 5, 5);
            thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            try {
                InputStream in = getAssets().open("stickers/" + list.get(i));
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                thumbView.setImageBitmap(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
            final int index = i;
            final List<String> finalList = list;
            thumbView.setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    try {
                        InputStream in = getAssets().open("stickers/" + finalList.get(index));
                        Drawable d = Drawable.createFromStream(in, null);
                        in.close();
                        addStickerView(d);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            linearImageLayout.addView(thumbView, layoutParam);
        }
        overlayScroll.setVisibility(View.VISIBLE);
        overlayScroll.removeAllViews();
        overlayScroll.addView(linearImageLayout, layoutParam);
        overlayScroll.fullScroll(HorizontalScrollView.FOCUS_UP);
    }


    /**
     * Recolouring rebuilds a full bitmap, so it runs once when a bar is released rather than on
     * every progress step. Both slots are refreshed because the three bars are shared.
     */
    SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            refreshFirstImageColors();
            refreshSecondImageColors();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {

        }
    };

    /**
     * Each progress value is divided by 100 to get a channel factor: 100 leaves the channel
     * unchanged, 50 halves it, 0 removes it. The filter always starts from firstBitmap, so earlier
     * settings do not accumulate.
     */
    private void refreshFirstImageColors() {
        if (firstBitmap != null) {
            int r = redSeekBar.getProgress();
            int g = greenSeekBar.getProgress();
            int b = blueSeekBar.getProgress();
            Bitmap bitmap = scaleColorChannels(firstBitmap, r / 100f,
                    g / 100f, b / 100f, 1);
            imageViews[0].setImageBitmap(bitmap);
        }
    }

    /**
     * Same as refreshFirstImageColors, for the second slot and secondBitmap.
     */
    private void refreshSecondImageColors() {
        if (secondBitmap != null) {
            int r = redSeekBar.getProgress();
            int g = greenSeekBar.getProgress();
            int b = blueSeekBar.getProgress();
            Bitmap bitmap = scaleColorChannelsSecond(secondBitmap,
                    r / 100f, g / 100f, b / 100f, 1);
            imageViews[1].setImageBitmap(bitmap);
        }
    }

    private void showTutorialDialog() {
        new DoubleClickDialog(this).show();
    }

    private void showWelcomeDialog() {
        new SwipeClickDialog(this).show();
    }

    /**
     * Replaces the default finish with an exit dialog. Yes opens the home screen, finishes, and
     * ends the process. Rate tries the market URI and falls back to the web store page when no app
     * handles it. No only closes the dialog.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onBackPressed() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.exit_dialog, null);
        final AlertDialog dialog = new AlertDialog.Builder(this,
                AlertDialog.THEME_DEVICE_DEFAULT_DARK).create();
        dialog.setView(view);
        GridView grid = (GridView) view.findViewById(R.id.moreApps);
        TextView moreApps = (TextView) view.findViewById(R.id.pub);
        moreApps.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("https://play.google.com/store/apps/developer?id=Example Studio")));

            }
        });

        AssetManager mngr = getAssets();
        String[] promoteIcons = new String[0];
        try {
            promoteIcons = mngr.list("promoteicons");
        } catch (IOException e) {
            e.printStackTrace();
        }
        List<String> list = Arrays.asList(promoteIcons);

        // Arrays.asList is backed by the array, so sorting in place works here and puts the promo
        // icons in name order.
        Collections.sort(list);
        grid.setAdapter(new MoreAppsAdapter(this, list));

        view.findViewById(R.id.yes).setOnClickListener(
                new OnClickListener() {

                    public void onClick(View v) {
                        Intent startMain = new Intent(Intent.ACTION_MAIN);
                        startMain.addCategory(Intent.CATEGORY_HOME);
                        startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(startMain);
                        finish();
                        // System.exit ends the whole process, not just this activity.
                        System.exit(0);

                    }
                });

        view.findViewById(R.id.rate).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Uri uri = Uri.parse("market://details?id=" + getPackageName());
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        try {
                            startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                        }
                    }
                });

        view.findViewById(R.id.no).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Every toolbar button plays the pop animation and hides the selected sticker's handles before
     * the switch. Hiding the handles first keeps them out of the bitmap that save captures.
     */
    @SuppressLint("InflateParams")
    @Override
    public void onClick(View v) {
        v.startAnimation(popAnimation);
        try {
            selectedSticker.setShowControls(false);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        switch (v.getId()) {

            case R.id.frames:
                overlayScroll.setVisibility(View.GONE);
                colorPanel.setVisibility(View.GONE);
                // Frames reopens the frame dialog and shows an interstitial ad on top of it.
                frameDialog.show();
                new InterstitialAdDialog(this).show();
                break;

            case R.id.stickers:
                if (colorPanel.getVisibility() == View.VISIBLE) {
                    colorPanel.setVisibility(View.GONE);
                }
                if (stickersOpen) {
                    showStickerPicker();
                    stickersOpen = false;
                    overlaysOpen = true;
                } else {
                    // A second tap closes the strip and clears its thumbnails. The next tap then
                    // rebuilds them from assets.
                    overlayScroll.setVisibility(View.GONE);
                    overlayScroll.removeAllViews();
                    stickersOpen = true;
                }
                break;

            case R.id.overlay:
                if (colorPanel.getVisibility() == View.VISIBLE) {
                    colorPanel.setVisibility(View.GONE);
                }
                if (overlaysOpen) {
                    showOverlayPicker();
                    overlaysOpen = false;
                    stickersOpen = true;
                } else {
                    overlayScroll.setVisibility(View.GONE);
                    overlayScroll.removeAllViews();
                    overlaysOpen = true;
                }
                break;

            // The text dialog hands back a Drawable through its callback, and that Drawable
            // becomes an ordinary sticker.
            case R.id.text:
                overlayScroll.setVisibility(View.GONE);
                colorPanel.setVisibility(View.GONE);
                TextBubbleDialog dialog = new TextBubbleDialog(MainActivity.this);
                dialog.setCallback(new TextBubbleDialog.DrawableCallback() {

                    @Override
                    public void onDrawableReady(Drawable d) {
                        addStickerView(d);
                    }
                });
                dialog.show();
                overlayScroll.removeAllViews();
                break;

            // Opening the colour panel resets both flags, so the next stickers or overlay tap
            // opens its picker instead of closing a strip that is already hidden.
            case R.id.effects:
                overlayScroll.setVisibility(View.GONE);
                if (colorPanel.getVisibility() == View.GONE) {
                    colorPanel.setVisibility(View.VISIBLE);
                    overlaysOpen = true;
                    stickersOpen = true;
                } else {
                    colorPanel.setVisibility(View.GONE);
                }
                break;

            case R.id.save:
                overlayScroll.setVisibility(View.GONE);
                colorPanel.setVisibility(View.GONE);
                // outputLayout has to be laid out already. captureView needs a non-zero size.
                Bitmap bitmap = captureView(outputLayout);
                saveImage(bitmap);
                break;
        }
    }

    /**
     * The steps are ordered: orientation and content view first, then the page is inflated so
     * findViewById can see the image slots, then the dialogs, then the buttons and seek bars.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // layoutMode 1 gives landscape with page 0, 2 gives landscape with page 1, 3 gives
        // portrait with page 0, and any other value gives portrait with page 2.
        if (layoutMode == 1) {
            orientationIndex = 0;
            layoutVariant = 0;

        } else if (layoutMode == 2) {
            orientationIndex = 0;
            layoutVariant = 1;

        } else if (layoutMode == 3) {
            orientationIndex = 1;
            layoutVariant = 0;

        } else {
            orientationIndex = 1;
            layoutVariant = 2;
        }

        if (orientationIndex == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(orientationLayouts[orientationIndex]);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        popAnimation = new ScaleAnimation(0, 1, 0, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        popAnimation.setDuration(300);
        popAnimation.setInterpolator(new OvershootInterpolator());

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewFlipper viewSwitcher = (ViewFlipper) findViewById(R.id.vf);
        // The image view ids live in the page layout, so it must be inflated into the flipper
        // before the lookup loop below.
        viewSwitcher.addView(inflater.inflate(
                pageLayouts[layoutVariant], null));
        // If the chosen page lacks one of the ids, findViewById returns null, and
        // setOnTouchListener throws. The catch ends the loop and leaves that slot null.
        try {
            for (int i = 0; i < imageIds.length; i++) {
                imageViews[i] = (ImageView) findViewById(imageIds[i]);
                imageViews[i].setOnTouchListener(new ImageTouchListener(this));
            }

        } catch (Throwable t) {
            t.printStackTrace();

        }
        overlayScroll = (HorizontalScrollView) findViewById(R.id.hcv);
        frameHolder = (ImageView) findViewById(R.id.frameHolder);
        outputLayout = (RelativeLayout) findViewById(R.id.output);

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        AdView adView = (AdView) findViewById(R.id.adView);
        adView.loadAd(adRequest);
        AssetManager mngr = getAssets();
        String[] frames = new String[0];

        try {
            frames = mngr.list("frames");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The index passed to onFrameSelected is used against this list, so it follows the asset
        // list's order.
        frameNames = Arrays.asList(frames);
        showTutorialDialog();

        frameDialog = new FrameSelectionDialog(this);
        frameDialog.show();
        frameDialog.setListener(new FrameSelectionDialog.OnFrameSelectedListener() {
            @Override
            public void onFrameSelected(int index) {
                try {
                    InputStream in = getAssets().open("frames/" + frameNames.get(index));
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    frameHolder.setImageBitmap(bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        showWelcomeDialog();

        overlayHolder = (ImageView) findViewById(R.id.overlay_holder);

        stickerLayout = (RelativeLayout) findViewById(R.id.stickerLayout);

        // This list must exist before any sticker is added, because addStickerView and the delete
        // callback both use it.
        stickerViews = new ArrayList<View>();

        for (int i = 0; i < buttonIds.length; i++) {
            buttons[i] = (LinearLayout) findViewById(buttonIds[i]);
            buttons[i].setOnClickListener(this);
        }

        // Waits 100 ms so frameHolder has been measured, then gives outputLayout the frame's
        // measured size, so a saved capture has the frame's dimensions. The
        // RelativeLayout.LayoutParams copy constructor used here was added in API 19, which is why
        // the KitKat check is there.
        new Handler().postDelayed(new Runnable() {
            @SuppressLint("NewApi")
            @SuppressWarnings("deprecation")
            @Override
            public void run() {
                RelativeLayout.LayoutParams lP = (RelativeLayout.LayoutParams) frameHolder.getLayoutParams();
                lP.height = frameHolder.getMeasuredHeight();
                lP.width = frameHolder.getMeasuredWidth();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    outputLayout.setLayoutParams(new RelativeLayout.LayoutParams(lP));
                }
            }
        }, 100);


        redSeekBar = (SeekBar) findViewById(R.id.scalebarred);
        greenSeekBar = (SeekBar) findViewById(R.id.scalebargreen);
        blueSeekBar = (SeekBar) findViewById(R.id.scalebarblue);
        colorPanel = (LinearLayout) findViewById(R.id.colorEffect);
        redSeekBar.setOnSeekBarChangeListener(seekListener);
        greenSeekBar.setOnSeekBarChangeListener(seekListener);
        blueSeekBar.setOnSeekBarChangeListener(seekListener);
        // Starting at 100 makes every factor 1.0. Setting progress from code does not call
        // onStopTrackingTouch, so no refresh runs here.
        redSeekBar.setProgress(100);
        greenSeekBar.setProgress(100);
        blueSeekBar.setProgress(100);

        // Reset sets all bars back to 100 and refreshes both slots directly, because setProgress
        // alone would not trigger seekListener's refresh.
        findViewById(R.id.reset).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                redSeekBar.setProgress(100);
                greenSeekBar.setProgress(100);
                blueSeekBar.setProgress(100);

                refreshFirstImageColors();
                refreshSecondImageColors();

            }
        });
    }
}
