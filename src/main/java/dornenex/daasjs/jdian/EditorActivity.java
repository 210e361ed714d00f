/*
 * Runs a square photo editor that places the photo picked by the previous screen inside a frame
 * and lets the user add foreground and background overlays and stickers. setUpViews builds lists
 * from image files under StartupDialogs.tempFile, then loadSourceImage decodes the photo in the
 * background and hands off to applyFrame. applyFrame loads the frame and mask for selectedFrame,
 * positions the mask view and fills the background view. The two seek bars rebuild overlay
 * composites from the overlay chosen in each list, whose index lives in that RecyclerView's tag.
 * The done button captures editorFrame to a JPEG and opens PreviewScreenActivity.
 */
package dornenex.daasjs.jdian;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.facebook.ads.InterstitialAd;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeSet;

import dornenex.daasjs.jdian.custom_view.CustomPanZoomViewPipCamera;
import dornenex.daasjs.jdian.data.PointPresets;
import dornenex.daasjs.jdian.image.ImageUtils;
import dornenex.daasjs.jdian.pip_sticker.DeleteStickerAction;
import dornenex.daasjs.jdian.pip_sticker.DrawableSticker;
import dornenex.daasjs.jdian.pip_sticker.ImageSticker;
import dornenex.daasjs.jdian.pip_sticker.RotateStickerAction;
import dornenex.daasjs.jdian.pip_sticker.Sticker;
import dornenex.daasjs.jdian.pip_sticker.StickerIcon;
import dornenex.daasjs.jdian.pip_sticker.StickerViewPip;
import dornenex.daasjs.jdian.startup.StartupDialogs;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * One onClick serves the back, done and four tab buttons; setUpViews registers the activity as
 * their listener.
 */
