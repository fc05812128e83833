/*
 * Plays the video whose path arrives in the "videopath" extra, lets the user lay gallery images
 * over it as movable stickers, and burns those stickers into a new MP4 with FFmpeg. Stickers live
 * as views in a frame; on save that frame is drawn into a PNG, which FFmpeg overlays at the
 * video's top-left corner to produce a timestamped file in the output folder. While FFmpeg runs, a
 * dialog shows a percentage built from the "time=" value in its output and the static duration
 * that formatVideoDuration sets just before. When the command finishes without failure, the save
 * screen opens, and its return closes this activity with RESULT_OK. onCreate must set the video
 * path, load the FFmpeg binary and create the output folder before initViews.
 */
package ff.video.pe.photo.lagana.app.videopephoto.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import ff.video.pe.photo.lagana.app.videopephoto.R;
import ff.video.pe.photo.lagana.app.videopephoto.appController.MyApp;
import ff.video.pe.photo.lagana.app.videopephoto.splashexit.BaseActivity;
import ff.video.pe.photo.lagana.app.videopephoto.splashexit.LauncherActivity;

import app.storage.StorageDirs;
import sticker.StickerDeselectCallback;
import sticker.StickerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.regex.Pattern;

public class VideoplayAvtivity extends BaseActivity implements View.OnClickListener {
    private ImageView btnHome;
    private MyApp app;
    private VideoView videoView;
    private SeekBar seekBar;
    private TextView currentTimeText;
    private ImageView playPauseButton;
    private TextView  totalTimeText;
    private ImageView thumbView, saveButton;
    private String videoPath;
    FFmpeg ffmpeg;
    /**
     * Static and shared: formatVideoDuration writes it and the FFmpeg progress callback divides by
     * it; while it is 0 the percentage is not updated.
     */
    static long videoDurationSeconds;
    private ProgressDialog progressDialog;
    /**
     * Read straight after setVideoPath; used both for the preview frame and for the seek that
     * replaces it when decoding fails.
     */
    private int startPosition;
    /**
     * Created on the activity's construction thread, so progressUpdater runs there and may touch
     * the views.
     */
    private final Handler handler = new Handler();
    private StickerView currentSticker;
    /**
     * Holds each sticker added from the gallery; deleting a sticker removes it here and from the
     * frame.
     */
    private ArrayList<View> stickers = new ArrayList<>();
    private FrameLayout adView;
    private InterstitialAd interstitialAd;
    private LinearLayout galleryLayout;
    private FrameLayout stickerFrame;
    private String stickerPath;
    /**
     * Set by saveOverlayVideo before runFfmpeg starts, and read again in onFinish to pass the
     * result to the save screen.
     */
    private File outputFile, outputDir;
    private String outputFileName;



    /**
     * Takes the current sticker out of edit mode; used when the empty frame is tapped and before
     * the frame is captured.
     */
    StickerDeselectCallback stickerDeselectListener = new StickerDeselectCallback() {
        @Override
        public void onDeselect() {
            if (currentSticker != null) {
                currentSticker.setInEdit(false);
            }
        }
    };

    /**
     * The first tick comes after 100 ms, and progressUpdater then re-posts itself.
     */
    private void startProgressUpdates() {
        handler.postDelayed(progressUpdater, 100);
    }


