/*
 * Lets the user crop an image to the sizes the caller asks for in the intent's extras. onCreate
 * decodes the file once into source, shows it and wires Cancel and Save. Save reads the extras,
 * then crops and writes the files on a TaskScheduler thread. It then returns to the UI thread to
 * set the result and finish. Every crop is cut from the same shared source bitmap, so the decode
 * in onCreate must succeed before save can run.
 */
package com.pelvorix.android.pop.app.imageviewer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.util.DeviceChecks;
import com.pelvorix.android.util.TaskScheduler;

import app.common.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Crops the image file in the intent's data. The crop is the largest centred rectangle of
 * aspectX:aspectY, scaled to outputX x outputY and saved to "customSave1"; with "crop2Direction"
 * a landscape crop (both sizes swapped) is saved to "customSave2" as well. Save returns
 * RESULT_OK once all are written.
 */
public class CropImage extends BaseActivity {

    /**
     * Decoded and subsampled in onCreate; both crops read from it.
     */
    private Bitmap source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        setTitle(getIntent().getStringExtra("title"));
        // The larger output side sets the decode size, so one decode serves both the normal crop
        // and the swapped one.
        source = decode(getIntent().getData().getPath(), Math.max(getIntent().getIntExtra("outputX", 0),
                getIntent().getIntExtra("outputY", 0)));
        // Null when the file can't be decoded; the activity then shows a toast and closes without
        // a result.
        if (source == null) {
            Toast.makeText(this, R.string.crop_image_failed, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.crop_image)).setImageBitmap(source);
        findViewById(R.id.crop_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.crop_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled so a second tap can't start a second save while the first runs; the
                // activity finishes either way.
                v.setEnabled(false);
                save();
            }
        });
    }

    /** Decodes the image no smaller than needed for the largest output side. */
    private static Bitmap decode(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while the short side, halved once more, still reaches size. For
        // example, a 4000x3000 image with size 1000: 3000/2=1500 is at least 1000, so sample
        // becomes 2; 3000/4=750 is below 1000, so it stops and decodes at 2000x1500.
        while (Math.min(options.outWidth, options.outHeight) / (sample * 2) >= size) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    private void save() {
        final int outputX = getIntent().getIntExtra("outputX", 0);
        final int outputY = getIntent().getIntExtra("outputY", 0);
        // Without aspect extras the aspect follows the output size, so scaling the crop doesn't
        // distort it.
        final int aspectX = getIntent().getIntExtra("aspectX", outputX);
        final int aspectY = getIntent().getIntExtra("aspectY", outputY);
        final boolean both = getIntent().getBooleanExtra("crop2Direction", false);
        TaskScheduler.execute(new Runnable() {
            @Override
            public void run() {
                // && short-circuits: if the first file fails, the swapped second crop is never
                // tried and the save counts as failed. Without crop2Direction only the first file
                // decides.
                final boolean saved = crop(outputX, outputY, aspectX, aspectY, getIntent().getStringExtra("customSave1"))
                        && (!both || crop(outputY, outputX, aspectY, aspectX, getIntent().getStringExtra("customSave2")));
                // The result, the toast and finish must run on the UI thread, so the outcome is
                // posted back there.
                DeviceChecks.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (saved) {
                            setResult(RESULT_OK);
                        } else {
                            Toast.makeText(CropImage.this, R.string.crop_image_failed, Toast.LENGTH_SHORT).show();
                        }
                        finish();
                    }
                });
            }
        });
    }

    private boolean crop(int width, int height, int aspectX, int aspectY, String path) {
        int w = source.getWidth();
        int h = source.getHeight();
        int cropWidth = w;
        int cropHeight = h;
        // Compares w/h with aspectX/aspectY by cross-multiplying in long, which avoids division
        // and int overflow. A wider source keeps its height and trims its width; otherwise it
        // keeps its width and trims its height. For example, 2000x1500 at 1:1: 2000 > 1500, so the
        // crop is 1500x1500 starting at x=250.
        if ((long) w * aspectY > (long) h * aspectX) {
            cropWidth = (int) ((long) h * aspectX / aspectY);
        } else {
            cropHeight = (int) ((long) w * aspectY / aspectX);
        }
        // Each offset is half the trimmed margin, which centres the crop.
        Bitmap cropped = Bitmap.createBitmap(source, (w - cropWidth) / 2, (h - cropHeight) / 2, cropWidth, cropHeight);
        Bitmap scaled = Bitmap.createScaledBitmap(cropped, width, height, true);
        File file = new File(path);
        // Creates the target folder first so the stream can open in a new directory.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // Writes JPEG at quality 90 and returns compress's result; an IOException from opening
            // or closing the stream gives false.
            return scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        }
    }
}
