/*
 * Entry point for the crop flow. activity() returns a builder that gathers the options as extras
 * on a template Intent, and start copies that Intent, points it at CropImageActivity and launches
 * it for a result. The caller's onActivityResult then hands the returned Intent to
 * getActivityResult, which wraps the cropped Uri or the error. The EXTRA_ keys are the names
 * CropImageActivity reads back.
 */
package com.zalralio.wifycab.Backend.Utilities.CropImage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Starts the crop screen (CropImageActivity), which picks an image from the gallery or the
 * camera, lets the user crop it and returns the cropped file's Uri on request code 203
 * (result code 204 on error).
 */
public class CropImage {

    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    /**
     * Both sides use these keys: enums and CompressFormat travel as Serializable extras and sizes
     * as ints, so a value written here must be read back with the matching getter.
     */
    static final String EXTRA_GUIDELINES = "crop_guidelines";
    static final String EXTRA_ASPECT_X = "crop_aspect_x";
    static final String EXTRA_ASPECT_Y = "crop_aspect_y";
    static final String EXTRA_FORMAT = "crop_format";
    static final String EXTRA_WIDTH = "crop_width";
    static final String EXTRA_HEIGHT = "crop_height";
    static final String EXTRA_SHAPE = "crop_shape";
    static final String EXTRA_RESULT_URI = "crop_result_uri";
    static final String EXTRA_RESULT_ERROR = "crop_result_error";

    public static ActivityBuilder activity() {
        return new ActivityBuilder();
    }

    /**
     * Reads the crop screen's result; null when the screen returned no data (e.g. cancelled).
     */
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null) return null;
        // Either field may be null: a success carries only the Uri, an error only the exception,
        // so the caller checks the result code or getError before using the Uri.
        return new ActivityResult((Uri) data.getParcelableExtra(EXTRA_RESULT_URI),
                (Exception) data.getSerializableExtra(EXTRA_RESULT_ERROR));
    }

    public static class ActivityBuilder {
        /**
         * A template holding only extras; each setter returns the builder so calls can be chained,
         * and a setter called twice keeps its last value.
         */
        private final Intent options = new Intent();

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            options.putExtra(EXTRA_GUIDELINES, guidelines);
            return this;
        }

        /**
         * Both numbers are stored, but the crop screen fixes the ratio only when both are above
         * zero, so 1, 1 gives a square and 0, 0 a free frame.
         */
        public ActivityBuilder setAspectRatio(int aspectRatioX, int aspectRatioY) {
            options.putExtra(EXTRA_ASPECT_X, aspectRatioX);
            options.putExtra(EXTRA_ASPECT_Y, aspectRatioY);
            return this;
        }

        public ActivityBuilder setOutputCompressFormat(Bitmap.CompressFormat format) {
            options.putExtra(EXTRA_FORMAT, format);
            return this;
        }

        /**
         * The crop is scaled to fit inside this box only when both sides are above zero, so 200 x
         * 200 turns a 400 x 300 crop into 200 x 150.
         */
        public ActivityBuilder setRequestedSize(int width, int height) {
            options.putExtra(EXTRA_WIDTH, width);
            options.putExtra(EXTRA_HEIGHT, height);
            return this;
        }

        public ActivityBuilder setCropShape(CropImageView.CropShape shape) {
            options.putExtra(EXTRA_SHAPE, shape);
            return this;
        }

        Intent getIntent(Context context) {
            // Copying the template means the class is set on the copy only, so repeated start
            // calls leave the builder unchanged.
            return new Intent(options).setClass(context, CropImageActivity.class);
        }

        public void start(Activity activity) {
            activity.startActivityForResult(getIntent(activity), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static class ActivityResult {
        private final Uri uri;
        private final Exception error;

        ActivityResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }
}
