/*
 * Holds one bitmap and a crop rectangle measured in bitmap pixels. setImageBitmap and
 * setAspectRatio reset the rectangle. onDraw and onTouchEvent each recompute scale and offset from
 * the current view size, draw the image letterboxed with everything outside the frame dimmed, and
 * convert touches back into bitmap pixels for move and resize. getCroppedImage cuts the rectangle
 * out of the bitmap and can scale it and mask it to an oval.
 */
package com.zalralio.wifycab.Backend.Utilities.CropImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows an image fitted into the view and a crop frame over it (rectangle or oval, optionally a
 * fixed aspect ratio and rule-of-thirds guidelines). Dragging inside the frame moves it, dragging
 * a corner resizes it. The frame is kept in image pixels, so getCroppedImage works even before
 * the view is laid out.
 */
public class CropImageView extends View {

    public enum Guidelines { OFF, ON }

    public enum CropShape { RECTANGLE, OVAL }

    private Bitmap bitmap;
    /**
     * Measured in bitmap pixels, not view pixels; move and resize keep it inside the bitmap.
     */
    private final RectF crop = new RectF();
    private int aspectX, aspectY;
    private Guidelines guidelines = Guidelines.OFF;
    private CropShape cropShape = CropShape.RECTANGLE;

    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    /**
     * Screen density, used so that touch reach, minimum frame size and stroke widths keep the same
     * physical size on every screen.
     */
    private final float density;

