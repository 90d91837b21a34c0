/*
 * Tests LockStylePreviewActivity, which shows the stored wallpaper, or bg_all when none is stored,
 * as a background blurred with a radius taken from a slider. Yes stores the radius under
 * "lock_wallpaper_blur_radious" and back does not. The screen also runs a clock thread that must
 * end when the screen is destroyed.
 */
package com.lorderix.fruits.lock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.Base64;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorderix.fruits.lock.R;
import com.lorderix.fruits.lock.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/** The lock style preview: the wallpaper's blur, and the clock. */
@RunWith(RobolectricTestRunner.class)
public class LockStylePreviewTest {

    /**
     * A single opaque colour, so blurring must leave every pixel of it unchanged.
     */
    private static final int WALLPAPER_COLOR = 0xFF336699;

    private final Context app = RuntimeEnvironment.getApplication();

    private void storeWallpaper() {
        // Stores a 100 x 60 solid PNG, Base64-encoded, under the key the preview reads its
        // wallpaper from.
        Bitmap wallpaper = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
        wallpaper.eraseColor(WALLPAPER_COLOR);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        wallpaper.compress(Bitmap.CompressFormat.PNG, 100, png);
        PrefUtils.putString(app, "set_bit_wallpaper_all", Base64.encodeToString(png.toByteArray(), Base64.DEFAULT));
    }

    private static Bitmap background(LockStylePreviewActivity screen) {
        // The blurred result is read back from the background of linSlideBg.
        return ((BitmapDrawable) screen.findViewById(R.id.linSlideBg).getBackground()).getBitmap();
    }

    @Test
    public void aRadiusChosenOnTheSliderBlursThePreviewAndIsApplied() {
        storeWallpaper();
        LockStylePreviewActivity screen = Robolectric.setupActivity(LockStylePreviewActivity.class);
        // With no radius stored, the background keeps the wallpaper's full width.
        assertEquals(100, background(screen).getWidth());

        // CloseGuard errors are cleared first, so only objects left open by the blur below count.
        ShadowCloseGuard.reset();
        ((SeekBar) screen.findViewById(R.id.seekBarStyleBlur)).setProgress(12);
        assertTrue(ShadowCloseGuard.getErrors().isEmpty());
        // A non-zero radius draws a copy scaled to 0.3, so 100 x 60 becomes 30 x 18. Its centre
        // (15, 9) keeps the wallpaper colour because blurring a single colour cannot change it.
        assertEquals(30, background(screen).getWidth());
        assertEquals(18, background(screen).getHeight());
        assertEquals(WALLPAPER_COLOR, background(screen).getPixel(15, 9));

        screen.findViewById(R.id.imgLockStyleYes).performClick();
        // Yes stores the slider's value as a float radius.
        assertEquals(12f, PrefUtils.getFloat(app, "lock_wallpaper_blur_radious", 0f), 0f);
        assertEquals("Applied successfully!", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withoutAStoredWallpaperTheStoredRadiusBlursBgAll() {
        // With no wallpaper stored, a saved radius of 5 must set the slider and blur bg_all as
        // soon as the screen starts.
        PrefUtils.putFloat(app, "lock_wallpaper_blur_radious", 5f);
        LockStylePreviewActivity screen = Robolectric.setupActivity(LockStylePreviewActivity.class);
        Bitmap bgAll = BitmapFactory.decodeResource(app.getResources(), R.drawable.bg_all);

        assertEquals(5, ((SeekBar) screen.findViewById(R.id.seekBarStyleBlur)).getProgress());
        // The 0.3 scale is rounded, so a 101 px wide image would give round(30.3) = 30.
        assertEquals(Math.round(bgAll.getWidth() * 0.3f), background(screen).getWidth());
        assertEquals(bgAll.getPixel(0, 0), background(screen).getPixel(0, 0));

        ((SeekBar) screen.findViewById(R.id.seekBarStyleBlur)).setProgress(0);
        // Radius 0 shows the image unscaled, so moving the slider undoes the blur live.
        assertEquals(bgAll.getWidth(), background(screen).getWidth());
    }

    @Test
    public void backLeavesWithoutStoringTheRadius() {
        storeWallpaper();
        PrefUtils.putFloat(app, "lock_wallpaper_blur_radious", 3f);
        LockStylePreviewActivity screen = Robolectric.setupActivity(LockStylePreviewActivity.class);
        ((SeekBar) screen.findViewById(R.id.seekBarStyleBlur)).setProgress(20);
        screen.onBackPressed();

        assertTrue(screen.isFinishing());
        assertEquals(3f, PrefUtils.getFloat(app, "lock_wallpaper_blur_radious", 0f), 0f);
    }

    @Test
    public void theClockShowsTheTimeInTheStoredColourAndStopsWithTheScreen() throws Exception {
        // The clock's text colour comes from the "set_color" int.
        PrefUtils.putInt(app, "set_color", Color.YELLOW);
        ActivityController<LockStylePreviewActivity> controller =
                Robolectric.buildActivity(LockStylePreviewActivity.class).setup();
        LockStylePreviewActivity screen = controller.get();
        // The time is formatted before and after letting the clock tick, so a minute change
        // between the two reads cannot fail the test. The patterns use the default locale.
        String before = new SimpleDateFormat("hh:mm").format(new Date());
        // The pause and the idle give the clock's update time to run and be delivered on the main
        // looper.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        String after = new SimpleDateFormat("hh:mm").format(new Date());

        TextView time = screen.findViewById(R.id.tv_Time);
        String shown = time.getText().toString();
        assertTrue(shown, shown.equals(before) || shown.equals(after));
        assertEquals(new SimpleDateFormat("EEEE, MMMM d").format(new Date()),
                ((TextView) screen.findViewById(R.id.tv_date)).getText().toString());
        assertEquals(Color.YELLOW, time.getCurrentTextColor());
        assertEquals("Slide to unlock", ((TextView) screen.findViewById(R.id.txt_LockName)).getText().toString());

        // Destroying the screen must stop timerThread, and join waits up to 2 s before the check
        // that it ended.
        controller.pause().stop().destroy();
        screen.timerThread.join(2000);
        assertFalse(screen.timerThread.isAlive());
    }
}
