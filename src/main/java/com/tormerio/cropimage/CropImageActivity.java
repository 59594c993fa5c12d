/*
 * Lets the user crop an image named by the calling intent and writes the crop as a JPEG file.
 * onCreate reads image_uri, output_path, output_x, output_y and scale from the extras, and
 * finishes with a toast when they are unusable. Otherwise it sets the crop frame's aspect ratio
 * and shows a downsampled copy of the image with its EXIF data. Confirm crops, optionally resizes,
 * saves, and returns RESULT_OK only when the file was written, while cancel returns
 * RESULT_CANCELED.
 */
package com.tormerio.cropimage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.galmelin.instamessage.free.R;
import com.eltevia.ui.activity.BaseActivity;
import com.edmodo.cropper.CropImageView;
import com.tormerio.commons.utils.HSLog;
import com.eltevia.common.utils.UriUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CropImageActivity extends BaseActivity implements View.OnClickListener {
    private CropImageView cropView;
    private View cancelButton;
    private View confirmButton;

    private Uri imageUri;
    private String outputPath;
    /**
     * Target size in pixels; 0 in either dimension leaves the crop frame's aspect ratio free.
     */
    private int outputX;
    private int outputY;
    /**
     * When true, the crop is resized to exactly outputX by outputY, so both must then be non-zero.
     */
    private boolean scale;
    
    /**
     * Both bitmaps are owned here and recycled in onDestroy.
     */
    private Bitmap sourceBitmap;
    private Bitmap croppedBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.crop_image_activity);
        this.cropView = (CropImageView) this.findViewById(R.id.crop_image_view);
        this.cancelButton = this.findViewById(R.id.crop_cancel);
        this.confirmButton = this.findViewById(R.id.crop_confirm);

        this.cancelButton.setOnClickListener(this);
        this.confirmButton.setOnClickListener(this);
        
        // Missing extras become an empty bundle, so each value falls back to null, 0 or false, and
        // the checks below reject the call.
        Bundle extras = this.getIntent().getExtras() != null ? this.getIntent().getExtras() : new Bundle();
        this.imageUri = (Uri) extras.get("image_uri");
        this.outputPath = extras.getString("output_path");
        this.outputX = extras.getInt("output_x");
        this.outputY = extras.getInt("output_y");
        this.scale = extras.getBoolean("scale");
        
        if (this.imageUri == null) {
            Toast.makeText(this, this.getString(R.string.failed), Toast.LENGTH_SHORT).show();
            finish();
        } else if (this.outputPath == null) {
            Toast.makeText(this, this.getString(R.string.failed), Toast.LENGTH_SHORT).show();
            finish();
        } else if (this.scale && (this.outputX == 0 || this.outputY == 0)) {
            Toast.makeText(this, this.getString(R.string.failed), Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // Either size 0 frees the frame; otherwise, for example, 300 by 200 fixes it to a 3:2
            // ratio.
            if (this.outputX == 0 || this.outputY == 0) {
                cropView.setFixedAspectRatio(false);
            } else {
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(outputX, outputY);
            }
            
            // EXIF reading is best-effort: if the uri gives no readable file path, exif stays null
            // and is passed on as null.
            ExifInterface exif = null;
            try {
                String realFilePath = UriUtils.getFilePath(this, this.imageUri);
                exif = new ExifInterface(realFilePath);
            } catch (Exception ex) {
                ex.printStackTrace();
                HSLog.e(String.valueOf(ex));
            }

            this.sourceBitmap = this.loadBitmap(this.imageUri);
            cropView.setImageBitmap(sourceBitmap, exif);
        }

    }

    @Override
    protected void onDestroy() {
        if (this.croppedBitmap != null) {
            this.croppedBitmap.recycle();
            this.croppedBitmap = null;
        }
        
        // The crop view is cleared before the source bitmap is recycled, so it no longer
        // references it.
        this.cropView.setImageBitmap(null);
        
        if (this.sourceBitmap != null) {
            this.sourceBitmap.recycle();
            this.sourceBitmap = null;
        }
        
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if (view == cancelButton) {
            this.setResult(Activity.RESULT_CANCELED);
            this.finish();
        } else if (view == confirmButton) {
            // Any missing crop or failed save ends in RESULT_CANCELED.
            boolean saveSuccess = false;
            croppedBitmap = cropView.getCroppedImage();
            if (croppedBitmap != null && this.outputPath != null) {
                if (this.scale) {
                    croppedBitmap = this.scaleBitmap(croppedBitmap, this.outputX, this.outputY);
                }
                saveSuccess = this.saveBitmap(croppedBitmap, this.outputPath);
            }
            
            if (saveSuccess) {
                this.setResult(Activity.RESULT_OK);
            } else {
                this.setResult(Activity.RESULT_CANCELED);
            }
            
            this.finish();
        }
    }

    /**
     * Decodes twice, first only the bounds, then with a power-of-two sample size that brings the
     * larger side near 1024 pixels. Returns null when the uri cannot be opened or read.
     */
    private Bitmap loadBitmap(Uri uri) {
        Bitmap bitmap = null;
        InputStream inputStream = null;
        try {
            inputStream = this.getContentResolver().openInputStream(uri);
            BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
            boundsOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputStream, null, boundsOptions);
            inputStream.close();

            int scale = 1;
            int bitmapMaxWidth = 1024;
            // The exponent is rounded, not rounded up. A 3000-pixel side gives
            // log(1024/3000)/log(0.5) ≈ 1.55, rounded to 2, so the scale is 4 and the result is
            // 750 pixels. Sides up to about 1448 round to 0 and stay full size.
            if (boundsOptions.outHeight > bitmapMaxWidth || boundsOptions.outWidth > bitmapMaxWidth) {
                scale = (int) Math.pow(2,
                        Math.round(Math.log(bitmapMaxWidth / (double) Math.max(boundsOptions.outHeight, boundsOptions.outWidth)) / Math.log(0.5)));
            }

            BitmapFactory.Options sampleOption = new BitmapFactory.Options();
            sampleOption.inSampleSize = scale;


            // The stream is reopened because the bounds pass consumed the first one.
            inputStream = this.getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(inputStream, null, sampleOption);
            inputStream.close();
        } catch (FileNotFoundException e) {
            Log.e("CropImageActivity", "file " + uri + " not found");
        } catch (IOException e) {
            Log.e("CropImageActivity", "file " + uri + " not found");
        }
        
        return bitmap;
    }

    /**
     * The input is recycled when a new bitmap was created, so callers must use only the returned
     * one.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, int targetWidth, int targetHeight) {
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
        if (bitmap != scaled && bitmap != null) {
            bitmap.recycle();
        }
        return scaled;
    }

    /**
     * Creates missing parent directories and the file, writes a JPEG at quality 60, and returns
     * compress's result; any IOException yields false.
     */
    private boolean saveBitmap(Bitmap bitmap, String path) {
        FileOutputStream fileOutputStream = null;
        File dstFile = new File(path);
        boolean success = false;
        try {
            dstFile.getParentFile().mkdirs();
            dstFile.createNewFile();

            fileOutputStream = new FileOutputStream(dstFile);
            boolean compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            success = compressed;
        } catch (IOException e) {
            e.printStackTrace();
            success = false;
        } finally {
            // Closes again in case an exception skipped the close in the try block.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return success;
    }
}