public class EditorActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Created and loaded in onCreate, shown after a save only if it has finished loading, and
     * released in onDestroy.
     */
    private InterstitialAd interstitialAd;
    /**
     * Set to this at the start of setUpViews; adapters, dialogs, listeners and async tasks all
     * read it, so it must be set before any of them run.
     */
    private Context context;
    ImageView backButton;
    ImageView doneButton;

    ImageView frameButton;
    ImageView foregroundButton;
    ImageView backgroundButton;
    ImageView stickerButton;

    FrameLayout editorFrame;
    /**
     * Holds frameBitmap drawn above the mask view, and receives the touch listener that clears
     * sticker selection.
     */
    ImageView mobyImageView;
    /**
     * Shows either backgroundComposite or the result of the chained call in applyFrame on
     * previewBitmap.
     */
    private ImageView backgroundImageView;
    /**
     * The decoded photo, converted to a mutable ARGB_8888 copy in loadSourceImage; it stays null
     * until that background decode succeeds and is the base of every foreground composite.
     */
    Bitmap sourceBitmap;

    LinearLayout frameOptionsLayout;
    RecyclerView frameRecyclerView;
    LinearLayout foregroundOptionsLayout;
    LinearLayout foregroundOpacityLayout;
    SeekBar foregroundOpacitySeekBar;
    RecyclerView foregroundRecyclerView;
    LinearLayout backgroundOptionsLayout;
    LinearLayout backgroundOpacityLayout;
    SeekBar backgroundOpacitySeekBar;
    RecyclerView backgroundRecyclerView;
    LinearLayout stickerOptionsLayout;
    RecyclerView stickerRecyclerView;

    StickerViewPip stickerView;


    DisplayMetrics displayMetrics;
    /**
     * After setUpViews both hold the screen width, because the editing area is square.
     */
    int canvasHeight, canvasWidth;
    /**
     * The pimg.png of the selected frame folder, scaled to outputWidth by outputHeight.
     */
    Bitmap frameBitmap;
    /**
     * sourceBitmap scaled by ImageUtils.scaleToCover to the output square; applyFrame derives both
     * blurredBitmap and the default background from it.
     */
    Bitmap previewBitmap;
    /**
     * Set in applyFrame from previewBitmap; the background seek bar draws it, stretched to the
     * canvas, beneath the chosen overlay.
     */
    Bitmap blurredBitmap;
    /**
     * The ptrns.png of the selected frame, scaled from the 710-pixel reference square; its scaled
     * size becomes the mask view's size.
     */
    Bitmap maskBitmap;
    private CustomPanZoomViewPipCamera maskView;
    Uri imageUri;
    /**
     * Index shared by framePaths, the campipN frame folders and PointPresets.points; it starts
     * from the "selectedFrame" intent extra and defaults to 0.
     */
    int selectedFrame = 0;
    private ArrayList<String> framePaths;
    private ArrayList<String> foregroundPaths;
    private ArrayList<String> backgroundPaths;
    private ArrayList<String> stickerPaths;
    /**
     * Frame assets and preset points are measured against a 710 by 710 square and scaled by
     * outputWidth / 710; for example, a 300-pixel-wide mask on a 1080-pixel screen becomes 1080 *
     * 300 / 710 = 456 pixels after integer division.
     */
    private int maskBaseWidth = 710;
    private int maskBaseHeight = 710;
    /**
     * Both equal canvasWidth, so saved and displayed sizes match the square editor frame.
     */
    int outputWidth;
    int outputHeight;
    /**
     * Passed to the chained call in applyFrame's onPostExecute when no background composite exists
     * yet.
     */
    int blurRadius = 8;

    /**
     * Rebuilt on every applyFrame from the new mask size and preset offset.
     */
    FrameLayout.LayoutParams maskLayoutParams;
    /**
     * Stays null until the background seek bar composes one; once set, applyFrame shows it instead
     * of making a fresh default background.
     */
    private Bitmap backgroundComposite = null;
    /**
     * Stays null until the foreground seek bar composes one; once set, applyFrame puts it in the
     * mask view instead of the plain sourceBitmap.
     */
    private Bitmap foregroundComposite = null;
    FrameAdapter frameAdapter;

    /**
     * Built once in setUpStickers and reapplied to stickerView each time a sticker is added.
     */
    StickerIcon closeIcon;
    StickerIcon rotateIcon;

    /**
     * Resets all four tab buttons to their unpressed images and hides all four option panels, then
     * shows and presses the one whose id matches v. A view that matches none leaves every panel
     * hidden.
     */
    private void selectTab(View v) {
        frameButton.setBackgroundResource(R.drawable.img_frame_unpres_pip);
        foregroundButton.setBackgroundResource(R.drawable.img_foreground_unpress_pip);
        backgroundButton.setBackgroundResource(R.drawable.img_bg_unpress_pip);
        stickerButton.setBackgroundResource(R.drawable.img_sticker_unpress_pip);

        frameOptionsLayout.setVisibility(View.GONE);
        foregroundOptionsLayout.setVisibility(View.GONE);
        backgroundOptionsLayout.setVisibility(View.GONE);
        stickerOptionsLayout.setVisibility(View.GONE);

        if (v.getId() == frameButton.getId()) {
            frameOptionsLayout.setVisibility(View.VISIBLE);
            frameButton.setBackgroundResource(R.drawable.img_frame_press_pip);
        } else if (v.getId() == foregroundButton.getId()) {
            foregroundOptionsLayout.setVisibility(View.VISIBLE);
            foregroundButton.setBackgroundResource(R.drawable.img_foreground_press_pip);
        } else if (v.getId() == backgroundButton.getId()) {
            backgroundOptionsLayout.setVisibility(View.VISIBLE);
            backgroundButton.setBackgroundResource(R.drawable.img_bg_press_pip);
        } else if (v.getId() == stickerButton.getId()) {
            stickerOptionsLayout.setVisibility(View.VISIBLE);
            stickerButton.setBackgroundResource(R.drawable.img_sticker_press_pip);
        }
    }

    /**
     * Called once from onCreate after setContentView, because every findViewById here needs the
     * inflated layout.
     */
    private void setUpViews() {
        // Must come first; setUpStickers and the adapters read context.
        context = this;
        // Sets the default font and font attribute that the wrapper from attachBaseContext applies
        // to views inflated afterwards.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_poppins_medium))
                .setFontAttrId(R.attr.fontPath)
                .build());

        backButton = findViewById(R.id.imgBackPip);
        doneButton = findViewById(R.id.imgDonePip);
        editorFrame = findViewById(R.id.flEditorPip);

        frameButton = findViewById(R.id.imgFramePip);
        foregroundButton = findViewById(R.id.imgForegroundPip);
        backgroundButton = findViewById(R.id.imgBackgroundPip);
        stickerButton = findViewById(R.id.imgStickerPip);

        frameOptionsLayout = findViewById(R.id.llPipFramePip);
        frameRecyclerView = findViewById(R.id.rvPipFramePip);


        foregroundOptionsLayout = findViewById(R.id.llForegroundPip);
        foregroundOpacityLayout = findViewById(R.id.llForegroundOpacityPip);
        foregroundOpacitySeekBar = findViewById(R.id.sbForegroundOpacityPip);
        // Only the foreground seek bar has its track and thumb tinted black; the background seek
        // bar keeps its default look.
        foregroundOpacitySeekBar.getProgressDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
        foregroundOpacitySeekBar.getThumb().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
        foregroundRecyclerView = findViewById(R.id.rvForegroundPip);


        backgroundOptionsLayout = findViewById(R.id.llBackgroundPip);
        backgroundOpacityLayout = findViewById(R.id.llBackgroundOpacityPip);
        backgroundOpacitySeekBar = findViewById(R.id.sbBackgroundOpacityPip);
        backgroundRecyclerView = findViewById(R.id.rvBackgroundPip);

        stickerOptionsLayout = findViewById(R.id.llStickerPip);
        stickerRecyclerView = findViewById(R.id.rvStickerPip);

        stickerView = findViewById(R.id.stickerViewPip);
        mobyImageView = findViewById(R.id.ivMobyImagePip);
        backgroundImageView = findViewById(R.id.ivBackImagePip);
        maskView = findViewById(R.id.ivMaskImagePip);

        // Each seek bar gets its own listener instance, but the two instances share one body that
        // branches on which seek bar fired.
        foregroundOpacitySeekBar.setOnSeekBarChangeListener(createSeekBarListener());
        backgroundOpacitySeekBar.setOnSeekBarChangeListener(createSeekBarListener());


        backButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        frameButton.setOnClickListener(this);
        foregroundButton.setOnClickListener(this);
        backgroundButton.setOnClickListener(this);
        stickerButton.setOnClickListener(this);

        displayMetrics = new DisplayMetrics();
        // Only the width is kept, because canvasHeight is overwritten with the width just below.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        canvasHeight = displayMetrics.heightPixels;
        canvasWidth = displayMetrics.widthPixels;
        // The editing area is a square as wide as the screen
        canvasHeight = canvasWidth;

        // Reassigned to the same 710 reference as the field initializers, before anything scales
        // by them.
        maskBaseWidth = 710;
        maskBaseHeight = 710;
        outputWidth = canvasWidth;
        outputHeight = canvasHeight;

        // A width-by-width LinearLayout.LayoutParams makes the editor frame square, which assumes
        // its parent is a LinearLayout.
        editorFrame.setLayoutParams(new LinearLayout.LayoutParams(outputWidth, outputWidth));

        // Order matters: loadFrames reads selectedFrame from the intent before loadSourceImage's
        // task completes and calls applyFrame, which uses that index.
        setUpStickers();
        loadFrames();
        loadForegrounds();
        loadBackgrounds();
        loadStickers();
        loadSourceImage();
    }


    /**
     * Builds the listener for both opacity seek bars. Each change decodes the selected overlay
     * file again and redraws a whole new composite, so dragging creates a fresh bitmap for every
     * progress step.
     */
    private SeekBar.OnSeekBarChangeListener createSeekBarListener() {
        return new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Foreground branch: the overlay at the index stored in foregroundRecyclerView's
                // tag is scaled to sourceBitmap's size. It is then drawn over a copy of
                // sourceBitmap with alpha equal to progress; for example, progress 40 gives alpha
                // 40 of 255, about 16 percent opacity.
                if (seekBar == foregroundOpacitySeekBar) {
                    try {
                        Bitmap fg = ImageUtils.decodeSampledBitmap(new File(
                                        foregroundPaths.get(Integer.parseInt(foregroundRecyclerView.getTag().toString()))),
                                canvasWidth,
                                canvasHeight);
                        fg = Bitmap.createScaledBitmap(fg, sourceBitmap.getWidth(), sourceBitmap.getHeight(), false);
                        // The new bitmap takes sourceBitmap's size and config, so the composite
                        // matches the photo shown in the mask view.
                        Bitmap masterBitmap = Bitmap.createBitmap(
                                sourceBitmap.getWidth(),
                                sourceBitmap.getHeight(),
                                sourceBitmap.getConfig());

                        Canvas mCanvas = new Canvas(masterBitmap);
                        mCanvas.drawBitmap(sourceBitmap, new Matrix(), null);

                        Paint paint = new Paint();
                        paint.setAlpha(progress);
                        mCanvas.drawBitmap(fg, new Matrix(), paint);

                        foregroundComposite = masterBitmap;
                        // The composite goes to maskView.setBitmap, while applyFrame later passes
                        // the same field to setImageBitmap.
                        maskView.setBitmap(foregroundComposite);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Ends after the foreground branch so the background check is not reached.
                    return;
                }

                // Background branch: unlike the foreground branch, it works at canvas size;
                // blurredBitmap is stretched to the canvas and the chosen overlay is drawn over it
                // with the seek bar's alpha.
                if (seekBar == backgroundOpacitySeekBar) {
                    try {
                        Bitmap bg = ImageUtils.decodeSampledBitmap(new File(
                                        backgroundPaths.get(Integer.parseInt(backgroundRecyclerView.getTag().toString()))),
                                canvasWidth,
                                canvasHeight);
                        bg = Bitmap.createScaledBitmap(bg, canvasWidth, canvasHeight, false);
                        // Takes blurredBitmap's config, so this throws and is caught if applyFrame
                        // has not yet produced blurredBitmap.
                        Bitmap finalBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, blurredBitmap.getConfig());
                        Canvas mCanvas = new Canvas(finalBitmap);
                        mCanvas.drawBitmap(Bitmap.createScaledBitmap(blurredBitmap, canvasWidth, canvasHeight, false), new Matrix(), null);
                        Paint paint = new Paint();
                        paint.setAlpha(backgroundOpacitySeekBar.getProgress());
                        mCanvas.drawBitmap(bg, new Matrix(), paint);

                        // Stored so that later applyFrame runs, after a frame change, keep showing
                        // this background instead of the default one.
                        backgroundComposite = finalBitmap;
                        backgroundImageView.setImageBitmap(backgroundComposite);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return;
                }
            }

            // Only progress changes matter; touch start and stop need no work.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
    }

    /**
     * Prepares stickerView so stickers can be moved and are constrained, builds the delete and
     * rotate corner icons, and attaches the sticker and frame-touch listeners.
     */
    private void setUpStickers() {
        stickerView.setLocked(false);
        stickerView.setConstrained(true);

        // The density is read through StartupDialogs rather than from displayMetrics, and it sizes
        // both icons the same way.
        float density = StartupDialogs.getDensity(context);
        // The cast requires ic_sticker_close_pip to be a bitmap drawable; a vector or other
        // drawable type would throw here.
        Bitmap bitmap = ((BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.ic_sticker_close_pip)).getBitmap();
        // The icons are 28 dp: at density 2.75 they come out 77 pixels.
        int bitmapSize = (int) (28 * density);
        // Filtering is on so the icon stays smooth when resized to the density-scaled size.
        bitmap = Bitmap.createScaledBitmap(bitmap, bitmapSize, bitmapSize, true);
        Drawable closeIconDrawable = new BitmapDrawable(getResources(), bitmap);
        // The close icon carries DeleteStickerAction and the rotate icon below carries
        // RotateStickerAction; the second constructor argument differs between them (0 and 3).
        closeIcon = new StickerIcon(closeIconDrawable, 0);
        closeIcon.setIconEvent(new DeleteStickerAction());

        bitmap = ((BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.ic_sticker_rotate_pip)).getBitmap();
        bitmap = Bitmap.createScaledBitmap(bitmap, bitmapSize, bitmapSize, true);
        Drawable rotateIconDrawable = new BitmapDrawable(getResources(), bitmap);
        rotateIcon = new StickerIcon(rotateIconDrawable, 3);
        rotateIcon.setIconEvent(new RotateStickerAction());

        stickerView.setStickerListener(createStickerListener());
        stickerView.setIcons(Arrays.asList(closeIcon, rotateIcon));
        // Touches on the frame image clear sticker selection; see createTouchListener.
        mobyImageView.setOnTouchListener(createTouchListener());
    }

    /**
     * Collects frame thumbnail paths, restores the selected frame from the intent and shows the
     * list scrolled to it. A missing folder leaves an empty list.
     */
    private void loadFrames() {
        framePaths = new ArrayList<>();
        final String path = StartupDialogs.tempFile + "/myappframepipthumb";
        File file = new File(path);
        if (file.exists()) {
            // Sorted, so that position N is the thumbnail of frame N (File.list gives no order).
            for (String fileNames : new TreeSet<String>(Arrays.asList(file.list()))) {
                File f = new File(file.getPath() + "/" + fileNames);
                // The suffix test has no dot and is case-sensitive, so "photo.JPG" is skipped
                // while any name ending in "jpg" or "png" is kept.
                if (f.getName().endsWith("jpg") || f.getName().endsWith("png")) {
                    framePaths.add(f.getPath());
                }
            }
        }
        frameRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Read before the adapter exists, so the first bind already highlights the right item.
        selectedFrame = getIntent().getIntExtra("selectedFrame", 0);
        frameAdapter = new FrameAdapter();
        frameRecyclerView.setAdapter(frameAdapter);
        frameRecyclerView.scrollToPosition(selectedFrame);
    }

    /**
     * Lists foreground overlay files. They are not sorted; only consistency with foregroundPaths
     * matters, because the list's tag stores an index into this same list.
     */
    private void loadForegrounds() {
        foregroundPaths = new ArrayList<>();
        final String path = StartupDialogs.tempFile + "/foreground_overlay";
        File file = new File(path);
        if (file.exists()) {
            for (String fileNames : file.list()) {
                File f = new File(file.getPath() + "/" + fileNames);
                if (f.getName().endsWith("jpg") || f.getName().endsWith("png")) {
                    foregroundPaths.add(f.getPath());
                }
            }
        }
        // The adapter's bind reads foregroundRecyclerView's tag, so that tag must hold a value
        // before items are bound.
        foregroundRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        foregroundRecyclerView.setAdapter(new ForegroundAdapter());
    }

    /**
     * Lists background overlay files the same way as loadForegrounds; the chosen index is kept in
     * backgroundRecyclerView's tag.
     */
    private void loadBackgrounds() {
        backgroundPaths = new ArrayList<>();
        final String path = StartupDialogs.tempFile + "/bg_overlay";
        File file = new File(path);
        if (file.exists()) {
            for (String fileNames : file.list()) {
                File f = new File(file.getPath() + "/" + fileNames);
                if (f.getName().endsWith("jpg") || f.getName().endsWith("png")) {
                    backgroundPaths.add(f.getPath());
                }
            }
        }
        backgroundRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        backgroundRecyclerView.setAdapter(new BackgroundAdapter());
    }

    /**
     * Lists sticker image files; a missing folder gives an empty sticker list.
     */
    private void loadStickers() {
        stickerPaths = new ArrayList<>();
        final String path = StartupDialogs.tempFile + "/sticker";
        File file = new File(path);
        if (file.exists()) {
            for (String fileNames : file.list()) {
                File f = new File(file.getPath() + "/" + fileNames);
                if (f.getName().endsWith("jpg") || f.getName().endsWith("png")) {
                    stickerPaths.add(f.getPath());
                }
            }
        }
        stickerRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        stickerRecyclerView.setAdapter(new StickerAdapter());
    }

    @SuppressLint("StaticFieldLeak")
    private void loadSourceImage() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Runs on the UI thread, before doInBackground reads imageUri.
                imageUri = Uri.parse(getIntent().getStringExtra("imagePath"));
            }

            @Override
            protected Void doInBackground(Void... params) {
                if (imageUri != null) {
                    // Only the Uri's path is used as a file path, so the extra must name a local
                    // file.
                    String destPath = imageUri.getPath();
                    try {
                        // Height and width are passed in this order, which makes no difference
                        // here because the output is square.
                        sourceBitmap = ImageUtils.decodeSampledBitmap(new File(destPath), outputHeight, outputWidth);
                        sourceBitmap = ImageUtils.fixOrientation(getApplicationContext(), imageUri, sourceBitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                if (sourceBitmap != null) {
                    // A mutable ARGB_8888 copy, so the foreground listener's createBitmap with
                    // sourceBitmap.getConfig() produces an ARGB_8888 composite.
                    sourceBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    previewBitmap = ImageUtils.scaleToCover(sourceBitmap, outputHeight, outputWidth);
                    // applyFrame needs previewBitmap, so it starts only here, after the source is
                    // ready.
                    applyFrame();
                }
            }
        }.execute();
    }

    @SuppressLint("StaticFieldLeak")
    private void applyFrame() {
        new AsyncTask<Void, Void, Void>() {
            PointPresets presets;

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // Frame images live in campip<index> folders, so the frame at list position 3
                    // loads campip3/pimg.png. A missing file makes decodeFile return null and the
                    // scale below throw, which leads to cancel.
                    frameBitmap = BitmapFactory.decodeFile(StartupDialogs.tempFile + "/myappcampip/campip" + selectedFrame + "/pimg.png");
                    frameBitmap = Bitmap.createScaledBitmap(frameBitmap, outputWidth, outputHeight, false);
                    presets = new PointPresets();

                    maskBitmap = BitmapFactory.decodeFile(StartupDialogs.tempFile + "/myappcampip/campip" + selectedFrame + "/ptrns.png");
                    // Scales the mask by the same factor as the output square against the 710
                    // reference, keeping its proportions relative to the frame.
                    maskBitmap = Bitmap.createScaledBitmap(maskBitmap,
                            outputWidth * maskBitmap.getWidth() / maskBaseWidth,
                            outputHeight * maskBitmap.getHeight() / maskBaseHeight,
                            false);
                    maskView.setMask(maskBitmap);
                    // blurredBitmap is produced from previewBitmap here, off the UI thread, and
                    // later used by the background seek bar.
                    blurredBitmap = com.b.a.a_2.a(context).a(previewBitmap);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // A frame or mask that fails to load skips onPostExecute, so the screen keeps
                    // what it shows.
                    cancel(false);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // A background the user already composed is kept across frame changes; otherwise a
                // new one is produced from previewBitmap into backgroundImageView.
                if (backgroundComposite == null) {
                    com.b.a.a_2.a(context).a(300.0F).a(blurRadius).a(previewBitmap, backgroundImageView);
                } else {
                    backgroundImageView.setImageBitmap(backgroundComposite);
                }
                // The mask view takes the scaled mask's exact pixel size.
                maskLayoutParams = new FrameLayout.LayoutParams(maskBitmap.getWidth(), maskBitmap.getHeight());
                // Preset points are in 710-square units; for example, a point x of 100 on a
                // 1080-pixel screen becomes a left margin of 1080 * 100 / 710 = 152.
                maskLayoutParams.leftMargin = outputWidth * PointPresets.points.get(selectedFrame).x / maskBaseWidth;
                maskLayoutParams.topMargin = outputHeight * PointPresets.points.get(selectedFrame).y / maskBaseHeight;
                maskView.setLayoutParams(maskLayoutParams);
                // Shows the foreground composite if the user made one, otherwise the plain photo.
                maskView.setImageBitmap(foregroundComposite == null ? sourceBitmap : foregroundComposite);
                maskView.invalidate();
                // The frame image is set last, so it appears in the same UI pass as the new mask
                // position.
                mobyImageView.setImageBitmap(frameBitmap);
            }
        }.execute();
    }

    /**
     * Only clicks and additions matter; drag, zoom, flip, delete and touch-down events are
     * ignored.
     */
    private StickerViewPip.StickerListener createStickerListener() {
        return new StickerViewPip.StickerListener() {
            @Override
            public void onStickerClicked(Sticker sticker) {
                // A click on an ImageSticker calls replace with that same sticker and redraws;
                // clicks on other sticker types do nothing.
                if (sticker instanceof ImageSticker) {
                    stickerView.replace(sticker);
                    stickerView.invalidate();
                }
            }

            @Override
            public void onStickerDeleted(Sticker sticker) {
            }

            @Override
            public void onStickerDragFinished(Sticker sticker) {
            }

            @Override
            public void onStickerTouchedDown(Sticker sticker) {
            }

            @Override
            public void onStickerAdded(Sticker sticker) {
                // Clearing then setting again gives every newly added sticker the same close and
                // rotate icons.
                stickerView.clearIcons();
                stickerView.setIcons(Arrays.asList(closeIcon, rotateIcon));
            }

            @Override
            public void onStickerZoomFinished(Sticker sticker) {
            }

            @Override
            public void onStickerFlipped(Sticker sticker) {
            }
        };
    }

    /**
     * Handles touches on the frame image. On press it clears sticker selection, hides any soft
     * keyboard tied to the focused view and unlocks the sticker view.
     */
    private View.OnTouchListener createTouchListener() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    stickerView.clearSelection();
                    View view = ((Activity) context).getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    stickerView.setLocked(false);
                }
                // Returns false so the event is not consumed and other handlers still receive it.
                return false;
            }
        };
    }

    @SuppressLint("StaticFieldLeak")
    private void saveImage() {
        new AsyncTask<Void, Void, File>() {
            ProgressDialog progressDialog;
            Bitmap bitmap;

            @Override
            protected void onPreExecute() {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("Please wait");
                progressDialog.setCancelable(false);
                progressDialog.show();
                // The capture runs in onPreExecute, on the UI thread, because it draws the view
                // hierarchy; only the file writing moves to the background.
                bitmap = captureEditorBitmap();
            }

            @Override
            protected File doInBackground(Void... params) {
                File createdFile;
                // The folder is named after the app and placed in the external storage root; mkdir
                // creates only that last folder level.
                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getString(R.string.app_name));
                if (!file.exists()) {
                    file.mkdir();
                }
                // The millisecond timestamp gives each save its own name, such as
                // PIP-1712345678901.jpeg.
                String fileName = "PIP-" + System.currentTimeMillis() + ".jpeg";
                final File f = new File(file, fileName);
                try {
                    createdFile = f;
                    f.createNewFile();
                    FileOutputStream fos = new FileOutputStream(f);
                    // JPEG quality 50 trades image quality for file size.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
                    fos.flush();
                    fos.close();
                    // Asks the media scanner to index the new file so that gallery apps can find
                    // it; the null callback means completion is not awaited.
                    MediaScannerConnection.scanFile(context, new String[]{f.getAbsolutePath()},
                            new String[]{"image/jpeg"}, null);
                } catch (IOException e) {
                    // An IOException returns null, which makes onPostExecute show "Try again"
                    // instead of opening the preview.
                    e.printStackTrace();
                    createdFile = null;
                }
                return createdFile;
            }

            @Override
            protected void onPostExecute(File result) {
                // The dialog is dismissed on both success and failure.
                progressDialog.dismiss();
                if (result != null) {
                    Intent imagePreviewIntent = new Intent(context, PreviewScreenActivity.class);
                    imagePreviewIntent.putExtra("imagePath", result.getPath());
                    // isMyWork false is sent with the saved path to PreviewScreenActivity.
                    imagePreviewIntent.putExtra("isMyWork", false);
                    startActivity(imagePreviewIntent);
                    finish();
                    // The ad is shown only if it has finished loading; otherwise the preview opens
                    // without one.
                    if (interstitialAd.isAdLoaded()) {
                        interstitialAd.show();
                    }
                    ((Activity) PipCameraActivity.activityContext).finish();
                } else {
                    Toast.makeText(context, "Try again", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Renders editorFrame, with its frame, mask, background and stickers, into a bitmap of the
     * same size. Sticker borders are hidden first so selection outlines are left out of the saved
     * image.
     */
    public Bitmap captureEditorBitmap() {
        stickerView.hideBorders();
        editorFrame.postInvalidate();
        editorFrame.setDrawingCacheEnabled(true);
        // buildDrawingCache draws the view at once, so the hidden-borders state applies even
        // before the scheduled postInvalidate runs.
        editorFrame.buildDrawingCache();
        Bitmap bm = Bitmap.createBitmap(editorFrame.getDrawingCache());
        // The cache is released only after createBitmap has read it.
        editorFrame.destroyDrawingCache();
        return bm;
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so the Calligraphy font settings from setUpViews apply to this
        // activity's inflated views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));

    }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("Do you want to exit the editing screen without saving image?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startActivity(new Intent(context, PipCameraActivity.class));
                finish();
            }
        });
        builder.setNegativeButton("No", null);
        builder.show();
    }

    /**
     * The back button goes through the same confirmation as the system back key, done starts
     * saving, and any other registered view is treated as a tab.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == backButton.getId()) {
            onBackPressed();
        } else if (v.getId() == doneButton.getId()) {
            saveImage();
        } else {
            selectTab(v);
        }
    }

    /**
     * The ad is requested first so it has the whole editing session to load before a save shows
     * it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);
        interstitialAd = new InterstitialAd(EditorActivity.this, getString(R.string.fb_interstitial));
        interstitialAd.loadAd();
        setUpViews();
    }

    @Override
    protected void onDestroy() {
        // Checked for null because the ad object is created only in onCreate.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }

    /**
     * Lists frame thumbnails and marks the one at selectedFrame; tapping another changes the frame
     * and rebinds the list so the highlight moves.
     */
    private class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameHolder> {
        /**
         * Options for each thumbnail: the view is cleared before loading, the launcher icon is
         * shown for a missing or failing file, images are cached in memory and on disk, and
         * decoding uses power-of-two sampling in RGB_565.
         */
        DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(true)
                .showImageForEmptyUri(R.mipmap.ic_launcher).cacheInMemory(true)
                .showImageOnFail(R.mipmap.ic_launcher).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .delayBeforeLoading(0).displayer(new SimpleBitmapDisplayer())
                .build();
        ImageLoader imageLoader;

        /**
         * Configures the shared ImageLoader singleton with a weak-reference memory cache and
         * fade-in defaults. The other three adapters run the same setup, and displayOptions above
         * overrides these defaults on each call.
         */
        FrameAdapter() {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .displayer(new FadeInBitmapDisplayer(400))
                    .build();
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                    .memoryCache(new WeakMemoryCache())
                    .defaultDisplayImageOptions(options)
                    .build();
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(config);

        }

        @Override
        public FrameHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_frame, null);
            return new FrameHolder(view);
        }

        @Override
        public void onBindViewHolder(FrameHolder holder, final int position) {
            // Thumbnails are 90 dp square, for example 247 pixels at density 2.75.
            holder.thumbnail.getLayoutParams().width = (int) (StartupDialogs.getDensity(context) * 90);
            holder.thumbnail.getLayoutParams().height = (int) (StartupDialogs.getDensity(context) * 90);
            imageLoader.displayImage(Uri.parse("file://" + framePaths.get(position)).toString(),
                    holder.thumbnail, displayOptions);
            // The selected frame gets a black border card and the others get color_5.
            if (selectedFrame == position) {
                holder.borderCard.setCardBackgroundColor(context.getResources().getColor(R.color.black));
            } else {
                holder.borderCard.setCardBackgroundColor(context.getResources().getColor(R.color.color_5));
            }
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the frame already shown does nothing, which avoids reloading it.
                    if (selectedFrame == position) {
                        return;
                    }
                    selectedFrame = position;
                    // selectedFrame is set before applyFrame because the task reads it when it
                    // runs.
                    applyFrame();
                    // Rebinding all items moves the black border to the new selection.
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return framePaths.size();
        }

        /**
         * Holds the views of one item_frame row; StickerAdapter reuses the same layout and ids.
         */
        private class FrameHolder extends RecyclerView.ViewHolder {
            LinearLayout itemLayout;
            ImageView thumbnail;
            android.support.v7.widget.CardView borderCard;

            FrameHolder(View view) {
                super(view);
                itemLayout = view.findViewById(R.id.llMainPp);
                thumbnail = view.findViewById(R.id.ivPiptinyPp);
                borderCard = view.findViewById(R.id.cvPipFrameBorderPp);
            }
        }
    }


    /**
     * Lists foreground overlays. The chosen index is kept as the tag of foregroundRecyclerView,
     * compared as text with each position, for example tag 2 against "" + 2.
     */
    private class ForegroundAdapter extends RecyclerView.Adapter<ForegroundAdapter.ForegroundHolder> {
        DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(true)
                .showImageForEmptyUri(R.mipmap.ic_launcher).cacheInMemory(true)
                .showImageOnFail(R.mipmap.ic_launcher).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .delayBeforeLoading(0).displayer(new SimpleBitmapDisplayer())
                .build();
        ImageLoader imageLoader;

        ForegroundAdapter() {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .displayer(new FadeInBitmapDisplayer(400))
                    .build();
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                    .memoryCache(new WeakMemoryCache())
                    .defaultDisplayImageOptions(options)
                    .build();
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(config);

        }

        @Override
        public ForegroundHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_overlay, null);
            return new ForegroundHolder(view);
        }

        @Override
        public void onBindViewHolder(ForegroundHolder holder, final int position) {
            // Loads the thumbnail as a file URI through the shared loader.
            imageLoader.displayImage(Uri.parse("file://" + foregroundPaths.get(position)).toString(),
                    holder.thumbnail, displayOptions);
            // Radius 0 makes both border cards square.
            holder.borderCard.setRadius(0);
            holder.innerBorderCard.setRadius(0);
            if (foregroundRecyclerView.getTag().toString().equals("" + position)) {
                // Binding the selected item reveals the opacity slider row; this code only ever
                // sets it to visible.
                foregroundOpacityLayout.setVisibility(View.VISIBLE);
                holder.borderCard.setCardBackgroundColor(context.getResources().getColor(R.color.black));
            } else {
                holder.borderCard.setCardBackgroundColor(context.getResources().getColor(R.color.color_5));
            }
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the overlay that is already selected does nothing.
                    if (foregroundRecyclerView.getTag().toString().equals("" + position)) {
                        return;
                    }
                    // The tag is updated before rebinding and before the seek bar changes, because
                    // both the highlight and the seek bar listener read the selection from it.
                    foregroundRecyclerView.setTag(position);
                    notifyDataSetChanged();
                    // Change the progress twice so the listener redraws with the new overlay
                    foregroundOpacitySeekBar.setProgress(41);
                    // Every new selection leaves the slider at 40, so an earlier opacity setting
                    // is not carried over.
                    foregroundOpacitySeekBar.setProgress(40);
                }
            });
        }

        @Override
        public int getItemCount() {
            return foregroundPaths.size();
        }

        /**
         * Holds the views of one item_overlay row; BackgroundAdapter uses the same layout and ids.
         */
        class ForegroundHolder extends RecyclerView.ViewHolder {
            LinearLayout itemLayout;
            ImageView thumbnail;
            android.support.v7.widget.CardView borderCard;
            android.support.v7.widget.CardView innerBorderCard;

            ForegroundHolder(View view) {
                super(view);
                itemLayout = view.findViewById(R.id.llMainPip);
                thumbnail = view.findViewById(R.id.ivPiptiny);
                borderCard = view.findViewById(R.id.cvPipFrameBorderPip);
                innerBorderCard = view.findViewById(R.id.cvPipFrameBorderPip2);
            }
        }
    }

    /**
     * Lists background overlays with the same selection scheme as ForegroundAdapter, keeping the
     * chosen index as the tag of backgroundRecyclerView.
     */
    private class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.BackgroundHolder> {
        DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(true)
                .showImageForEmptyUri(R.mipmap.ic_launcher).cacheInMemory(true)
                .showImageOnFail(R.mipmap.ic_launcher).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .delayBeforeLoading(0).displayer(new SimpleBitmapDisplayer())
                .build();
        ImageLoader imageLoader;

        BackgroundAdapter() {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .displayer(new FadeInBitmapDisplayer(400))
                    .build();
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                    .memoryCache(new WeakMemoryCache())
                    .defaultDisplayImageOptions(options)
                    .build();
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(config);

        }

        @Override
        public BackgroundHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_overlay, null);
            return new BackgroundHolder(view);
        }

        @Override
        public void onBindViewHolder(BackgroundHolder holder, final int position) {
            imageLoader.displayImage(Uri.parse("file://" + backgroundPaths.get(position)).toString(),
                    holder.thumbnail, displayOptions);
            holder.borderCard.setRadius(0);
            holder.innerBorderCard.setRadius(0);
            if (backgroundRecyclerView.getTag().toString().equals("" + position)) {
                // Binding the selected background reveals its opacity slider row.
                backgroundOpacityLayout.setVisibility(View.VISIBLE);
                holder.borderCard.setCardBackgroundColor(context.getResources().getColor(R.color.black));
            } else {
                holder.borderCard.setCardBackgroundColor(context.getResources().getColor(R.color.color_5));
            }
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reselecting the current background does nothing.
                    if (backgroundRecyclerView.getTag().toString().equals("" + position)) {
                        return;
                    }
                    // Set before the seek bar changes so the listener composes the newly chosen
                    // file.
                    backgroundRecyclerView.setTag(position);
                    notifyDataSetChanged();
                    // Change the progress twice so the listener redraws with the new overlay
                    backgroundOpacitySeekBar.setProgress(41);
                    // Ends at 40, so each new background starts at the same opacity.
                    backgroundOpacitySeekBar.setProgress(40);
                }
            });
        }

        @Override
        public int getItemCount() {
            return backgroundPaths.size();
        }

        class BackgroundHolder extends RecyclerView.ViewHolder {
            LinearLayout itemLayout;
            ImageView thumbnail;
            android.support.v7.widget.CardView borderCard;
            android.support.v7.widget.CardView innerBorderCard;

            BackgroundHolder(View view) {
                super(view);
                itemLayout = view.findViewById(R.id.llMainPip);
                thumbnail = view.findViewById(R.id.ivPiptiny);
                borderCard = view.findViewById(R.id.cvPipFrameBorderPip);
                innerBorderCard = view.findViewById(R.id.cvPipFrameBorderPip2);
            }
        }
    }

    /**
     * Lists sticker images; each tap adds a new sticker, so tapping the same item twice adds two
     * copies.
     */
    private class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerHolder> {
        DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(true)
                .showImageForEmptyUri(R.mipmap.ic_launcher).cacheInMemory(true)
                .showImageOnFail(R.mipmap.ic_launcher).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .delayBeforeLoading(0).displayer(new SimpleBitmapDisplayer())
                .build();
        ImageLoader imageLoader;

        StickerAdapter() {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .displayer(new FadeInBitmapDisplayer(400))
                    .build();
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                    .memoryCache(new WeakMemoryCache())
                    .defaultDisplayImageOptions(options)
                    .build();
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(config);

        }

        @Override
        public StickerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_frame, null);
            return new StickerHolder(view);
        }

        @Override
        public void onBindViewHolder(StickerHolder holder, final int position) {
            // The same 90 dp square as frame thumbnails, since both use the item_frame layout.
            holder.thumbnail.getLayoutParams().width = (int) (StartupDialogs.getDensity(context) * 90);
            holder.thumbnail.getLayoutParams().height = (int) (StartupDialogs.getDensity(context) * 90);
            holder.thumbnail.setAdjustViewBounds(true);
            // FIT_XY stretches each sticker to fill the square thumbnail, whatever its
            // proportions.
            holder.thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
            imageLoader.displayImage(Uri.parse("file://" + stickerPaths.get(position)).toString(),
                    holder.thumbnail, displayOptions);
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The sticker bitmap is decoded from the full file with a 150 by 150
                        // target, not taken from the thumbnail cache.
                        Bitmap bitmap = ImageUtils.decodeSampledBitmap(new File(stickerPaths.get(position)), 150, 150);
                        Drawable drawable = new BitmapDrawable(bitmap);
                        stickerView.addSticker(new DrawableSticker(drawable));
                        // The icons are set again here as well as in onStickerAdded, so the new
                        // sticker gets close and rotate icons.
                        stickerView.clearIcons();
                        stickerView.setIcons(Arrays.asList(closeIcon, rotateIcon));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return stickerPaths.size();
        }

        /**
         * Binds only the row layout and thumbnail; the item_frame border card is left untouched.
         */
        private class StickerHolder extends RecyclerView.ViewHolder {
            LinearLayout itemLayout;
            ImageView thumbnail;

            StickerHolder(View view) {
                super(view);
                itemLayout = view.findViewById(R.id.llMainPp);
                thumbnail = view.findViewById(R.id.ivPiptinyPp);
            }
        }
    }
}
