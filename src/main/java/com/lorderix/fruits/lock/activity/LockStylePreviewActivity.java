/*
 * Previews the lock screen over the saved wallpaper and lets the user choose a blur strength
 * before saving it. onCreate loads the wallpaper once into bitmapWallpaper, either from a Base64
 * preference string or from a bundled drawable. It then paints the wallpaper plain when the radius
 * is zero, or passes it through blurBitmap otherwise. The seek bar rewrites the shared BLUR_RADIUS
 * and repaints on every change, and the confirm image writes that value back to the same
 * preference key before leaving. A background ClockTicker thread calls refreshClock each second
 * until onDestroy interrupts it.
 */
package com.lorderix.fruits.lock.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorderix.fruits.lock.R;
import com.lorderix.fruits.lock.util.PrefUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class LockStylePreviewActivity extends AppCompatActivity {

    LinearLayout linSlideBg;
    TextView txtTime,txtDate,txtLockName;
    ImageView imgLockStyleYes;
    DiscreteSeekBar seekBarStyleBlur;
    Thread timerThread;
    Runnable timerTask;
    Bitmap bitmapWallpaper;
    /**
     * Static, so the value lives on across instances in the same process; onCreate always
     * overwrites it from preferences, and blurBitmap reads it here instead of taking it as a
     * parameter.
     */
    private static float BLUR_RADIUS=10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_lock_style);
        // Any exception in this block, such as an undecodable Base64 string, silently skips the
        // rest of the setup, including the listeners and the clock thread.
        try {
            imgLockStyleYes =(ImageView) findViewById(R.id.imgLockStyleYes);
            seekBarStyleBlur =(DiscreteSeekBar) findViewById(R.id.seekBarStyleBlur);
            linSlideBg=(LinearLayout)findViewById(R.id.linSlideBg);
            // Defaults to 0.0f, so with nothing saved the wallpaper is shown unblurred.
            BLUR_RADIUS=PrefUtils.getFloat(getApplicationContext(), "lock_wallpaper_blur_radious",0.0f);
            if (PrefUtils.getString(getApplicationContext(), "set_bit_wallpaper_all", null)!=null) {
                String encodeWallpaperBitmap = PrefUtils.getString(getApplicationContext(), "set_bit_wallpaper_all", null);
                bitmapWallpaper = decodeBase64Bitmap(encodeWallpaperBitmap);
            }
            else {
                bitmapWallpaper= BitmapFactory.decodeResource(getResources(),R.drawable.bg_all);
            }
            // Zero gets its own branch because the blur intrinsic only accepts a radius above
            // zero.
            if( BLUR_RADIUS==0.0f) {
                BitmapDrawable bitmapDrawable=new BitmapDrawable(getResources(), bitmapWallpaper);
                linSlideBg.setBackground(bitmapDrawable);
            }
            else {
                BitmapDrawable bitmapDrawable=new BitmapDrawable(getResources(), blurBitmap(LockStylePreviewActivity.this, bitmapWallpaper));
                linSlideBg.setBackground(bitmapDrawable);
            }
            imgLockStyleYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PrefUtils.putFloat(getApplicationContext(),"lock_wallpaper_blur_radious",BLUR_RADIUS);
                    Toast.makeText(getApplicationContext(),"Applied successfully!",Toast.LENGTH_SHORT).show();
                    onBackPressed();
                }
            });
            // Set before the listener is attached, so restoring the saved position does not
            // trigger a second blur.
            seekBarStyleBlur.setProgress((int) BLUR_RADIUS);
            seekBarStyleBlur.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onStartTrackingTouch(DiscreteSeekBar discreteSeekBar) {

                }

                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                    try {
                        // The int progress becomes the float radius directly, so progress 7 gives
                        // a radius of 7.0f; the value is only persisted when the confirm image is
                        // tapped.
                        BLUR_RADIUS = value;
                        if( BLUR_RADIUS==0.0f) {
                            BitmapDrawable bitmapDrawable=new BitmapDrawable(getResources(), bitmapWallpaper);
                            linSlideBg.setBackground(bitmapDrawable);
                        }
                        else {
                            // Each change re-blurs from the unblurred bitmapWallpaper, so blurs
                            // never stack; a null result from a failed blur leaves the previous
                            // background in place.
                            Bitmap bitmap=blurBitmap(getApplicationContext(),bitmapWallpaper);
                            if(bitmap!=null) {
                                BitmapDrawable bitmapDrawable=new BitmapDrawable(getResources(), bitmap);
                                linSlideBg.setBackground(bitmapDrawable);
                            }
                        }
                    }
                    catch (Exception e){Log.e("TAG",""+e);}

                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar discreteSeekBar) {

                }
            });
            txtTime=(TextView)findViewById(R.id.tv_Time);
            txtDate=(TextView)findViewById(R.id.tv_date);
            txtLockName=(TextView)findViewById(R.id.txt_LockName);
            txtLockName.setText("Slide to unlock");
            timerTask = new ClockTicker();
            timerThread = new Thread(timerTask);
            timerThread.start();
        }
        catch (Exception e){}
    }

    @Override
    protected void onDestroy() {
        // stop the clock thread so it does not outlive the activity
        if (timerThread != null) {
            timerThread.interrupt();
        }
        super.onDestroy();
    }

    public static Bitmap decodeBase64Bitmap(String encodeImage){
        // Base64.decode throws on malformed input, and BitmapFactory returns null when the bytes
        // are not a decodable image.
        byte[] decodeBytes = Base64.decode(encodeImage,Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodeBytes, 0, decodeBytes.length);
    }

    /**
     * Blurs a 30% downscale of the bitmap with RenderScript and returns that smaller result, so
     * 1080x1920 becomes 324x576. Once the drawable stretches it back over the background, the same
     * radius covers more of the picture. Returns null if any step throws, including a radius the
     * intrinsic rejects.
     */
    public Bitmap blurBitmap(Context context, Bitmap bitmap) {
        Bitmap outBitmap=null;
        try {
            // small bitmap
            Bitmap smallBitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * 0.3f), Math.round(bitmap.getHeight() * 0.3f), false);
            // out bitmap
            outBitmap = Bitmap.createBitmap(smallBitmap);
            RenderScript rs = RenderScript.create(context);
            ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            Allocation tmpIn = Allocation.createFromBitmap(rs, smallBitmap);
            Allocation tmpOut = Allocation.createFromBitmap(rs, outBitmap);
            theIntrinsic.setRadius(BLUR_RADIUS);
            theIntrinsic.setInput(tmpIn);
            theIntrinsic.forEach(tmpOut);
            // copyTo moves the blurred pixels from the allocation into outBitmap; the destroys
            // that follow release the RenderScript objects this call created.
            tmpOut.copyTo(outBitmap);
            tmpIn.destroy();
            tmpOut.destroy();
            theIntrinsic.destroy();
            rs.destroy();
        }catch (Exception e){outBitmap=null;}
        return outBitmap;
    }

    /**
     * Posts to the UI thread because ClockTicker calls this from its own background thread, and
     * views may only be touched on the UI thread.
     */
    public void refreshClock() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Calendar cal;
                String currentTime;
                String currentDate;
                try {
                    cal = Calendar.getInstance();
                    // "hh" is the 12-hour clock with no AM/PM marker, so 14:05 shows as 02:05.
                    currentTime = new SimpleDateFormat("hh:mm").format(cal.getTime());
                    currentDate = new SimpleDateFormat("EEEE, MMMM d").format(cal.getTime());
                    txtTime.setText(currentTime);
                    txtDate.setText(currentDate);
                    //Get Font color from shared preference
                    txtTime.setTextColor(PrefUtils.getInt(LockStylePreviewActivity.this, "set_color", Color.WHITE));
                    // The colour is read on every tick, so a colour saved elsewhere shows up
                    // within a second.
                    txtDate.setTextColor(PrefUtils.getInt(LockStylePreviewActivity.this, "set_color", Color.WHITE));
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Loops until its thread is interrupted, refreshing the clock and then sleeping.
     */
    private class ClockTicker implements Runnable {
        @Override
        public void run() {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    refreshClock();
                    // update view every 1 sec
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // sleep clears the interrupt flag when it throws, so the flag is set again
                    // here; without this the while condition would stay true and the loop would
                    // never end.
                    Thread.currentThread().interrupt();
                } catch (Exception e) {
                }
            }
        }
    }
}
