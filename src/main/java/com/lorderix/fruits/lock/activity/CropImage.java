/*
 * Lets the user confirm a fixed, centred crop of an image file and writes the crop back in place.
 * onCreate decodes the file, computes the frame once with cropFrame and shows a marked copy. The
 * Save listener cuts that same frame from the unmarked bitmap, overwrites the file as JPEG and
 * finishes, so the caller reads the result from the path it passed in.
 */
package com.lorderix.fruits.lock.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.lorderix.fruits.lock.R;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops the image at the extra "image-path" to the largest centred rectangle of
 * "aspectX":"aspectY". Save writes that area over the same file and returns RESULT_OK with
 * "image-path"; Cancel returns RESULT_CANCELED.
 */
public class CropImage extends AppCompatActivity {

    String imagePath;
    Bitmap bitmap;
    /**
     * Set once in onCreate and reused by saveCrop, so the saved area is exactly the one drawn on
     * the preview.
     */
    Rect frame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);

        imagePath = getIntent().getStringExtra("image-path");
        bitmap = BitmapFactory.decodeFile(imagePath);
        // Missing aspect extras default to 1, which gives a square frame.
        frame = cropFrame(bitmap.getWidth(), bitmap.getHeight(),
                getIntent().getIntExtra("aspectX", 1), getIntent().getIntExtra("aspectY", 1));

        // The image is shown with its crop frame drawn over it.
        Bitmap preview = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        // The copy is mutable so the Canvas can draw on it, and it keeps the frame line out of
        // bitmap, which saveCrop cuts from. The stroke is 1% of the width and at least 2 px, so a
        // 300 px wide image gives 3.
        paint.setStrokeWidth(Math.max(2, bitmap.getWidth() / 100));
        new Canvas(preview).drawRect(frame, paint);
        ((ImageView) findViewById(R.id.imgCrop)).setImageBitmap(preview);

        findViewById(R.id.btnCropSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCrop();
            }
        });
        findViewById(R.id.btnCropCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * The largest rectangle of aspectX:aspectY that fits a width x height image, centred in it.
     */
    static Rect cropFrame(int width, int height, int aspectX, int aspectY) {
        // Fits the full width first and falls back to the full height when that frame is too tall;
        // integer division truncates. For 300x100 at 1:1, 300 > 100, so the frame is 100x100 at
        // left 100, top 0. For 100x300 at 2:1, a height of 50 fits, so the frame is 100x50 at left
        // 0, top 125. aspectX and aspectY must be non-zero.
        int frameWidth = width;
        int frameHeight = width * aspectY / aspectX;
        if (frameHeight > height) {
            frameHeight = height;
            frameWidth = height * aspectX / aspectY;
        }
        int left = (width - frameWidth) / 2;
        int top = (height - frameHeight) / 2;
        return new Rect(left, top, left + frameWidth, top + frameHeight);
    }

    private void saveCrop() {
        Bitmap cropped = Bitmap.createBitmap(bitmap, frame.left, frame.top, frame.width(), frame.height());
        try (FileOutputStream out = new FileOutputStream(imagePath)) {
            // The crop is always written as JPEG at full quality, whatever format the file had
            // before, and RESULT_OK is set only after compress returns.
            cropped.compress(Bitmap.CompressFormat.JPEG, 100, out);
            setResult(RESULT_OK, new Intent().putExtra("image-path", imagePath));
        } catch (IOException e) {
            Log.e("CropImage", "Error while saving the crop", e);
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