    /**
     * Runs one FFmpeg command asynchronously; the handler's callbacks show the dialog on start,
     * update its text on progress, record failure and, once the command finishes, open the save
     * screen.
     */
    private void runFfmpeg(String[] command) {
        progressDialog = new ProgressDialog(this);
        // Not cancelable, so the dialog stays up until the body of onFinish() dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setTitle("Image from video...");
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                // Belongs to this one handler, so each command starts out not failed.
                private boolean failed;

                @Override
                public void onSuccess(String message) {
                    super.onSuccess(message);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    progressDialog.dismiss();
                    // A failed command wrote no output, so the save screen opens only on success.
                    if (failed) {
                        return;
                    }
                    Intent intent = new Intent(VideoplayAvtivity.this, VideoSaveActivity.class);
                    intent.putExtra("videopath", outputFile.getPath());
                    startActivityForResult(intent,123);
                    showInterstitialAd();

                }

                @Override
                public void onStart() {
                    super.onStart();
                    progressDialog.setMessage("Video Processing started : ");
                    progressDialog.show();
                }

                @Override
                public void onFailure(String message) {
                    super.onFailure(message);
                    failed = true;
                }

                @Override
                public void onProgress(String message) {
                    super.onProgress(message);
                    // Matches the digits, colons and dots that follow "time=", for example
                    // "00:00:32.00"; a horizon of 0 lets the Scanner search the whole message.
                    String regex = "(?<=time=)[\\d:.]*";
                    String output = new Scanner(message).findWithinHorizon(Pattern.compile(regex), 0);

                    if (output != null) {
                        String[] vals = output.split(":");
                        // A zero duration would make the division meaningless, so the message is
                        // left unchanged.
                        if (videoDurationSeconds == 0) return;
                        // Example: "00:00:32.00" with a duration of 128 gives (0 + 0 + 32.0) / 128
                        // * 100 = 25, shown as "Please Wait 25 %".
                        int progress = ((int) (((Integer.parseInt(vals[0]) * 3600) + (Integer.parseInt(vals[1]) * 60)
                                + Float.parseFloat(vals[2])) / videoDurationSeconds * 100));
                        progressDialog.setMessage("Please Wait " + progress + " %");


                    }
                }


            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // With a command already running, nothing new starts, so this dialog is never shown
            // and the save screen does not open.
            e.printStackTrace();
        }
    }

    // Also stores the duration in seconds, with a small margin, for the progress estimate.
    public static String formatVideoDuration(File file) {

        try {
            String timeInMinutes = null;
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(file.getPath());
            String time = mediaMetadataRetriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            mediaMetadataRetriever.release();
            // A missing key or an unreadable file makes this parse or setDataSource throw, and the
            // method returns null, leaving videoDurationSeconds unchanged.
            long timeInMilliseconds = Long.parseLong(time);
            // Example: 125000 ms gives sec 5, totalMinutes 2, minutes 2, hour 0, so the duration
            // is 125 + 3 = 128 and the text is "02:05"; 3725000 ms gives hour 1, minutes 2, sec 5,
            // 3727 and "01:02:05".
            long sec = (timeInMilliseconds / 1000) % 60;
            long totalMinutes = (timeInMilliseconds / (1000 * 60)); // Convert milliseconds
            // into hour,minute and
            // seconds
            long minutes = totalMinutes % 60;
            long hour = (totalMinutes / 60) % 24;
            if (hour == 0) {
                videoDurationSeconds = ((minutes*60)+sec)+3;
                timeInMinutes = String.format("%02d:%02d",minutes, sec);
            } else {
                videoDurationSeconds = ((hour*3600)+(minutes*60)+sec)+2;
                timeInMinutes = String.format("%02d:%02d:%02d",hour,minutes, sec);
            }
            return timeInMinutes;
        } catch (final Exception e) {
            return null;
        }
    }
    /**
     * The frame must already be laid out: a zero width or height makes createBitmap throw.
     * ARGB_8888 keeps an alpha channel, so any pixel the frame does not paint stays transparent in
     * the overlay.
     */
    private Bitmap createLayoutBitmap(FrameLayout frameLayout) {
        Bitmap layoutBitmap = Bitmap.createBitmap(
                frameLayout.getWidth(),
                frameLayout.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(layoutBitmap);
        frameLayout.draw(canvas);

        return layoutBitmap;
    }

    /**
     * Needs videoPath to be set first, since it is passed to the VideoView and the retriever here.
     */
    private void initViews() {
        btnHome = findViewById(R.id.btCancel);
        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        saveButton = findViewById(R.id.btsave);
        saveButton.setOnClickListener(this);
        thumbView = findViewById(R.id.video_thumb);
        videoView = findViewById(R.id.videoView);
        stickerFrame = findViewById(R.id.frm_sticker);
        stickerFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stickerDeselectListener.onDeselect();
            }
        });
        playPauseButton = findViewById(R.id.video_playpause);
        seekBar = findViewById(R.id.playpause_seek);
        currentTimeText = findViewById(R.id.txt_currenttime);
        totalTimeText = findViewById(R.id.txt_totaltime);
        galleryLayout = findViewById(R.id.ll_gallery);
        galleryLayout.setOnClickListener(this);

        app = new MyApp();
        videoView.setVideoPath(videoPath);
        startPosition = videoView.getCurrentPosition();
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(videoPath);
                try {

                    // Shows the frame at startPosition as a still preview until play is pressed.
                    Bitmap thumbnail = retriever.getFrameAtTime(startPosition);
                    thumbView.setImageBitmap(thumbnail);
                } catch (OutOfMemoryError error) {
                    // When decoding the frame runs out of memory, the VideoView is seeked to that
                    // position instead.
                    videoView.seekTo(startPosition);
                }
                try {
                    retriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the preview so the playing video is not covered.
                thumbView.setImageBitmap(null);
                if (videoView.isPlaying()) {
                    videoView.pause();
                    playPauseButton.setImageResource(R.drawable.play);
                } else {
                    videoView.start();
                    playPauseButton.setImageResource(R.drawable.pause);
                    startProgressUpdates();
                }
            }
        });


        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the updates while the thumb is dragged so they don't pull it back to the
                // playback position.
                handler.removeCallbacks(progressUpdater);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                handler.removeCallbacks(progressUpdater);
                // The seek bar's max is the duration in milliseconds, so its progress can go
                // straight to seekTo.
                videoView.seekTo(seekBar.getProgress());
                startProgressUpdates();
            }
        });
    }


    /**
     * Copies the playback position and duration, both in milliseconds, into the seek bar and the
     * two time labels every 100 ms until onDestroy or a drag removes it.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            seekBar.setProgress(videoView.getCurrentPosition());
            seekBar.setMax(videoView.getDuration());
            currentTimeText.setText(formatTime(seekBar.getProgress() + ""));
            totalTimeText.setText(formatTime(videoView.getDuration() + ""));
            handler.postDelayed(this, 100); // Run again after 100ms
        }
    };


    /**
     * The ad unit id comes from the launcher's settings under "save_admob_inter"; closing an ad
     * requests the next one, so a loaded ad can be ready for the next save.
     */
    private void createInterstitialAd(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(LauncherActivity.appSettings.getString("save_admob_inter"));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestInterstitialAd();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {
            }
        });
    }

    private void requestInterstitialAd() {
        // Loads a new ad only when one exists and isLoaded() returns false.
        if (interstitialAd != null && !interstitialAd.isLoaded()) {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }
    /**
     * Creates the FFmpeg instance only once and loads its binary; if the device can't run it,
     * either through the failure callback or FFmpegNotSupportedException, a dialog ends the
     * activity. Any other exception is only logged.
     */
    private void loadFfmpeg() {
        try {
            if (ffmpeg == null) {
                Log.d("rr", "ffmpeg : null");
                ffmpeg = FFmpeg.getInstance(VideoplayAvtivity.this);
            }
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onSuccess() {
                    Log.d("rr1", "ffmpeg :correct Loaded");
                }

                @Override
                public void onFailure() {
                    showUnsupportedDialog();
                }
            });

        } catch (FFmpegNotSupportedException e) {
            showUnsupportedDialog();
        } catch (Exception e) {
            Log.d("rr1", "EXception not supported : " + e);
        }
    }
    /**
     * Writes the captured frame to a fixed-name PNG in the app folder, stores its path in the
     * MyApp instance, then builds and runs the overlay command. Saving again replaces the PNG,
     * while each video gets a new name.
     */
    private void saveOverlayVideo(Bitmap bitmap) {
        if (!StorageDirs.appDir.exists())
        {
            StorageDirs.appDir.mkdirs();
        }
        String fname = "stickerimage.png";
        File file = new File(StorageDirs.appDir, fname);
        // The old sticker image is removed before this save's image is written.
        if (file.exists()) {
            file.delete();
        }
        stickerPath = file.getAbsolutePath();
        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();

            // Asks the media scanner to index the new image.
            MediaScannerConnection.scanFile(this, new String[]{stickerPath}, new String[]{"image/*"}, null);

            app.setStickerPath(stickerPath);
        } catch (Exception e) {
            e.printStackTrace();
            // No sticker image, so nothing to overlay.
            return;
        }
        // Only the side effect is used: it sets videoDurationSeconds for the progress percentage;
        // the returned text is discarded.
        formatVideoDuration(new File(videoPath));
        // A millisecond timestamp gives each output its own file name in outputDir.
        outputFileName = System.currentTimeMillis() + ".mp4";
        outputFile = new File(outputDir, outputFileName);
        videoView.pause();
        // "-y" overwrites any existing output file; overlay=0:0 puts the PNG, at its own pixel
        // size, on the video's top-left corner.
        String[] command = {"-y", "-i", videoPath, "-i", app.getStickerPath(),"-filter_complex", "overlay=0:0", outputFile.getAbsolutePath()};
        runFfmpeg(command);
    }

    /**
     * Example: "3725000" gives 3725 s, 62 min, 1 h, then 5 s and 2 min after the modulo, returned
     * as "1:2:5" with no zero padding; a non-numeric string throws NumberFormatException.
     */
    public static String formatTime(String millis) {
        long milliseconds = Long.parseLong(millis);
        long seconds = milliseconds / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;


        seconds = seconds % 60;

        minutes = minutes % 60;

        return hours + ":" + minutes + ":" + seconds;


    }

    /**
     * Keeps one sticker in edit mode: the previous one is turned off before the new one, which
     * must not be null, is turned on.
     */
    private void setCurrentSticker(StickerView currentSticker) {
        if (this.currentSticker != null) {
            this.currentSticker.setInEdit(false);
        }
        this.currentSticker = currentSticker;
        this.currentSticker.setInEdit(true);
    }

    private void showInterstitialAd() {
        // Shows the ad only when one exists and isLoaded() returns true.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * The dialog can't be cancelled; its OK button closes the activity.
     */
    private void showUnsupportedDialog() {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.device_not_supported))
                .setMessage(getString(R.string.device_not_supported_message))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int which) {
                                finish();
                            }
                        }).create().show();

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 is the gallery pick started from the gallery button; the chosen image becomes a
        // new sticker.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                if (data != null && data.getData() != null) {
                    Uri selectedImageUri = data.getData();
                    try {
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImageUri);
                        final StickerView sticker = new StickerView(this);
                        sticker.setBitmap(bitmap);
                        // The sticker view fills the whole frame and is centred in it.
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
                        stickerFrame.addView(sticker, params);
                        stickers.add(sticker);
                        sticker.setInEdit(true);
                        setCurrentSticker(sticker);
                        sticker.setOperationListener(new StickerView.StickerOperationListener() {
                            @Override
                            public void onDelete() {
                                stickers.remove(sticker);
                                stickerFrame.removeView(sticker);
                            }

                            @Override
                            public void onSelect(StickerView view) {
                                currentSticker.setInEdit(false);
                                currentSticker = view;
                                currentSticker.setInEdit(true);
                            }

                            @Override
                            public void onBringToTop(StickerView view) {
                                // Moves the sticker to the end of the list; a sticker already last
                                // returns early.
                                final int position = stickers.indexOf(view);
                                if (position == stickers.size() - 1) {
                                    return;
                                }
                                StickerView sticker = (StickerView) stickers.remove(position);
                                stickers.add(stickers.size(), sticker);
                            }
                        });

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
        // Code 123 is the save screen; on its return this activity finishes with RESULT_OK
        // whatever result that screen gave.
        if (requestCode == 123) {
            setResult(RESULT_OK);
            finish();

        }

    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btsave:
                // The current sticker leaves edit mode before the frame is drawn, so the capture
                // shows it in its non-edit state.
                stickerDeselectListener.onDeselect();
                Bitmap layoutBitmap = createLayoutBitmap(stickerFrame);
                saveOverlayVideo(layoutBitmap);
                break;
            case R.id.ll_gallery:
                // Playback pauses, and the icon resets to play, before the gallery opens.
                videoView.pause();
                playPauseButton.setImageResource(R.drawable.play);
                Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(galleryIntent, 1);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videoplay_avtivity);
        adView = findViewById(R.id.adMobView);
        BaseActivity.loadBanner(this, adView);
        // The interstitial is only created when this setting is true; otherwise it stays null, and
        // the null checks make requesting and showing it do nothing.
        if (LauncherActivity.appSettings.getBoolean("is_start_admobinter")) {
            createInterstitialAd(VideoplayAvtivity.this);
            requestInterstitialAd();
        }
        videoPath = getIntent().getStringExtra("videopath");
        loadFfmpeg();
        // Output goes to a folder named after the app, with an "ImageToVideo" subfolder, at the
        // root of external storage, and is created when missing.
        outputDir = new File(Environment.getExternalStorageDirectory().toString() + "/" + getResources().getString(R.string.app_name) + "/ImageToVideo/");
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }

        initViews();

    }

    @Override
    protected void onDestroy() {
        // Pending progress updates are removed so the runnable stops re-posting itself once the
        // activity is gone.
        handler.removeCallbacks(progressUpdater);
        super.onDestroy();
    }
}
