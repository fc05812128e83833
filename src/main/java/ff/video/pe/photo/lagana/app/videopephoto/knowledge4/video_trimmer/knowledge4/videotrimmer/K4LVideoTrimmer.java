package ff.video.pe.photo.lagana.app.videopephoto.knowledge4.video_trimmer.knowledge4.videotrimmer;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

import ff.video.pe.photo.lagana.app.videopephoto.R;

import app.storage.StorageDirs;
import trimmer.OnK4LVideoListener;
import trimmer.OnTrimVideoListener;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Previews a video and lets the user choose a start and an end in whole seconds, the range no
 * longer than the max duration. Save cuts that range out of the mp4 into tempVideoDir, starting on
 * a key frame of the video track; Cancel closes the trimmer.
 */
public class K4LVideoTrimmer extends LinearLayout implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    private final VideoView videoView;
    private final ImageView playButton;
    private final TextView infoText;
    private final SeekBar startBar, endBar;
    private Uri videoUri;
    private int maxDuration = Integer.MAX_VALUE;
    private OnTrimVideoListener onTrimVideoListener;
    private OnK4LVideoListener onK4LVideoListener;

    public K4LVideoTrimmer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_time_line, this, true);
        videoView = findViewById(R.id.video_loader);
        playButton = findViewById(R.id.icon_video_play);
        infoText = findViewById(R.id.textTimeSelection);
        startBar = findViewById(R.id.startBar);
        endBar = findViewById(R.id.endBar);
        startBar.setOnSeekBarChangeListener(this);
        endBar.setOnSeekBarChangeListener(this);
        playButton.setOnClickListener(this);
        findViewById(R.id.btCancelTrim).setOnClickListener(this);
        findViewById(R.id.btSaveTrim).setOnClickListener(this);
    }

    public void setOnTrimVideoListener(OnTrimVideoListener listener) {
        onTrimVideoListener = listener;
    }

    public void setOnK4LVideoListener(OnK4LVideoListener listener) {
        onK4LVideoListener = listener;
    }

    /**
     * The Uri's path is the video file. Both bars span its length in whole seconds, and the range
     * starts as the whole video.
     */
    public void setVideoURI(Uri uri) {
        videoUri = uri;
        videoView.setVideoURI(uri);
        int seconds = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(uri.getPath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            retriever.release();
            seconds = duration == null ? 0 : (int) (Long.parseLong(duration) / 1000);
        } catch (RuntimeException | IOException e) {
            // Not a video the device can read; Save then reports why.
        }
        startBar.setMax(seconds);
        endBar.setMax(seconds);
        startBar.setProgress(0);
        endBar.setProgress(seconds);
        updateInfo();
    }

    public void setVideoInformationVisibility(boolean visible) {
        infoText.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * The longest range in seconds; the end moves back to fit it.
     */
    public void setMaxDuration(int seconds) {
        maxDuration = seconds;
        onProgressChanged(startBar, startBar.getProgress(), false);
    }

    public void destroy() {
        videoView.stopPlayback();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int start = startBar.getProgress();
        int end = endBar.getProgress();
        // The bar that moved keeps its place, and the other one follows it within maxDuration.
        if (end - start > maxDuration) {
            if (seekBar == startBar) {
                endBar.setProgress(start + maxDuration);
            } else {
                startBar.setProgress(end - maxDuration);
            }
        }
        updateInfo();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        videoView.seekTo(seekBar.getProgress() * 1000);
    }

    @Override
    public void onClick(View view) {
        if (view == playButton) {
            if (videoView.isPlaying()) {
                videoView.pause();
                playButton.setImageResource(R.drawable.play);
            } else {
                videoView.seekTo(startBar.getProgress() * 1000);
                videoView.start();
                playButton.setImageResource(R.drawable.pause);
            }
        } else if (view.getId() == R.id.btCancelTrim) {
            onTrimVideoListener.onCancelled();
            onK4LVideoListener.closeTrimmer();
        } else {
            save();
        }
    }

    private void updateInfo() {
        int start = startBar.getProgress();
        int end = endBar.getProgress();
        infoText.setText(String.format("%02d:%02d - %02d:%02d (%d s)", start / 60, start % 60, end / 60, end % 60, end - start));
    }

    private void save() {
        final int start = startBar.getProgress();
        final int end = endBar.getProgress();
        if (end <= start) {
            onTrimVideoListener.showMessage("Choose an end after the start");
            return;
        }
        videoView.pause();
        onTrimVideoListener.onTrimStarted();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File output = new File(StorageDirs.tempVideoDir, "trim_" + System.currentTimeMillis() + ".mp4");
                try {
                    trim(new File(videoUri.getPath()), output, start, end);
                } catch (Exception e) {
                    output.delete();
                    onTrimVideoListener.showMessage("Can't trim this video: " + e);
                    return;
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        onTrimVideoListener.onVideoTrimmed(Uri.fromFile(output));
                    }
                });
            }
        }).start();
    }

    /**
     * Writes the part of source from start to end seconds into output. The start moves back to
     * the last key frame of the video track at or before it.
     */
    private static void trim(File source, File output, double start, double end) throws Exception {
        // isoparser trusts the size of the first box, so a file that is no mp4 is turned away here.
        try (DataInputStream in = new DataInputStream(new FileInputStream(source))) {
            byte[] header = new byte[8];
            in.readFully(header);
            if (!new String(header, 4, 4, "ISO-8859-1").equals("ftyp")) {
                throw new IOException("not an mp4 file");
            }
        }
        try (FileDataSourceImpl dataSource = new FileDataSourceImpl(source)) {
            Movie movie = MovieCreator.build(dataSource);
            List<Track> tracks = new ArrayList<>(movie.getTracks());
            for (Track track : tracks) {
                long[] syncSamples = track.getSyncSamples();
                if (syncSamples != null && syncSamples.length > 0) {
                    start = keyFrameTime(track, syncSamples, start);
                }
            }
            movie.setTracks(new ArrayList<Track>());
            for (Track track : tracks) {
                // Sample times are counted in the track's own ticks, which stay exact.
                long[] durations = track.getSampleDurations();
                long timescale = track.getTrackMetaData().getTimescale();
                long ticks = 0;
                int first = -1;
                int last = durations.length;
                for (int i = 0; i < durations.length; i++) {
                    if (first < 0 && ticks >= start * timescale) {
                        first = i;
                    }
                    if (ticks >= end * timescale) {
                        last = i;
                        break;
                    }
                    ticks += durations[i];
                }
                movie.addTrack(new CroppedTrack(track, first, last));
            }
            Container container = new DefaultMp4Builder().build(movie);
            try (FileOutputStream out = new FileOutputStream(output)) {
                container.writeContainer(out.getChannel());
            }
        }
    }

    /**
     * The start time of the last sync sample (numbered from 1) that starts at or before time.
     */
    private static double keyFrameTime(Track track, long[] syncSamples, double time) {
        long[] durations = track.getSampleDurations();
        long timescale = track.getTrackMetaData().getTimescale();
        long ticks = 0;
        long keyFrame = 0;
        for (int i = 0; i < durations.length && ticks <= time * timescale; i++) {
            if (Arrays.binarySearch(syncSamples, i + 1) >= 0) {
                keyFrame = ticks;
            }
            ticks += durations[i];
        }
        return (double) keyFrame / timescale;
    }
}