    // view position of the image: view = image * scale + offset
    private float scale = 1, offsetX, offsetY;
    private int dragCorner = -1; // 0..3 = corner being resized, 4 = moving, -1 = nothing
    private float lastX, lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        dimPaint.setColor(Color.argb(150, 0, 0, 0));
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        // The frame is drawn 2 dp wide, and guidelines and the oval's bounding box use 1 dp.
        framePaint.setStrokeWidth(2 * density);
        linePaint.setColor(Color.argb(170, 255, 255, 255));
        linePaint.setStrokeWidth(density);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        resetCropRect();
    }

    public void setGuidelines(Guidelines guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    public void setCropShape(CropShape cropShape) {
        this.cropShape = cropShape;
        invalidate();
    }

    /** 0, 0 leaves the frame free. */
    public void setAspectRatio(int aspectX, int aspectY) {
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        // A ratio set before any image only gets stored, since resetCropRect does nothing without
        // a bitmap; setImageBitmap applies it later.
        resetCropRect();
    }

    /** The framed part of the image scaled to fit inside reqWidth x reqHeight (0 keeps its size); oval crops are transparent outside the oval. */
    public Bitmap getCroppedImage(int reqWidth, int reqHeight) {
        if (bitmap == null) return null;
        Rect r = new Rect();
        // The rectangle is rounded to whole pixels and clipped to the bitmap, so createBitmap
        // never reads outside it.
        crop.round(r);
        r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Width and height are kept at least 1, because createBitmap rejects a zero size.
        Bitmap result = Bitmap.createBitmap(bitmap, r.left, r.top, Math.max(1, r.width()), Math.max(1, r.height()));
        if (reqWidth > 0 && reqHeight > 0) {
            // The smaller factor preserves the aspect: a 400 x 300 crop with 200 x 200 gives
            // min(0.5, 0.667) = 0.5, so 200 x 150. The factor can exceed 1, which enlarges a small
            // crop.
            float f = Math.min(reqWidth / (float) result.getWidth(), reqHeight / (float) result.getHeight());
            result = Bitmap.createScaledBitmap(result, Math.max(1, Math.round(result.getWidth() * f)),
                    Math.max(1, Math.round(result.getHeight() * f)), true);
        }
        if (cropShape == CropShape.OVAL) {
            Bitmap oval = Bitmap.createBitmap(result.getWidth(), result.getHeight(), Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // The shader fills the oval with the crop's pixels, and the corners of the ARGB_8888
            // canvas stay transparent because nothing is drawn there.
            paint.setShader(new BitmapShader(result, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            new Canvas(oval).drawOval(new RectF(0, 0, result.getWidth(), result.getHeight()), paint);
            result = oval;
        }
        return result;
    }

    /** The largest frame of the aspect ratio inside the image, shrunk to 90% and centred. */
    private void resetCropRect() {
        if (bitmap == null) return;
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        if (aspectX > 0 && aspectY > 0) {
            // For a 1000 x 800 image at 1:1, k = min(1000, 800) * 0.9 = 720, which gives a 720 x
            // 720 frame offset by (140, 40).
            float k = Math.min(w / aspectX, h / aspectY) * 0.9f;
            crop.set(0, 0, k * aspectX, k * aspectY);
        } else {
            crop.set(0, 0, w * 0.9f, h * 0.9f);
        }
        crop.offset((w - crop.width()) / 2, (h - crop.height()) / 2);
        invalidate();
    }

    private void updateScale() {
        // Fits the whole bitmap: a 1000 x 800 image in a 500 x 600 view gives scale 0.5, offsetX 0
        // and offsetY 100.
        scale = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
        offsetX = (getWidth() - bitmap.getWidth() * scale) / 2;
        offsetY = (getHeight() - bitmap.getHeight() * scale) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until an image is set and layout has given the view a width.
        if (bitmap == null || getWidth() == 0) return;
        updateScale();
        RectF image = new RectF(offsetX, offsetY, offsetX + bitmap.getWidth() * scale, offsetY + bitmap.getHeight() * scale);
        canvas.drawBitmap(bitmap, null, image, null);
        RectF frame = new RectF(crop.left * scale + offsetX, crop.top * scale + offsetY,
                crop.right * scale + offsetX, crop.bottom * scale + offsetY);
        Path outside = new Path();
        // An even-odd fill of the image rectangle plus the frame shape paints only the area
        // between them, so the framed part stays undimmed.
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(image, Path.Direction.CW);
        if (cropShape == CropShape.OVAL) outside.addOval(frame, Path.Direction.CW);
        else outside.addRect(frame, Path.Direction.CW);
        canvas.drawPath(outside, dimPaint);
        if (guidelines == Guidelines.ON) {
            for (int i = 1; i < 3; i++) {
                float x = frame.left + frame.width() * i / 3, y = frame.top + frame.height() * i / 3;
                canvas.drawLine(x, frame.top, x, frame.bottom, linePaint);
                canvas.drawLine(frame.left, y, frame.right, y, linePaint);
            }
        }
        if (cropShape == CropShape.OVAL) canvas.drawOval(frame, framePaint);
        // For an oval, its bounding rectangle is also drawn in the thinner line paint, which shows
        // the corners that resize grabs.
        canvas.drawRect(frame, cropShape == CropShape.OVAL ? linePaint : framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || getWidth() == 0) return false;
        updateScale();
        // Converts the touch to bitmap pixels by inverting view = image * scale + offset.
        float x = (event.getX() - offsetX) / scale, y = (event.getY() - offsetY) / scale;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragCorner = -1;
                // 24 dp expressed in bitmap pixels; when more than one corner is within reach, the
                // last one checked wins.
                float reach = 24 * density / scale;
                for (int i = 0; i < 4; i++) {
                    if (Math.abs(x - cornerX(i)) <= reach && Math.abs(y - cornerY(i)) <= reach) dragCorner = i;
                }
                // A touch inside the frame starts a move only when no corner is within reach.
                if (dragCorner < 0 && crop.contains(x, y)) dragCorner = 4;
                lastX = x;
                lastY = y;
                // Stops a scrolling parent from taking over the gesture once a drag has started.
                if (dragCorner >= 0) getParent().requestDisallowInterceptTouchEvent(true);
                // Returning false for a touch outside the frame means the view receives none of
                // the rest of that gesture.
                return dragCorner >= 0;
            case MotionEvent.ACTION_MOVE:
                if (dragCorner == 4) move(x - lastX, y - lastY);
                else if (dragCorner >= 0) resize(x, y);
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragCorner = -1;
                return true;
        }
        return false;
    }

    // corners: 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left
    private float cornerX(int i) {
        return i == 0 || i == 3 ? crop.left : crop.right;
    }

    private float cornerY(int i) {
        return i < 2 ? crop.top : crop.bottom;
    }

    private void move(float dx, float dy) {
        // Clamps the move so the frame stops at the bitmap edges: with left at 10, a drag of -30
        // becomes -10.
        dx = Math.max(-crop.left, Math.min(dx, bitmap.getWidth() - crop.right));
        dy = Math.max(-crop.top, Math.min(dy, bitmap.getHeight() - crop.bottom));
        crop.offset(dx, dy);
    }

    /** The dragged corner follows the finger; the opposite corner stays put. */
    private void resize(float x, float y) {
        // The anchor is the opposite corner, since (i + 2) % 4 pairs 0 with 2 and 1 with 3.
        float ax = cornerX((dragCorner + 2) % 4), ay = cornerY((dragCorner + 2) % 4);
        boolean right = dragCorner == 1 || dragCorner == 2, down = dragCorner >= 2;
        float maxW = right ? bitmap.getWidth() - ax : ax, maxH = down ? bitmap.getHeight() - ay : ay;
        // The minimum side is 32 dp in bitmap pixels, but never more than the room left toward the
        // bitmap edge.
        float min = Math.min(32 * density / scale, Math.min(maxW, maxH));
        float w = Math.max(min, Math.min(maxW, right ? x - ax : ax - x));
        float h = Math.max(min, Math.min(maxH, down ? y - ay : ay - y));
        if (aspectX > 0 && aspectY > 0) {
            // With a ratio, the larger of the two requested sizes decides, capped by the room on
            // both axes: at 4:3, w 400 and h 200 give k = 100, so 400 x 300 if there is room.
            float k = Math.min(Math.max(w / aspectX, h / aspectY), Math.min(maxW / aspectX, maxH / aspectY));
            w = k * aspectX;
            h = k * aspectY;
        }
        // The frame is rebuilt outward from the anchor in the dragged corner's direction, so left
        // stays below right and top below bottom.
        crop.set(right ? ax : ax - w, down ? ay : ay - h, right ? ax + w : ax, down ? ay + h : ay);
    }
}
