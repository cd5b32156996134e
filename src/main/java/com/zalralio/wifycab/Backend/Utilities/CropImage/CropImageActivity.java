/*
 * Runs the crop flow in three steps. onCreate copies the builder's extras into the CropImageView
 * and the output settings, wires Cancel and Done, and launches the image chooser on a fresh start.
 * onActivityResult loads the picked image into the view, downsampling it through loadImage when it
 * arrives as a Uri. Done calls saveCroppedImage, which compresses the crop at quality 90 into a
 * new cache file; an IO or runtime failure in either step ends the screen through finishWithError.
 */
package com.zalralio.wifycab.Backend.Utilities.CropImage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.zalralio.wifycab.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The crop screen: offers the gallery or the camera, shows the picked image in a CropImageView
 * and writes the cropped image, in the asked format and size, to a file in the cache. Returns
 * its Uri (RESULT_OK), nothing (RESULT_CANCELED) or the error (result code 204).
 */
public class CropImageActivity extends Activity {

    /**
     * Request code of the chooser; onActivityResult ignores results that carry any other code.
     */
    private static final int PICK_IMAGE_REQUEST = 200;
    /**
     * Upper limit, in pixels, for the longer side of a decoded gallery image; the sample size is
     * doubled until the image fits.
     */
    private static final int MAX_SOURCE_SIDE = 2048;

    CropImageView cropImageView;
    Bitmap.CompressFormat format;
    int reqWidth, reqHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_image_activity);
        cropImageView = (CropImageView) findViewById(R.id.crop_image_view);

        Intent options = getIntent();
        if (options.hasExtra(CropImage.EXTRA_GUIDELINES))
            cropImageView.setGuidelines((CropImageView.Guidelines) options.getSerializableExtra(CropImage.EXTRA_GUIDELINES));
        if (options.hasExtra(CropImage.EXTRA_SHAPE))
            cropImageView.setCropShape((CropImageView.CropShape) options.getSerializableExtra(CropImage.EXTRA_SHAPE));
        // Missing extras read as 0, 0, which leaves the crop frame free.
        cropImageView.setAspectRatio(options.getIntExtra(CropImage.EXTRA_ASPECT_X, 0), options.getIntExtra(CropImage.EXTRA_ASPECT_Y, 0));
        // JPEG is used when the builder set no format.
        format = options.hasExtra(CropImage.EXTRA_FORMAT)
                ? (Bitmap.CompressFormat) options.getSerializableExtra(CropImage.EXTRA_FORMAT) : Bitmap.CompressFormat.JPEG;
        reqWidth = options.getIntExtra(CropImage.EXTRA_WIDTH, 0);
        reqHeight = options.getIntExtra(CropImage.EXTRA_HEIGHT, 0);

        findViewById(R.id.crop_image_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.crop_image_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveCroppedImage();
            }
        });

        // Only a first creation starts the chooser; a recreated activity has a non-null
        // savedInstanceState and does not open it again.
        if (savedInstanceState == null) pickImage();
    }

    /** A chooser of the apps that give an image, with the camera among them where there is one. */
    private void pickImage() {
        Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
        gallery.setType("image/*");
        gallery.addCategory(Intent.CATEGORY_OPENABLE);
        Intent chooser = Intent.createChooser(gallery, getString(R.string.crop_pick_source));
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_INITIAL_INTENTS puts the camera at the front of the chooser's list, and it is
        // added only when some app resolves ACTION_IMAGE_CAPTURE.
        if (camera.resolveActivity(getPackageManager()) != null)
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
        startActivityForResult(chooser, PICK_IMAGE_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE_REQUEST) return;
        // Backing out of the chooser, or a result with no data, cancels the whole crop screen.
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        try {
            // The gallery hands back a Uri; the camera without an output file a small bitmap.
            Bitmap image = data.getData() != null ? loadImage(data.getData())
                    : data.getExtras() != null ? (Bitmap) data.getExtras().get("data") : null;
            // decodeStream returns null for data it cannot decode, and the camera's "data" extra
            // may be absent; both end as this error.
            if (image == null) throw new IOException("The picked file is not an image");
            cropImageView.setImageBitmap(image);
        } catch (IOException | RuntimeException e) {
            finishWithError(e);
        }
    }

    private Bitmap loadImage(Uri uri) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels.
        bounds.inJustDecodeBounds = true;
        InputStream in = getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(in, null, bounds);
        in.close();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // A 5000 x 3000 image gives 5000 > 2048, then 2500 > 2048, then 1250, so inSampleSize
        // becomes 4 and the image decodes at about 1250 x 750. An undecodable stream leaves the
        // bounds at -1, the loop stops at 1, and the second decode returns null.
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SOURCE_SIDE)
            options.inSampleSize *= 2;
        in = getContentResolver().openInputStream(uri);
        Bitmap image = BitmapFactory.decodeStream(in, null, options);
        in.close();
        return image;
    }

    private void saveCroppedImage() {
        try {
            // Null means no image has been loaded yet, so pressing Done at that point ends with an
            // error and not with an empty file.
            Bitmap cropped = cropImageView.getCroppedImage(reqWidth, reqHeight);
            if (cropped == null) throw new IOException("No image to crop");
            // The extension follows the format; any format other than PNG or JPEG is named .webp.
            String extension = format == Bitmap.CompressFormat.PNG ? ".png" : format == Bitmap.CompressFormat.JPEG ? ".jpg" : ".webp";
            // A timestamped name gives each save its own file in the app's cache directory.
            File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + extension);
            OutputStream out = new FileOutputStream(file);
            try {
                // compress returns false when it cannot encode or write; the finally closes the
                // stream on success and on failure alike.
                if (!cropped.compress(format, 90, out)) throw new IOException("Cannot write " + file);
            } finally {
                out.close();
            }
            // Uri.fromFile gives a file: Uri that points into this app's private cache.
            setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT_URI, Uri.fromFile(file)));
            finish();
        } catch (IOException | RuntimeException e) {
            finishWithError(e);
        }
    }

    private void finishWithError(Exception e) {
        // Exceptions are Serializable, so the error itself travels as an extra under result code
        // 204.
        setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new Intent().putExtra(CropImage.EXTRA_RESULT_ERROR, e));
        finish();
    }
}
