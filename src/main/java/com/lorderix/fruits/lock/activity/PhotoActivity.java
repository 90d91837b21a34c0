/*
 * Lets the user pick a photo, crop it to the proportions of a chosen mask shape, and show it cut
 * to that shape. It also stores the on/off state of a photo lock switch as "ONN" or "OFF". Tapping
 * the change-photo text requests a permission, and the storage grant opens the gallery. The picked
 * image is copied into tempFile, and CropImage is started on that path with the mask's aspect
 * ratio. After cropping, the image is masked and kept in preferences as Base64 PNG, both masked
 * (BIT_FOR_VIEW) and unmasked (BIT_FOR_SAVE). maskBitmap is the shared state: cropToContent trims
 * it, applyMask and startCrop size from it, and setShape replaces it and remasks originalBitmap.
 * Native ad pause, resume and destroy follow the activity lifecycle.
 */
package com.lorderix.fruits.lock.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.lorderix.fruits.lock.R;
import com.lorderix.fruits.lock.util.EmojiIds;
import com.lorderix.fruits.lock.util.PrefUtils;
import com.rey.material.widget.Switch;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PhotoActivity extends BaseLockActivity {
	ImageView photoView, backButton;
	Switch lockSwitch;
	TextView changePhotoText;
	LinearLayout shapeLayout;

	/**
	 * maskBitmap is the current mask, trimmed by cropToContent. originalBitmap is the unmasked
	 * photo, kept so that a new shape can be applied without picking again.
	 */
	Bitmap maskBitmap, originalBitmap = null;

	/**
	 * Offsets of the mask's content inside the untrimmed drawable, rewritten by each cropToContent
	 * call.
	 */
	int cropLeft, cropTop;

	/**
	 * Destination of the picked image, the path handed to the crop screen and the file decoded
	 * afterwards; assigned at the end of onCreate.
	 */
	private File tempFile;

	// generate base64 bitmap
	public static Bitmap decodeBase64Bitmap(String encodedImage) {
		// BitmapFactory.decodeByteArray returns null when the bytes are not a decodable image.
		final byte[] imageAsBytes = Base64.decode(encodedImage,
				Base64.DEFAULT);
		return BitmapFactory
				.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
	}

	// generate bitmap to base64
	public static String encodeBitmapToBase64(Bitmap bitmapImage) {
		ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value has no effect and the transparent areas left by
		// masking survive the Base64 round trip.
		bitmapImage.compress(Bitmap.CompressFormat.PNG, 100,
				byteArrayBitmapStream);
		byte[] b = byteArrayBitmapStream.toByteArray();
		return Base64.encodeToString(b, Base64.DEFAULT);
	}

	private InterstitialAd interstitialAd;

	private NativeExpressAdView nativeAdView;

	@Override
	public void onDestroy() {
		if (nativeAdView != null) {
			nativeAdView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		if (nativeAdView != null) {
			nativeAdView.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (nativeAdView != null) {
			nativeAdView.resume();
		}
	}

	public static void copyStream(InputStream input, OutputStream output)
			throws IOException {
		// Copies in 1 KB chunks until read returns -1. Neither stream is closed here; the caller
		// closes both.
		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}

	private void openGallery() {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		// Request code 0 is handled in onActivityResult, which copies the picked content into
		// tempFile.
		startActivityForResult(photoPickerIntent, 0);
	}

	private void startCrop() {
		Intent cropIntent = new Intent(this,
				CropImage.class);
		// The crop screen works on tempFile's path. The aspect comes from the trimmed mask, so a
		// 200 x 300 mask asks for a 2:3 crop.
		cropIntent.putExtra("image-path", tempFile.getPath());
		cropIntent.putExtra("scale", true);
		cropIntent.putExtra("aspectX", maskBitmap.getWidth());
		cropIntent.putExtra("aspectY", maskBitmap.getHeight());
		startActivityForResult(cropIntent, 3);
	}

	private void showAdIfReady() {
		if (getResources().getBoolean(R.bool.isAdVisible)) {
			if (interstitialAd.isLoaded()) {
				interstitialAd.show();
			}
		}
	}

	/**
	 * Create a new image by masking the input image with the current mask
	 * bitmap.
	 * 
	 * @param input
	 *            The bitmap of the image which will be used as the base for the
	 *            new image
	 * @param shape
	 *            The mask drawable resource id
	 * @return The masked image
	 */
	public Bitmap applyMask(Bitmap input, int shape) {
		Bitmap outputBitmap;

		// The output takes the mask's size, and ARGB_8888 keeps an alpha channel for the cut-away
		// areas.
		outputBitmap = Bitmap.createBitmap(maskBitmap.getWidth(),
				maskBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		// The photo is scaled without filtering to the mask's size whatever its own ratio, so a
		// 1000 x 1000 image becomes 200 x 300. The matching crop aspect from startCrop keeps this
		// from distorting a cropped photo.
		input = Bitmap.createScaledBitmap(input, maskBitmap.getWidth(),
				maskBitmap.getHeight(), false);

		Canvas canvas = new Canvas(outputBitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// DST_IN keeps the photo pixels already drawn only where the mask is opaque, scaling their
		// alpha by the mask's alpha, so transparent mask regions end up transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

		canvas.drawBitmap(input, 0, 0, null);
		canvas.drawBitmap(maskBitmap, 0, 0, paint);

		return outputBitmap;
	}

	/**
	 * Return a bitmap which has been cleared of empty spaces around the mask.
	 * 
	 * @param input
	 *            The bitmap of the mask
	 * @return The cropped mask, as a bitmap
	 */
	public Bitmap cropToContent(Bitmap input) {
		// A pixel counts as content when its ARGB value is non-zero, so only fully transparent
		// black pixels are trimmed. For example, a 10 x 10 mask with content in columns 2 to 7 and
		// rows 1 to 8 yields a 6 x 8 bitmap taken at (2, 1).
		int maskBitmapHeight = input.getHeight();
		int maskBitmapWidth = input.getWidth();

		cropLeft = 0;
		// The left and top scans stop at their first column or row with content; the right and
		// bottom scans stop once their bound becomes non-zero. An empty mask keeps bounds of 0.
		leftScan:
		for (int i = 0; i < maskBitmapWidth; i++) {
			for (int j = 0; j < maskBitmapHeight; j++) {
				if (input.getPixel(i, j) != 0) {
					cropLeft = i;
					break leftScan;
				}
			}
		}

		int cropRight = 0;
		for (int i = maskBitmapWidth - 1; i >= 0 && cropRight == 0; i--) {
			for (int j = 0; j < maskBitmapHeight; j++) {
				if (input.getPixel(i, j) != 0) {
					cropRight = i;
					break;
				}
			}
		}

		cropTop = 0;
		topScan:
		for (int i = 0; i < maskBitmapHeight; i++) {
			for (int j = 0; j < maskBitmapWidth; j++) {
				if (input.getPixel(j, i) != 0) {
					cropTop = i;
					break topScan;
				}
			}
		}

		int cropBottom = 0;
		for (int i = maskBitmapHeight - 1; i >= 0 && cropBottom == 0; i--) {
			for (int j = 0; j < maskBitmapWidth; j++) {
				if (input.getPixel(j, i) != 0) {
					cropBottom = i;
					break;
				}
			}
		}

		// The bounds are the first and last columns and rows with content, both kept.
		return Bitmap.createBitmap(input, cropLeft, cropTop,
				cropRight - cropLeft + 1, cropBottom - cropTop + 1);
	}

	// Permission
	@Override
	public void onPermissionGranted(int requestCode) {
		switch (requestCode) {
			// Only the storage request leads to the gallery.
			case STORAGE_REQUEST:
				openGallery();
				break;
		}
	}

	@Override
	public void onPermissionDenied(int requestCode) {
	}

	// activity result
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only successful results are handled, and super.onActivityResult is reached only for
		// them.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				try {
					// The picked content URI is read through the ContentResolver into tempFile.
					// The output stream is closed before startCrop, so the file is complete when
					// the crop screen reads it.
					InputStream inputStream = getContentResolver()
							.openInputStream(data.getData());
					FileOutputStream fileOutputStream = new FileOutputStream(
							tempFile);
					copyStream(inputStream, fileOutputStream);
					fileOutputStream.close();
					if (inputStream != null) {
						inputStream.close();
					}

					startCrop();
				} catch (Exception e) {
					Log.e("Tag", "Error while creating temp file", e);
				}
				break;

			case 3:
				// A result without an "image-path" extra returns here and also skips
				// super.onActivityResult.
				if (data.getStringExtra("image-path") == null) {
					return;
				}
				// The cropped image is read back from tempFile's path, not from the intent.
				Bitmap tempBitmap = BitmapFactory.decodeFile(tempFile.getPath());
				try {
					// Masking uses the current maskBitmap; the stored BIT_SHAPE id fills the shape
					// argument.
					Bitmap masked = applyMask(tempBitmap, PrefUtils.getInt(getApplicationContext(), "BIT_SHAPE", R.drawable.ic_mask_sh1));
					photoView.setImageBitmap(masked);
					// shape bitmap for view
					String strBit = encodeBitmapToBase64(masked);
					// Keeping the unmasked photo lets later setShape calls remask it without
					// reloading anything.
					originalBitmap = tempBitmap;
					PrefUtils.putString(getApplicationContext(), "BIT_FOR_VIEW", strBit);
					// original bitmap for save
					String strOri = encodeBitmapToBase64(tempBitmap);
					PrefUtils.putString(getApplicationContext(), "BIT_FOR_SAVE", strOri);
				} catch (Exception | OutOfMemoryError e) {
					e.printStackTrace();
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		showAdIfReady();
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photos);
		if (getResources().getBoolean(R.bool.isAdVisible)) {
			try {
				nativeAdView = (NativeExpressAdView) findViewById(R.id.adViewNative);
				AdRequest adRequest = new AdRequest.Builder().build();
				if (EmojiIds.isAdEnabled(PhotoActivity.this)) {
					nativeAdView.setVisibility(View.VISIBLE);
				} else {
					nativeAdView.setVisibility(View.GONE);
				}
				nativeAdView.loadAd(adRequest);
				interstitialAd = new InterstitialAd(this);
				interstitialAd.setAdUnitId(getString(R.string.INTRESTITIAL_AD_PUB_ID));
				interstitialAd.loadAd(adRequest);
				interstitialAd.setAdListener(new AdListener() {
					@Override
					public void onAdClosed() {
					}

					@Override
					public void onAdFailedToLoad(int errorCode) {
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		lockSwitch = (Switch) findViewById(R.id.swPhotoLock);
		photoView = (ImageView) findViewById(R.id.imgPhoto1);
		changePhotoText = (TextView) findViewById(R.id.txtAdd_ChangePhoto1);
		backButton = (ImageView) findViewById(R.id.imgBack);
		shapeLayout = (LinearLayout) findViewById(R.id.libSetPhoto);

		// The mask is rebuilt from the saved BIT_SHAPE, defaulting to ic_mask_sh1, so the crop
		// aspect and masking follow the last saved shape.
		maskBitmap = cropToContent(BitmapFactory.decodeResource(
				getResources(), PrefUtils.getInt(getApplicationContext(), "BIT_SHAPE", R.drawable.ic_mask_sh1)));

		// Only "ONN", in any letter case, turns the switch on; a missing preference reads as ""
		// and leaves it off.
		if (PrefUtils.getString(getApplicationContext(), "photo_status", "").equalsIgnoreCase("ONN")) {
			lockSwitch.setChecked(true);
		} else {
			lockSwitch.setChecked(false);
		}

		lockSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(Switch view, boolean checked) {
				if (checked) {
					PrefUtils.putString(getApplicationContext(), "photo_status", "ONN");
				} else {
					PrefUtils.putString(getApplicationContext(), "photo_status", "OFF");
				}

			}
		});

		// view bitmap
		String strBit = PrefUtils.getString(getApplicationContext(), "BIT_FOR_VIEW", null);
		// Restores the masked image for display. BIT_FOR_SAVE is decoded into originalBitmap so
		// that shape changes work right after a restart.
		if (strBit != null) {
			photoView.setImageBitmap(decodeBase64Bitmap(strBit));
		}

		// save bitmap
		String strOri = PrefUtils.getString(getApplicationContext(), "BIT_FOR_SAVE", null);
		if (strOri != null) {
			originalBitmap = decodeBase64Bitmap(strOri);
		}

		changePhotoText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The gallery is opened from onPermissionGranted when it receives STORAGE_REQUEST.
				requestPermission();
				
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// Uses the external storage root when it is mounted, otherwise the app's files directory.
		// The fixed name means each pick overwrites the previous temp file.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			tempFile = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg");
		} else {
			tempFile = new File(getFilesDir(), "temp_photo.jpg");
		}
	}

	// shape click
	public void setShape(View view) {
		// Stays 0 when the clicked view's id matches none of the cases.
		int shape = 0;

		int id = view.getId();
		try {
			switch (id) {
				case R.id.imgShape1:
					shape = R.drawable.ic_mask_sh1;
					break;
				case R.id.imgShape2:
					shape = R.drawable.ic_mask_sh2;
					break;
				case R.id.imgShape3:
					shape = R.drawable.ic_mask_sh3;
					break;
				case R.id.imgShape4:
					shape = R.drawable.ic_mask_sh4;
					break;
				case R.id.imgShape5:
					shape = R.drawable.ic_mask_sh5;
					break;
				case R.id.imgShape6:
					shape = R.drawable.ic_mask_sh6;
					break;
				case R.id.imgShape7:
					shape = R.drawable.ic_mask_sh7;
					break;
				case R.id.imgShape8:
					shape = R.drawable.ic_mask_sh8;
					break;
				case R.id.imgShape9:
					shape = R.drawable.ic_mask_sh9;
					break;
				case R.id.imgShape10:
					shape = R.drawable.ic_mask_sh10;
					break;
				case R.id.imgShape11:
					shape = R.drawable.ic_mask_sh11;
					break;
				case R.id.imgShape12:
					shape = R.drawable.ic_mask_sh12;
					break;

				default:
					break;
			}

			// maskBitmap is replaced even when there is no photo, so the next crop uses the new
			// shape's aspect. BIT_SHAPE is saved only in the branch below, so without a photo the
			// choice is lost on restart.
			maskBitmap = cropToContent(BitmapFactory.decodeResource(
					getResources(), shape));

			if (originalBitmap != null) {
				Bitmap masked = applyMask(originalBitmap, shape);
				photoView.setImageBitmap(masked);
				// shape bitmap for view
				String strBit = encodeBitmapToBase64(masked);
				PrefUtils.putInt(getApplicationContext(), "BIT_SHAPE", shape);
				// BIT_FOR_SAVE is left untouched, so the unmasked photo stays the same across
				// shape changes.
				PrefUtils.putString(getApplicationContext(), "BIT_FOR_VIEW", strBit);
			}

		} catch (Exception | OutOfMemoryError e) {
		}

	}

}
