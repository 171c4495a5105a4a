/*
 * Adds a white stroked frame to a bitmap, either after tilting it by a small random angle or after
 * scaling it to fit a box. Both methods draw with one shared stroke paint set up once in the
 * static block; scaleAndFrame turns its anti-aliasing off while drawing and back on afterwards.
 */
package net.lanrevio.akinatorlite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

/**
 * Class containing some static utilities for bitmap manipulation.
 */
public final class ImageUtilities {

    private static final float PHOTO_BORDER_WIDTH = 3.0f;
    private static final int PHOTO_BORDER_COLOR = 0xFFFFFFFF;
    /**
     * The tilt size is at least 2.5 degrees and less than 8.0, and the direction is chosen at
     * random.
     */
    private static final float ROTATION_ANGLE_MIN = 2.5f;
    private static final float ROTATION_ANGLE_EXTRA = 5.5f;
    private static final Random sRandom = new Random();
    private static final Paint sPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private static final Paint sStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    static {
        sStrokePaint.setStrokeWidth(PHOTO_BORDER_WIDTH);
        sStrokePaint.setStyle(Paint.Style.STROKE);
        sStrokePaint.setColor(PHOTO_BORDER_COLOR);
    }
    static Bitmap rotateAndFrame(Bitmap source) {
        final boolean clockwise = sRandom.nextFloat() >= 0.5f;
        final float angle = (ROTATION_ANGLE_MIN + sRandom.nextFloat() * ROTATION_ANGLE_EXTRA) *
                (clockwise ? 1.0f : -1.0f);

        final double radAngle = Math.toRadians(angle);
        final int sourceWidth = source.getWidth();
        final int sourceHeight = source.getHeight();

        final double cosAngle = Math.abs(Math.cos(radAngle));
        final double sinAngle = Math.abs(Math.sin(radAngle));

        final int strokedWidth = (int) (sourceWidth + 2 * PHOTO_BORDER_WIDTH);
        final int strokedHeight = (int) (sourceHeight + 2 * PHOTO_BORDER_WIDTH);

        // The output bitmap is sized to the rotated frame's bounding box. For a 100x50 source at 5
        // degrees, the stroked size is 106x56, cos is about 0.9962 and sin about 0.0872, giving
        // 110 by 65.
        final int width = (int) (strokedHeight * sinAngle + strokedWidth * cosAngle);
        final int height = (int) (strokedWidth * sinAngle + strokedHeight * cosAngle);

        // Centres the source in the output: in that example x = (110 - 100) / 2 = 5 and y = (65 -
        // 50) / 2 = 7.5.
        final float x = (width - sourceWidth) / 2.0f;
        final float y = (height - sourceHeight) / 2.0f;

        Bitmap decored = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(decored);
        // The canvas is rotated about the centre before drawing, so both the picture and its frame
        // are tilted.
        canvas.rotate(angle, width / 2.0f, height / 2.0f);
        canvas.drawBitmap(source, x, y, sPaint);
        // The 3-pixel stroke is centred on the picture's edges, so it overlaps the outer pixels of
        // the picture.
        canvas.drawRect(x, y, x + sourceWidth, y + sourceHeight, sStrokePaint);

        return decored;
    }

    /**
     * Scales uniformly to fit inside width x height. 400x200 into 100x100 uses min(0.25, 0.5) and
     * gives 100x50. The frame is drawn onto the scaled bitmap itself, or onto a copy when no
     * scaling was needed and the source came back as it is.
     */
    static Bitmap scaleAndFrame(Bitmap source, int width, int height) {
        final int sourceWidth = source.getWidth();
        final int sourceHeight = source.getHeight();

        final float scale = Math.min((float) width / (float) sourceWidth,
                (float) height / (float) sourceHeight);

        final int scaledWidth = (int) (sourceWidth * scale);
        final int scaledHeight = (int) (sourceHeight * scale);

        Bitmap decored = Bitmap.createScaledBitmap(source, scaledWidth, scaledHeight, true);
        // createScaledBitmap can return the source itself when no scaling is needed; the mutable
        // copy gives the canvas a bitmap of its own to draw on.
        if (decored == source) {
            decored = source.copy(Bitmap.Config.ARGB_8888, true);
        }
        Canvas canvas = new Canvas(decored);
        sStrokePaint.setAntiAlias(false);
        // The rectangle is inset from 1 to size minus 2 so that the stroke stays inside the
        // bitmap, and it is drawn without anti-aliasing.
        canvas.drawRect(1, 1, scaledWidth - 2, scaledHeight - 2, sStrokePaint);
        sStrokePaint.setAntiAlias(true);

        return decored;
    }
}
