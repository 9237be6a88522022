/*
 * setBitmap stores an image and clears ready; initImage must then run once the view has a size.
 * initImage scales the image to fit, centres it, builds the drawing matrix and recentres the crop
 * frame. onDraw draws through that matrix and, in crop mode, dims everything outside the frame.
 * onTouchEvent drags the frame within the image. crop and rotate replace the bitmap with a new
 * one, mark it edited and rerun initImage. getMergedBitmap hands back the current bitmap.
 */
package com.naver.plug.cafe.ui.profile.image;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the image fitted in the view; in crop mode a frame of the type's aspect can be dragged over
 * it, and crop keeps what is inside. Rotation turns the image a quarter to the right.
 */
public class ImageEditView extends View {

    /**
     * Only MODE_CROP changes behaviour; any other value acts as normal mode in onDraw and
     * onTouchEvent.
     */
    public static final int MODE_NORMAL = 2000;
    public static final int MODE_CROP = 3001;

    public enum ImageType {
        PROFILE(0, 1, 1),
        COVER(1, 16, 9);

        /**
         * code is what findImageType matches; aspectX:aspectY is the crop frame's shape, for
         * example 16:9 for COVER.
         */
        final int code;
        final int aspectX;
        final int aspectY;

        ImageType(int code, int aspectX, int aspectY) {
            this.code = code;
            this.aspectX = aspectX;
            this.aspectY = aspectY;
        }

        /** The type of that code; PROFILE for an unknown one. */
        public static ImageType findImageType(int code) {
            for (ImageType type : values()) {
                if (type.code == code) {
                    return type;
                }
            }
            return PROFILE;
        }

        public int getAspectX() {
            return aspectX;
        }

        public int getAspectY() {
            return aspectY;
        }
    }

    /** The kind of image the next edit is for. */
    public static int currentImageType = ImageType.PROFILE.code;

    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    /** Where the image is drawn, and the crop frame, in view pixels. */
    private final RectF imageRect = new RectF();
    private final RectF cropRect = new RectF();
    private Bitmap bitmap;
    /**
     * The frame is square until setType or setCropRectAspects changes it.
     */
    private int aspectX = 1;
    private int aspectY = 1;
    private int editMode = MODE_NORMAL;
    private boolean ready;
    private boolean edited;
    private float lastX;
    private float lastY;

