/*
 * Drives PhotoActivity end to end under Robolectric. pickPhoto grants storage, clicks Add, answers
 * the gallery pick with an in-memory JPEG under a content Uri and expects a crop request.
 * answerCrop runs CropImage on that request and relays its result. The tests then check the Base64
 * preferences "BIT_FOR_VIEW" and "BIT_FOR_SAVE", the shape stored as "BIT_SHAPE", the switch
 * stored as "photo_status", the permission callback and the native ad's visibility.
 */
package com.lorderix.fruits.lock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.lorderix.fruits.lock.R;
import com.lorderix.fruits.lock.util.PrefUtils;
import com.rey.material.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

/** The photo lock: its switch, the photo with its crop and mask, the shapes and the ads. */
@RunWith(RobolectricTestRunner.class)
public class PhotoLockTest {

    /**
     * The same two permissions, in the same order, that BaseLockActivity requests.
     */
    private static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * A bitmap of one colour, for images whose size and content the tests control.
     */
    private static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static Bitmap shown(PhotoActivity screen) {
        return ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.imgPhoto1)).getDrawable()).getBitmap();
    }

    private static Bitmap stored(Context app, String key) {
        // Decodes a stored preference with the activity's own Base64 decoder, so the test reads it
        // as the app does.
        return PhotoActivity.decodeBase64Bitmap(PrefUtils.getString(app, key, null));
    }

    /** Plays the gallery: answers the pick with a content Uri of a width x height image. */
    private IntentForResult pickPhoto(PhotoActivity screen, int width, int height) {
        // Granting both permissions first makes requestPermission report granted at once, so the
        // click opens the gallery directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        screen.findViewById(R.id.txtAdd_ChangePhoto1).performClick();
        IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        // Request code 0 is the gallery pick; 3 below is the crop.
        assertEquals(0, pick.requestCode);

        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        solid(width, height, Color.RED).compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        Uri photo = Uri.parse("content://gallery/photo/1");
        // The content resolver serves the JPEG for this Uri, so the activity reads the picked
        // photo as it would from a real gallery.
        shadowOf(app.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(jpeg.toByteArray()));
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));

        // The pick's answer must lead straight to a crop request for CropImage.
        IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CropImage.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(3, crop.requestCode);
        return crop;
    }

    /** Runs CropImage on the request and presses the button; hands its answer back. */
    private static void answerCrop(PhotoActivity screen, IntentForResult crop, int buttonId) {
        // Built from the request intent itself, so CropImage sees the path and aspect extras that
        // PhotoActivity sent.
        CropImage cropScreen = Robolectric.buildActivity(CropImage.class, crop.intent).setup().get();
        cropScreen.findViewById(buttonId).performClick();
        assertTrue(cropScreen.isFinishing());
        // The crop's result code and intent are passed back unchanged, as the system would pass
        // them.
        shadowOf(screen).receiveResult(crop.intent, shadowOf(cropScreen).getResultCode(),
                shadowOf(cropScreen).getResultIntent());
    }

    @Test
    public void theSwitchShowsAndStoresThePhotoLockState() {
        // A stored "onn" turns the switch on, and creating the screen leaves the stored text as it
        // was.
        PrefUtils.putString(app, "photo_status", "onn");
        PhotoActivity screen = Robolectric.setupActivity(PhotoActivity.class);
        Switch lockSwitch = screen.findViewById(R.id.swPhotoLock);
        assertTrue(lockSwitch.isChecked());
        assertEquals("onn", PrefUtils.getString(app, "photo_status", null));

        // Toggling writes the upper-case values "OFF" and "ONN".
        lockSwitch.setChecked(false);
        assertEquals("OFF", PrefUtils.getString(app, "photo_status", null));
        lockSwitch.setChecked(true);
        assertEquals("ONN", PrefUtils.getString(app, "photo_status", null));

        // The value "ON" leaves the switch off.
        PrefUtils.putString(app, "photo_status", "ON");
        assertFalse(((Switch) Robolectric.setupActivity(PhotoActivity.class).findViewById(R.id.swPhotoLock)).isChecked());
    }

    @Test
    public void aPickedPhotoIsCroppedMaskedShownAndStored() {
        PhotoActivity screen = Robolectric.setupActivity(PhotoActivity.class);
        // The screen's current mask, read before picking, sets both the crop aspect and the final
        // size.
        Bitmap mask = screen.maskBitmap;
        IntentForResult crop = pickPhoto(screen, 300, 200);
        assertEquals(mask.getWidth(), crop.intent.getIntExtra("aspectX", 0));
        assertEquals(mask.getHeight(), crop.intent.getIntExtra("aspectY", 0));
        // The picked photo is first copied to a file ending in temp_photo.jpg at its full 300 px
        // width, and CropImage edits that file in place.
        String tempPath = crop.intent.getStringExtra("image-path");
        assertTrue(tempPath.endsWith("temp_photo.jpg"));
        assertEquals(300, BitmapFactory.decodeFile(tempPath).getWidth());

        answerCrop(screen, crop, R.id.btnCropSave);

        // The shown and stored view images take the mask's size, with a transparent corner outside
        // the shape.
        assertEquals(mask.getWidth(), shown(screen).getWidth());
        assertEquals(mask.getHeight(), stored(app, "BIT_FOR_VIEW").getHeight());
        assertEquals(Color.TRANSPARENT, stored(app, "BIT_FOR_VIEW").getPixel(0, 0));
        // The save copy is the crop before masking, so its corner stays opaque. A 300 x 200 photo
        // giving 200 x 200 under cropFrame's rule means the mask's width and height are equal or
        // nearly so.
        Bitmap saved = stored(app, "BIT_FOR_SAVE");
        assertEquals(200, saved.getWidth());
        assertEquals(200, saved.getHeight());
        assertEquals(255, Color.alpha(saved.getPixel(0, 0)));

        // A new screen shows the stored image again.
        PhotoActivity reopened = Robolectric.setupActivity(PhotoActivity.class);
        assertEquals(mask.getWidth(), shown(reopened).getWidth());
    }

    @Test
    public void cancellingTheCropChangesNothing() {
        PhotoActivity screen = Robolectric.setupActivity(PhotoActivity.class);
        // Cancel must leave no image shown and nothing stored.
        answerCrop(screen, pickPhoto(screen, 120, 90), R.id.btnCropCancel);

        assertNull(((ImageView) screen.findViewById(R.id.imgPhoto1)).getDrawable());
        assertNull(PrefUtils.getString(app, "BIT_FOR_VIEW", null));
        assertNull(PrefUtils.getString(app, "BIT_FOR_SAVE", null));
    }

    @Test
    public void cropImageSavesTheLargestCentredFrameOfTheAspect() throws Exception {
        String path = app.getFilesDir() + "/crop.jpg";
        // Each case puts a 9 x 9 white block on black at the expected centre of the frame. 300 x
        // 100 at 1:1 crops to 100 x 100 from x 100, so (150, 50) lands at (50, 50). 100 x 300 at
        // 2:1 crops to 100 x 50 from y 125, so (50, 150) lands at (50, 25).
        int[][] cases = {
                // image width, height, aspectX, aspectY, expected width, height, centre pixel x, y
                {300, 100, 1, 1, 100, 100, 150, 50},
                {100, 300, 2, 1, 100, 50, 50, 150}};
        for (int[] c : cases) {
            Bitmap image = solid(c[0], c[1], Color.BLACK);
            // d % 9 and d / 9 walk the offsets -4 to 4 in both directions around (c[6], c[7]).
            for (int d = 0; d < 81; d++) {
                image.setPixel(c[6] - 4 + d % 9, c[7] - 4 + d / 9, Color.WHITE);
            }
            // The PNG goes to a .jpg path, and CropImage overwrites it as JPEG.
            try (FileOutputStream out = new FileOutputStream(path)) {
                image.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Intent request = new Intent(app, CropImage.class).putExtra("image-path", path)
                    .putExtra("aspectX", c[2]).putExtra("aspectY", c[3]);
            CropImage crop = Robolectric.buildActivity(CropImage.class, request).setup().get();
            crop.findViewById(R.id.btnCropSave).performClick();

            assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
            assertEquals(path, shadowOf(crop).getResultIntent().getStringExtra("image-path"));
            Bitmap saved = BitmapFactory.decodeFile(path);
            assertEquals(c[4], saved.getWidth());
            assertEquals(c[5], saved.getHeight());
            // A red channel above 128 finds the white block despite JPEG's loss, which proves the
            // frame was centred.
            assertTrue(Color.red(saved.getPixel(c[4] / 2, c[5] / 2)) > 128);
        }
    }

    @Test
    public void theStoragePermissionAnswerOpensTheGalleryOnlyWhenGranted() {
        PhotoActivity screen = Robolectric.setupActivity(PhotoActivity.class);
        // Without granted permissions, the click asks for them with STORAGE_REQUEST, which is 200.
        screen.findViewById(R.id.txtAdd_ChangePhoto1).performClick();
        assertEquals(200, shadowOf(screen).getLastRequestedPermission().requestCode);
        // Robolectric starts the system's permission dialog for the request.
        assertEquals(200, shadowOf(screen).getNextStartedActivityForResult().requestCode);
        // Nothing else starts, so the gallery waits for the answer.
        assertNull(shadowOf(screen).getNextStartedActivityForResult());

        // One denied permission counts as a denial, so no gallery opens.
        screen.onRequestPermissionsResult(200, STORAGE,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(screen).getNextStartedActivityForResult());

        // Only an answer with every permission granted opens the pick.
        screen.onRequestPermissionsResult(200, STORAGE,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_PICK, shadowOf(screen).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void aShapeMasksTheChosenPhotoAgainOrOnlyBecomesCurrent() {
        PhotoActivity screen = Robolectric.setupActivity(PhotoActivity.class);
        // With no photo chosen, a shape changes the mask but stores neither an image nor the
        // shape, so 20 comes back as the unset default.
        screen.findViewById(R.id.imgShape5).performClick();
        Bitmap shape5 = screen.maskBitmap;
        assertNull(PrefUtils.getString(app, "BIT_FOR_VIEW", null));
        assertEquals(20, PrefUtils.getInt(app, "BIT_SHAPE", 20));
        // The new mask still sets the next crop's aspect.
        assertEquals(shape5.getWidth(), pickPhoto(screen, 200, 200).intent.getIntExtra("aspectX", 0));

        // A stored save copy lets a newly chosen shape re-mask the photo at once.
        PrefUtils.putString(app, "BIT_FOR_SAVE", PhotoActivity.encodeBitmapToBase64(solid(200, 150, Color.BLUE)));
        screen = Robolectric.setupActivity(PhotoActivity.class);
        screen.findViewById(R.id.imgShape7).performClick();
        Bitmap shape7 = screen.maskBitmap;
        // The two shapes must differ in size, so the size checks below can tell them apart.
        assertTrue(shape7.getWidth() != shape5.getWidth() || shape7.getHeight() != shape5.getHeight());
        assertEquals(shape7.getWidth(), shown(screen).getWidth());
        assertEquals(shape7.getHeight(), stored(app, "BIT_FOR_VIEW").getHeight());
        // The shape is stored as its drawable id.
        assertEquals(R.drawable.ic_mask_sh7, PrefUtils.getInt(app, "BIT_SHAPE", 0));

        // A new screen restores shape 7 from the preference and uses it for both the crop aspect
        // and the result's size.
        screen = Robolectric.setupActivity(PhotoActivity.class);
        IntentForResult crop = pickPhoto(screen, 400, 300);
        assertEquals(shape7.getWidth(), crop.intent.getIntExtra("aspectX", 0));
        assertEquals(shape7.getHeight(), crop.intent.getIntExtra("aspectY", 0));
        answerCrop(screen, crop, R.id.btnCropSave);
        assertEquals(shape7.getWidth(), shown(screen).getWidth());
        assertEquals(shape7.getHeight(), shown(screen).getHeight());
    }

    @Test
    public void cropToContentKeepsExactlyTheShape() {
        PhotoActivity screen = Robolectric.setupActivity(PhotoActivity.class);
        // A 50 x 40 transparent bitmap with an opaque block over x 5 to 24 and y 7 to 31.
        Bitmap mask = solid(50, 40, Color.TRANSPARENT);
        for (int x = 5; x < 25; x++) {
            for (int y = 7; y < 32; y++) {
                mask.setPixel(x, y, Color.BLACK);
            }
        }
        Bitmap trimmed = screen.cropToContent(mask);

        // Trimming to the opaque pixels leaves 20 x 25, and the block's last pixel, (24, 31),
        // lands at (19, 24).
        assertEquals(20, trimmed.getWidth());
        assertEquals(25, trimmed.getHeight());
        assertEquals(Color.BLACK, trimmed.getPixel(19, 24));
    }

    @Test
    public void applyMaskGivesTheMaskSizeAndIsTransparentOutsideIt() {
        PhotoActivity screen = Robolectric.setupActivity(PhotoActivity.class);
        Bitmap circle = screen.maskBitmap;
        // The masked result takes the mask's size, not the 300 x 200 photo's, and is clear at the
        // corner and opaque at the centre.
        Bitmap masked = screen.applyMask(solid(300, 200, Color.RED), R.drawable.ic_mask_sh1);

        assertEquals(circle.getWidth(), masked.getWidth());
        assertEquals(circle.getHeight(), masked.getHeight());
        assertEquals(0, Color.alpha(masked.getPixel(0, 0)));
        assertEquals(255, Color.alpha(masked.getPixel(masked.getWidth() / 2, masked.getHeight() / 2)));
    }

    @Test
    public void theNativeAdShowsOnlyWithANetworkAndTheScreenStillLeaves() {
        PhotoActivity screen = Robolectric.setupActivity(PhotoActivity.class);
        // With the test's default network the ad view is shown, and back still finishes the
        // screen.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.adViewNative).getVisibility());
        screen.findViewById(R.id.imgBack).performClick();
        assertTrue(screen.isFinishing());

        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the next screen hides the ad view.
        shadowOf(network).setActiveNetworkInfo(null);
        screen = Robolectric.setupActivity(PhotoActivity.class);
        assertEquals(View.GONE, screen.findViewById(R.id.adViewNative).getVisibility());
    }
}
