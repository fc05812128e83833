/*
 * Draws one bitmap through a single Matrix that drawing and hit-testing share. onDraw maps the
 * bitmap's corners through it for the frame and handles, and onTouchEvent inverts it to test
 * whether a touch lands on the picture. A touch-down chooses delete, resize or move from where the
 * finger lands. Each later move edits the matrix by the finger's change since the previous event,
 * and any other action ends the gesture. Selection and stacking among stickers are left to the
 * StickerOperationListener, which must be set before a touch reaches the bitmap.
 */
package sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import ff.video.pe.photo.lagana.app.videopephoto.R;

/**
 * A photo laid over the video. It fills its parent and draws the photo placed by a matrix, first
 * fitted into half the view and centred. In edit mode it also draws a frame with a delete handle
 * on the top-left corner and a scale-and-rotate handle on the bottom-right one.
 */
public class StickerView extends View {

    public interface StickerOperationListener {
        void onDelete();

        void onSelect(StickerView view);

        void onBringToTop(StickerView view);
    }

    private static final int NONE = 0, MOVE = 1, RESIZE = 2;

    private final Bitmap deleteHandle, resizeHandle;
    private final Paint framePaint = new Paint();
    private final Matrix matrix = new Matrix();
    /**
     * Stays null until setBitmap; while it is null, onDraw draws nothing and touches pass through.
     */
    private Bitmap bitmap;
    private boolean inEdit;
    private StickerOperationListener operationListener;
    private int mode = NONE;
    /**
     * The finger position from the previous handled event; moves are measured from it.
     */
    private float lastX, lastY;

    public StickerView(Context context) {
        super(context);
        deleteHandle = BitmapFactory.decodeResource(getResources(), R.drawable.sticker_delete);
        resizeHandle = BitmapFactory.decodeResource(getResources(), R.drawable.sticker_resize);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Before layout the size is 0 by 0 and fit returns early; onSizeChanged fits the bitmap on
        // the first layout.
        fit(getWidth(), getHeight());
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(StickerOperationListener operationListener) {
        this.operationListener = operationListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the first size, coming from 0 by 0, refits, so a later resize keeps the user's
        // placement.
        if (oldw == 0 && oldh == 0) {
            fit(w, h);
        }
    }

    private void fit(int width, int height) {
        if (bitmap == null || width == 0 || height == 0) {
            return;
        }
        // Example: a 400x200 bitmap in a 1000x800 view gives min(500/400, 400/200) = 1.25, so it
        // draws at 500x250, shifted by (250, 275) to centre it.
        float scale = Math.min(width / 2f / bitmap.getWidth(), height / 2f / bitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((width - bitmap.getWidth() * scale) / 2, (height - bitmap.getHeight() * scale) / 2);
        invalidate();
    }

    /**
     * The photo's corners on the view: top-left, top-right, bottom-right, bottom-left.
     */
    private float[] corners() {
        float[] points = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, null);
        if (inEdit) {
            float[] c = corners();
            for (int i = 0; i < 8; i += 2) {
                // (i + 2) % 8 wraps from the last corner back to the first, closing the frame.
                canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], framePaint);
            }
            canvas.drawBitmap(deleteHandle, c[0] - deleteHandle.getWidth() / 2f, c[1] - deleteHandle.getHeight() / 2f, null);
            canvas.drawBitmap(resizeHandle, c[4] - resizeHandle.getWidth() / 2f, c[5] - resizeHandle.getHeight() / 2f, null);
        }
    }

    private static boolean onHandle(Bitmap handle, float hx, float hy, float x, float y) {
        // The hit area is a circle whose radius is half the handle's width, whatever its height.
        return Math.hypot(x - hx, y - hy) <= handle.getWidth() / 2f;
    }

    private boolean onPicture(float x, float y) {
        // Mapping the touch back into bitmap pixels makes the test exact even after rotation and
        // scaling.
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight();
    }

    /**
     * A touch that misses the photo and its handles is not consumed, so it reaches the views
     * below.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] c = corners();
                // Delete wins over resize, and both handles count only in edit mode, even where
                // they stick out past the picture.
                if (inEdit && onHandle(deleteHandle, c[0], c[1], x, y)) {
                    operationListener.onDelete();
                    return true;
                }
                if (inEdit && onHandle(resizeHandle, c[4], c[5], x, y)) {
                    mode = RESIZE;
                } else if (onPicture(x, y)) {
                    mode = MOVE;
                    operationListener.onSelect(this);
                    operationListener.onBringToTop(this);
                } else {
                    // Refusing the touch-down means this view receives no further events of that
                    // gesture.
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == MOVE) {
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == RESIZE) {
                    // Scales by the change of the finger's distance from the centre, and turns by
                    // the change of its angle about it.
                    float[] corners = corners();
                    // The midpoint of the top-left to bottom-right diagonal stays the centre under
                    // any scale and rotation.
                    float cx = (corners[0] + corners[4]) / 2;
                    float cy = (corners[1] + corners[5]) / 2;
                    // Example: if the finger moves from 100 px to 150 px from the centre, the
                    // scale is 1.5; going from 0° to 90° about it turns the photo by 90°.
                    float scale = (float) (Math.hypot(x - cx, y - cy) / Math.hypot(lastX - cx, lastY - cy));
                    float angle = (float) Math.toDegrees(Math.atan2(y - cy, x - cx) - Math.atan2(lastY - cy, lastX - cx));
                    matrix.postScale(scale, scale, cx, cy);
                    matrix.postRotate(angle, cx, cy);
                }
                invalidate();
                break;
            default:
                // Up, cancel and every other action end the gesture, so a stray move changes
                // nothing.
                mode = NONE;
                break;
        }
        // Updated after the touch-down as well, so the first move's change is measured from where
        // the finger landed.
        lastX = x;
        lastY = y;
        return true;
    }
}