    public ImageEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dimPaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3);
    }

    public void setType(ImageType type) {
        setCropRectAspects(type.getAspectX(), type.getAspectY());
    }

    /**
     * The frame is resized at once. Before initImage, imageRect is still empty, so the frame stays
     * empty until initImage resets it.
     */
    public void setCropRectAspects(int aspectX, int aspectY) {
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        resetCropRect();
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // While ready is false, onDraw, crop, rotate and touches do nothing.
        ready = false;
    }

    /**
     * Fits the image into the view and centres the crop frame; the image is ready afterwards.
     */
    public void initImage() {
        // This does nothing until the view is laid out, so it must be called again after layout if
        // called earlier.
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // For a 1080x1200 view and a 2000x1000 bitmap, scale is min(0.54, 1.2) = 0.54. The image
        // is drawn 1080x540, and imageRect is (0, 330, 1080, 870).
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float width = bitmap.getWidth() * scale;
        float height = bitmap.getHeight() * scale;
        imageRect.set((getWidth() - width) / 2, (getHeight() - height) / 2, (getWidth() + width) / 2, (getHeight() + height) / 2);
        // The matrix maps bitmap pixels to view pixels. postTranslate comes after setScale, so the
        // offset itself is not scaled.
        matrix.setScale(scale, scale);
        matrix.postTranslate(imageRect.left, imageRect.top);
        resetCropRect();
        ready = true;
        invalidate();
    }

    private void resetCropRect() {
        float width = imageRect.width();
        // The frame starts at full image width; if its height would exceed the image, it uses full
        // height instead. With a 1080x540 image and 16:9, the height of 607.5 exceeds 540, so the
        // frame becomes 960x540 at (60, 330, 1020, 870).
        float height = width * aspectY / aspectX;
        if (height > imageRect.height()) {
            height = imageRect.height();
            width = height * aspectX / aspectY;
        }
        cropRect.set(imageRect.centerX() - width / 2, imageRect.centerY() - height / 2,
                imageRect.centerX() + width / 2, imageRect.centerY() + height / 2);
        invalidate();
    }

    public boolean isImageReady() {
        return ready;
    }

    public boolean isEdited() {
        return edited;
    }

    public void setEditMode(int editMode) {
        this.editMode = editMode;
        invalidate();
    }

    /**
     * Keeps the part of the image inside the crop frame.
     */
    public void crop() {
        if (!ready) {
            return;
        }
        // One factor serves both axes because the fit kept the image's aspect; for example 2000 /
        // 1080 ≈ 1.85 bitmap pixels per view pixel.
        float scale = bitmap.getWidth() / imageRect.width();
        // Math.max and Math.min clamp rounding errors so that the rectangle stays inside the
        // bitmap, since Bitmap.createBitmap rejects a rectangle that extends past its source.
        int left = Math.max(0, Math.round((cropRect.left - imageRect.left) * scale));
        int top = Math.max(0, Math.round((cropRect.top - imageRect.top) * scale));
        int width = Math.min(bitmap.getWidth() - left, Math.round(cropRect.width() * scale));
        int height = Math.min(bitmap.getHeight() - top, Math.round(cropRect.height() * scale));
        if (width <= 0 || height <= 0) {
            return;
        }
        // initImage then fits the smaller image and recentres the frame on it.
        bitmap = Bitmap.createBitmap(bitmap, left, top, width, height);
        edited = true;
        initImage();
    }

    public void rotate() {
        if (!ready) {
            return;
        }
        Matrix rotation = new Matrix();
        // A positive angle turns the image clockwise, and width and height swap; initImage refits
        // the result.
        rotation.postRotate(90);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotation, true);
        edited = true;
        initImage();
    }

    /**
     * The edited image, at its own resolution.
     */
    public Bitmap getMergedBitmap() {
        // This is the field itself, the original bitmap until crop or rotate replace it.
        return bitmap;
    }

    public void release() {
        // After release, showing an image again needs setBitmap and then initImage.
        bitmap = null;
        ready = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || !ready) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, null);
        if (editMode == MODE_CROP) {
            // The four strips cover the image outside the frame: above and below it across the
            // full width, and left and right of it at the frame's height.
            canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, cropRect.top, dimPaint);
            canvas.drawRect(imageRect.left, cropRect.bottom, imageRect.right, imageRect.bottom, dimPaint);
            canvas.drawRect(imageRect.left, cropRect.top, cropRect.left, cropRect.bottom, dimPaint);
            canvas.drawRect(cropRect.right, cropRect.top, imageRect.right, cropRect.bottom, dimPaint);
            canvas.drawRect(cropRect, framePaint);
        }
    }

    /**
     * In crop mode a drag moves the frame, kept inside the image.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false outside crop mode leaves the touch to other views.
        if (editMode != MODE_CROP || !ready) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // dx is clamped between imageRect.left - cropRect.left (≤ 0) and imageRect.right -
            // cropRect.right (≥ 0). For example, with the frame 60 px from the left edge, a drag
            // of -100 moves it only -60.
            float dx = Math.max(imageRect.left - cropRect.left, Math.min(imageRect.right - cropRect.right, event.getX() - lastX));
            float dy = Math.max(imageRect.top - cropRect.top, Math.min(imageRect.bottom - cropRect.bottom, event.getY() - lastY));
            cropRect.offset(dx, dy);
            invalidate();
        }
        // The last position is recorded on every event, including the first touch, so the first
        // move is measured from where the finger went down; returning true keeps the rest of the
        // gesture coming here.
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
