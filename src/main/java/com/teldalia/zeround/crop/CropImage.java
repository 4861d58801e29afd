/*
 * onCreate reads the picture through decode and open, cuts the centred crop once into mCropped and
 * shows it. The Save button hands that same bitmap to save, which compresses it into the output
 * Uri. file: Uris are opened by path, and every other scheme goes through the content resolver,
 * both for reading and for writing.
 */
package com.teldalia.zeround.crop;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.teldalia.zeround.R;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops the picture given as the intent's data to the largest centred area with the aspectX:aspectY
 * ratio (1:1 by default) and shows it. Save writes it in outputFormat (JPEG by default) to the
 * EXTRA_OUTPUT Uri and returns RESULT_OK; Cancel, or a picture that cannot be read, returns
 * RESULT_CANCELED.
 */
public class CropImage extends NoSearchActivity implements View.OnClickListener {
    private final String TAG = CropImage.class.getSimpleName();
    /** Longest side the picture is decoded at. */
    private static final int MAX_SIDE = 1024;

    /**
     * Set only in onCreate, before the buttons get their listener, so save always finds it filled.
     */
    private Bitmap mCropped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);

        Bitmap source = decode(getIntent().getData());
        if (source == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        int aspectX = getIntent().getIntExtra("aspectX", 1);
        int aspectY = getIntent().getIntExtra("aspectY", 1);
        int width = source.getWidth();
        // Starts from the full width. A 300x500 picture at 1:1 gives 300x300. A 300x200 picture
        // gives height 300, which is too tall, so the branch fits the height instead and gets
        // 200x200.
        int height = width * aspectY / aspectX;
        if (height > source.getHeight()) {
            height = source.getHeight();
            width = height * aspectX / aspectY;
        }
        // The offsets centre the crop: in a 300x500 picture the 300x300 square starts at (0, 100).
        mCropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2,
                (source.getHeight() - height) / 2, width, height);

        ((ImageView) findViewById(R.id.img_crop)).setImageBitmap(mCropped);
        Button btn_cancel = (Button) findViewById(R.id.btn_cancel);
        Button btn_save = (Button) findViewById(R.id.btn_save);
        btn_cancel.setOnClickListener(this);
        btn_save.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                // A failed save still closes the screen, reporting RESULT_CANCELED instead of
                // RESULT_OK.
                setResult(save() ? RESULT_OK : RESULT_CANCELED);
                finish();
                break;
            case R.id.btn_cancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }

    private boolean save() {
        Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        String format = getIntent().getStringExtra("outputFormat");
        Bitmap.CompressFormat compressFormat = format == null
                ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.valueOf(format);
        try (OutputStream out = "file".equals(output.getScheme())
                ? new FileOutputStream(output.getPath()) : getContentResolver().openOutputStream(output)) {
            // compress signals failure by returning false rather than throwing, and onClick turns
            // that into RESULT_CANCELED.
            return mCropped.compress(compressFormat, 90, out);
        } catch (IOException e) {
            Log.w(TAG, "save " + output + ": " + e);
            return false;
        }
    }

    /**
     * Decodes the picture, halving its size until the longest side is at most MAX_SIDE.
     */
    private Bitmap decode(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the size, so the full picture is never held in memory
            // before the sample size is chosen.
            options.inJustDecodeBounds = true;
            try (InputStream in = open(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = 1;
            // Doubling keeps the sample size a power of two. For 3000x2000 it ends at 4: 3000/2 =
            // 1500 is still above 1024, while 3000/4 = 750 is not.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            // The stream is opened again because the bounds pass has already consumed the first
            // one.
            try (InputStream in = open(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | RuntimeException e) {
            // An unreadable Uri or a failed decode both end as null, which makes onCreate cancel.
            Log.w(TAG, "decode " + uri + ": " + e);
            return null;
        }
    }

    private InputStream open(Uri uri) throws IOException {
        return "file".equals(uri.getScheme()) ? new FileInputStream(uri.getPath()) : getContentResolver().openInputStream(uri);
    }
}
