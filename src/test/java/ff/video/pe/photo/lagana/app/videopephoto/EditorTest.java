/*
 * Drives the editor screen through Robolectric: setUp launches the app, opens the editor from the
 * home screen and keeps its sticker layer, and each test then works the views with clicks, touch
 * drags and main-looper idling. The sticker layer is checked by drawing it into a bitmap and
 * finding the pixels of three known colours: the test photo's red and the two handle colours.
 * Native graphics mode is what makes that drawing produce real pixels, and the nested shadow makes
 * a gallery pick decode the actual PNG file. The save tests read the written sticker PNG and the
 * command held by the FFmpeg library, which they reach by reflection.
 */
package ff.video.pe.photo.lagana.app.videopephoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import app.storage.StorageDirs;
import ff.video.pe.photo.lagana.app.videopephoto.activity.VideoSaveActivity;
import ff.video.pe.photo.lagana.app.videopephoto.activity.VideoplayAvtivity;
import ff.video.pe.photo.lagana.app.videopephoto.splashexit.SplashActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

/**
 * The editor: preview, stickers and save.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = EditorTest.DecodingMedia.class)
public class EditorTest {

    /** The host decodes the picked photo for real, where Robolectric's answer is a blank bitmap. */
    @Implements(MediaStore.Images.Media.class)
    public static class DecodingMedia {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /**
     * find() compares pixels for exact equality, so a pixel blended at an edge by scaling,
     * rotation or anti-aliasing does not match, and the rectangles it finds cover only pure-colour
     * pixels.
     */
    private static final int PHOTO = Color.RED;
    /**
     * The two handle colours are drawn only while a sticker is selected, so an empty find() for
     * them means that no sticker is in edit mode.
     */
    private static final int DELETE = Color.rgb(0xD3, 0x2F, 0x2F);
    private static final int RESIZE = Color.rgb(0x19, 0x76, 0xD2);

    private SplashActivity home;
    private VideoplayAvtivity editor;
    /**
     * Both find() and drag() work in this layer's own coordinates, so a rectangle that find()
     * returns can be passed straight back to drag().
     */
    private FrameLayout layer;

    @Before
    public void setUp() throws Exception {
        // The editor is reached from the launched home screen, so launch() has to run first.
        home = AppFlow.launch();
        editor = AppFlow.editor(home);
        layer = editor.findViewById(R.id.frm_sticker);
    }

    /** Picks the red test photo in the gallery. */
    private void addPhoto() throws Exception {
        // The click must start an ACTION_PICK intent. The test answers that intent as if the user
        // had picked photo.png, then idles the main looper so that the editor's result handling
        // and any work it posts finish before the caller inspects the layer.
        editor.findViewById(R.id.ll_gallery).performClick();
        Intent gallery = AppFlow.nextStarted();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(editor).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(AppFlow.file("photo.png"))));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Where the sticker layer draws the given colour; empty where it draws none. */
    private Rect find(Bitmap drawn, int color) {
        // Scans every pixel, and union() grows the rectangle to the bounding box of all matches.
        // For example, matches at (3,4) and (10,7) give Rect(3,4,11,8). With no match the
        // rectangle stays empty.
        Rect found = new Rect();
        for (int y = 0; y < drawn.getHeight(); y++) {
            for (int x = 0; x < drawn.getWidth(); x++) {
                if (drawn.getPixel(x, y) == color) {
                    found.union(x, y, x + 1, y + 1);
                }
            }
        }
        return found;
    }

    private Rect find(int color) {
        // The layer must already be laid out, because createBitmap throws for a width or height of
        // zero.
        Bitmap drawn = Bitmap.createBitmap(layer.getWidth(), layer.getHeight(), Bitmap.Config.ARGB_8888);
        layer.draw(new Canvas(drawn));
        return find(drawn, color);
    }

    /**
     * Sends down, one move and up at event times 0, 10 and 20 ms. When the start and end points
     * are equal, the drag acts as a tap, which the later tests use to select and delete stickers.
     */
    private void drag(float fromX, float fromY, float toX, float toY) {
        layer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, toY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void previewShowsAStillAndPlaysWithSeekBarAndTimes() {
        VideoView video = editor.findViewById(R.id.videoView);
        ShadowVideoView shadowVideo = shadowOf(video);
        Bitmap still = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // Registers the still as the frame at time 0 for the video's path, then calls the prepared
        // listener directly with a null player to simulate preparation, so the thumbnail can show
        // that frame.
        ShadowMediaMetadataRetriever.addFrame(shadowVideo.getVideoPath(), 0, still);
        shadowVideo.getOnPreparedListener().onPrepared(null);
        ImageView thumb = editor.findViewById(R.id.video_thumb);
        assertTrue(still.sameAs(((BitmapDrawable) thumb.getDrawable()).getBitmap()));
        ImageView playPause = editor.findViewById(R.id.video_playpause);

        // The duration is set before playing so that the seek bar's max and the total time reflect
        // 2 s. While the video plays, the thumbnail's drawable stays in place but its bitmap is
        // null.
        shadowVideo.setDuration(2000);
        playPause.performClick();
        assertTrue(video.isPlaying());
        assertNull(((BitmapDrawable) thumb.getDrawable()).getBitmap());
        assertEquals(R.drawable.pause, shadowOf(playPause.getDrawable()).getCreatedFromResId());
        // Idling for 250 ms lets the periodic updater run. Times are shown as h:m:s without
        // padding and with whole seconds cut off, so 1500 ms reads "0:0:1" and 2000 ms reads
        // "0:0:2".
        video.seekTo(1500);
        // The first update sets the progress before the max, so the second one shows it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        SeekBar seekBar = editor.findViewById(R.id.playpause_seek);
        assertEquals(1500, seekBar.getProgress());
        assertEquals("0:0:1", ((TextView) editor.findViewById(R.id.txt_currenttime)).getText().toString());
        assertEquals("0:0:2", ((TextView) editor.findViewById(R.id.txt_totaltime)).getText().toString());

        playPause.performClick();
        assertFalse(video.isPlaying());
        assertEquals(R.drawable.play, shadowOf(playPause.getDrawable()).getCreatedFromResId());
        // After pausing and destroying the activity, a further seek must leave the seek bar at
        // 1500, which shows that the updater stops together with the activity.
        new Instrumentation().callActivityOnDestroy(editor);
        video.seekTo(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(1500, seekBar.getProgress());
    }

    @Test
    public void galleryPhotoBecomesAStickerInEditMode() throws Exception {
        addPhoto();
        assertEquals(1, layer.getChildCount());
        Rect photo = find(PHOTO);
        assertEquals(layer.getWidth() / 2f, photo.exactCenterX(), 1);
        assertFalse(find(RESIZE).isEmpty());
        assertFalse(find(DELETE).isEmpty());
    }

    @Test
    public void stickerMovesScalesRotatesDeselectsAndDeletesByTouch() throws Exception {
        addPhoto();
        Rect photo = find(PHOTO);
        // Dragging from the photo's centre by (30,20) must move its centre by the same amount, to
        // within 1 px.
        drag(photo.centerX(), photo.centerY(), photo.centerX() + 30, photo.centerY() + 20);
        Rect moved = find(PHOTO);
        assertEquals(photo.centerX() + 30, moved.centerX(), 1);
        assertEquals(photo.centerY() + 20, moved.centerY(), 1);

        // The corner handle, turned a quarter about the centre and drawn out by half.
        Rect handle = find(RESIZE);
        // (dx, dy) is the handle's offset from the centre, and (-dy*1.5, dx*1.5) is that offset
        // turned a quarter and lengthened by half. For example, an offset of (40,20) becomes
        // (-30,60).
        float dx = handle.centerX() - moved.exactCenterX();
        float dy = handle.centerY() - moved.exactCenterY();
        drag(handle.centerX(), handle.centerY(), moved.exactCenterX() - dy * 1.5f, moved.exactCenterY() + dx * 1.5f);
        Rect turned = find(PHOTO);
        // A wide photo turned a quarter becomes tall, and because it was also enlarged, its new
        // height is greater than its old width.
        assertTrue(moved.width() > moved.height() && turned.height() > turned.width());
        assertTrue(turned.height() > moved.width());

        // A tap at (2,2) deselects the sticker, so the resize handle is no longer drawn.
        drag(2, 2, 2, 2);
        assertTrue(find(RESIZE).isEmpty());

        // Tapping the sticker's centre selects it again and brings back the delete handle, and a
        // tap on that handle removes the sticker view from the layer.
        drag(turned.centerX(), turned.centerY(), turned.centerX(), turned.centerY());
        Rect delete = find(DELETE);
        assertFalse(delete.isEmpty());
        drag(delete.centerX(), delete.centerY(), delete.centerX(), delete.centerY());
        assertEquals(0, layer.getChildCount());
    }

    @Test
    public void saveWritesTheStickerLayerRunsFfmpegAndOpensTheSavedScreen() throws Exception {
        addPhoto();
        // The success path needs deviceFfmpeg, while the failure test below runs without it and
        // expects the command to fail.
        AppFlow.deviceFfmpeg(editor);
        editor.findViewById(R.id.btsave).performClick();
        Intent saved = AppFlow.awaitStarted();
        assertEquals(VideoSaveActivity.class.getName(), saved.getComponent().getClassName());
        String output = saved.getStringExtra("videopath");
        // The output file must go in <external storage>/<app name>/ImageToVideo and be named with
        // digits followed by .mp4.
        File outputDir = new File(Environment.getExternalStorageDirectory(), editor.getString(R.string.app_name) + "/ImageToVideo");
        assertEquals(outputDir, new File(output).getParentFile());
        assertTrue(new File(output).getName().matches("\\d+\\.mp4"));

        // The sticker image written to StorageDirs.appDir has the layer's size and contains the
        // photo but no resize handle, so the handles are not saved into the image.
        File png = new File(StorageDirs.appDir, "stickerimage.png");
        Bitmap sticker = BitmapFactory.decodeFile(png.getPath());
        assertEquals(layer.getWidth(), sticker.getWidth());
        assertEquals(layer.getHeight(), sticker.getHeight());
        assertFalse(find(sticker, PHOTO).isEmpty());
        assertTrue(find(sticker, RESIZE).isEmpty());

        // Reads the library's private task and its command array by reflection. Element 0 is the
        // binary's path. After it come -y, which lets ffmpeg overwrite the output, then the
        // trimmed video and the PNG as the two inputs, then an overlay filter that puts the PNG's
        // top-left corner at the video's top-left corner, and last the output path.
        Object task = ReflectionHelpers.getField(FFmpeg.getInstance(editor), "ffmpegExecuteAsyncTask");
        List<String> command = Arrays.asList((String[]) ReflectionHelpers.getField(task, "cmd"));
        String trimmed = editor.getIntent().getStringExtra("videopath");
        assertEquals(Arrays.asList("-y", "-i", trimmed, "-i", png.getPath(), "-filter_complex", "overlay=0:0", output),
                command.subList(1, command.size()));
        assertTrue(command.get(0).endsWith("ffmpeg"));
    }

    @Test
    public void aFailedCommandClosesTheDialogAndOpensNoSavedScreen() throws Exception {
        // This host can't run the AAR's binary, so the command fails.
        addPhoto();
        editor.findViewById(R.id.btsave).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The command completes off the main looper, so this loop parks the thread for 20 ms in
        // real time and then idles the looper, up to 1500 times (30 s), until the completion
        // callback dismisses the progress dialog.
        for (int i = 0; i < 1500 && progress.isShowing(); i++) {
            LockSupport.parkNanos(20_000_000L);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(progress.isShowing());
        assertNull(AppFlow.nextStarted());
    }

    @Test
    public void aDeviceWithNoFfmpegBinaryIsToldSoAndOkClosesTheEditor() {
        // Opening the editor with the same intent but "mips" shows the not-supported alert, and
        // its positive button finishes that editor.
        VideoplayAvtivity noBinary = AppFlow.openEditor(editor.getIntent(), "mips");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(noBinary.getString(R.string.device_not_supported), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(noBinary.isFinishing());
    }
}
