/*
 * Playback and share screen for a finished video, with a play/pause button, a seek bar, time
 * labels and buttons that share to several apps. onCreate reads the "videopath" extra before
 * initViews, and both playback and sharing depend on it. Once playback starts, a Handler reposts
 * progressRunnable every 100 ms to keep the seek bar and labels in step with the VideoView.
 * onDestroy removes that runnable. Both the back key and the home button finish with RESULT_OK.
 */
package ff.video.pe.photo.lagana.app.videopephoto.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import ff.video.pe.photo.lagana.app.videopephoto.R;
import ff.video.pe.photo.lagana.app.videopephoto.splashexit.BaseActivity;

import java.io.File;
import java.io.IOException;

public class VideoSaveActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set from the intent in onCreate before initViews runs; it is null if the extra is absent.
     */
    private String videoPath;
    private ImageView btnHome, thumbView;
    private VideoView videoView;
    private SeekBar seekBar;
    private ImageView playPauseButton;
    /**
     * The position read right after setVideoPath, used both as the thumbnail frame time and as the
     * fallback seek target.
     */
    private int startPosition;
    /**
     * Created during field initialization on the thread that builds the activity; it drives the
     * progress loop.
     */
    private final Handler handler = new Handler();
    private TextView currentTimeText, totalTimeText;
    private ImageView btnWhatsapp, btnFacebook, btnInstagram, btnTwitter, btnMore;

    private FrameLayout adContainer;

    private void initViews() {
        btnHome = findViewById(R.id.bthome);
        // Routes through onBackPressed so the home button ends with the same result as back.
        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VideoSaveActivity.this.onBackPressed();
            }
        });

        videoView = findViewById(R.id.videoView);
        thumbView = findViewById(R.id.videothumb);
        playPauseButton = findViewById(R.id.video_playpause);
        seekBar = findViewById(R.id.playpause_seek);
        currentTimeText = findViewById(R.id.txt_currenttime);
        totalTimeText = findViewById(R.id.txt_totaltime);

        btnWhatsapp = findViewById(R.id.iv_whatsapp);
        btnFacebook = findViewById(R.id.iv_facebook);
        btnInstagram = findViewById(R.id.iv_insta);
        btnTwitter = findViewById(R.id.iv_twitter);
        btnMore = findViewById(R.id.iv_more);

        btnWhatsapp.setOnClickListener(this);
        btnFacebook.setOnClickListener(this);
        btnInstagram.setOnClickListener(this);
        btnTwitter.setOnClickListener(this);
        btnMore.setOnClickListener(this);

        videoView.setVideoPath(videoPath);
        startPosition = videoView.getCurrentPosition();

        // Once the video is prepared, the frame at startPosition is drawn into the thumbnail
        // overlay so the screen is not blank before playback.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(videoPath);

                try {
                    Bitmap bitmap = retriever.getFrameAtTime(startPosition);
                    thumbView.setImageBitmap(bitmap);
                } catch (OutOfMemoryError ex) {
                    // If decoding the frame runs out of memory, the VideoView is seeked to the
                    // same position instead.
                    videoView.seekTo(startPosition);
                }
                // The checked IOException from release is only logged.
                try {
                    retriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the thumbnail on every tap so the VideoView underneath is visible.
                thumbView.setImageBitmap(null);
                if (videoView.isPlaying()) {
                    videoView.pause();
                    playPauseButton.setImageResource(R.drawable.play);
                } else {
                    videoView.start();
                    playPauseButton.setImageResource(R.drawable.pause);
                    // Starting playback begins the progress loop, and pausing does not remove it,
                    // so the labels stay at the paused position.
                    startProgressUpdates();
                }
            }
        });
    }

    // Formats a millisecond value as hours:minutes:seconds.
    public static String formatTime(String time) {
        // Parses a decimal string and cuts it to whole seconds before splitting, without zero
        // padding. For example, "3725400" gives 3725 s, which is 62 min 5 s, then 1 h 2 min, so
        // the result is "1:2:5". A non-numeric input throws NumberFormatException.
        long sec = Long.parseLong(time) / 1000;
        long min = sec / 60;
        sec = sec % 60;
        long hours = min / 60;
        min = min % 60;
        return hours + ":" + min + ":" + sec;
    }

    private void startProgressUpdates() {
        // The first tick runs after 100 ms, and the runnable then reschedules itself.
        handler.postDelayed(progressRunnable, 100);
    }

    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // The seek bar works in milliseconds, so progress and max are taken straight from the
            // VideoView.
            seekBar.setProgress(videoView.getCurrentPosition());
            seekBar.setMax(videoView.getDuration());
            // Turns the int milliseconds into strings so formatTime can parse them back.
            currentTimeText.setText(formatTime(seekBar.getProgress() + ""));
            totalTimeText.setText(formatTime(videoView.getDuration() + ""));
            // Reposts itself without end until onDestroy removes it.
            handler.postDelayed(this, 100);
        }
    };

    @Override
    public void onBackPressed() {
        // Returns RESULT_OK to whichever activity started this one.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View view) {
        // One intent serves every button, with the app name and store link as text and the video
        // file as the stream; each case only pins a target package.
        Intent shareintent = new Intent(Intent.ACTION_SEND);
        shareintent.setType("video/*");
        shareintent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name) + " Create By : https://play.google.com/store/apps/details?id=" + getPackageName());
        shareintent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(videoPath)));
        switch (view.getId()) {
            case R.id.iv_insta:
                // startActivity throws when the pinned app cannot handle the intent, and the catch
                // turns that into a toast.
                try {
                    shareintent.setPackage("com.instagram.android");
                    startActivity(shareintent);
                } catch (Exception ex) {
                    Toast.makeText(this, "Instagram doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.iv_facebook:
                try {
                    shareintent.setPackage("com.facebook.katana");
                    startActivity(shareintent);
                } catch (Exception ex) {
                    Toast.makeText(this, "Facebook doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.iv_whatsapp:
                try {
                    shareintent.setPackage("com.whatsapp");
                    startActivity(shareintent);
                } catch (Exception ex) {
                    Toast.makeText(this, "WhatsApp doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.iv_twitter:
                try {
                    shareintent.setPackage("com.twitter.android");
                    startActivity(shareintent);
                } catch (Exception ex) {
                    Toast.makeText(this, "Twitter doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.iv_more:
                // The chooser has no package restriction, so this case is not wrapped in a try.
                startActivity(Intent.createChooser(shareintent, "Share Image using"));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_save);

        adContainer = findViewById(R.id.adMobView);
        // Loads a banner ad into the adMobView container.
        BaseActivity.loadAdMobAd(this, adContainer);
        // This must run before initViews, which hands the path to the VideoView and the share
        // intent.
        videoPath = getIntent().getStringExtra("videopath");
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Stops the self-reposting progress loop so it no longer updates views after the activity
        // is destroyed.
        handler.removeCallbacks(progressRunnable);
        super.onDestroy();
    }
}
