/*
 * Drives PasswordEmojiActivity by clicking keys, using press and resId from HeartPasscodeTest. It
 * checks the enter-then-confirm flow, erasing, the reaction to a mismatch and the key feedback,
 * all against the shared preferences.
 */
package com.lorderix.fruits.lock.activity;

import static com.lorderix.fruits.lock.activity.HeartPasscodeTest.press;
import static com.lorderix.fruits.lock.activity.HeartPasscodeTest.resId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.lorderix.fruits.lock.R;
import com.lorderix.fruits.lock.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The emoji lock: setting its code. */
@RunWith(RobolectricTestRunner.class)
public class EmojiLockTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void settingTheCodeTwiceStoresItAndClearsTheOtherLocks() {
        // Codes for the other two locks are stored first, so their removal afterwards proves that
        // setting this code clears them.
        PrefUtils.putString(app, "is_Love", "1111");
        PrefUtils.putString(app, "is_Photo_Passcode", "2222");
        PasswordEmojiActivity screen = Robolectric.setupActivity(PasswordEmojiActivity.class);

        press(screen, R.id.img_code_em_3);
        // The first round shows the pressed emoji rather than a plain dot: key em_3 puts btn_emo_3
        // there.
        assertEquals(R.drawable.btn_emo_3, resId(screen.findViewById(R.id.pin_code_round1).getBackground()));
        press(screen, R.id.img_code_em_0, R.id.img_code_em_7, R.id.img_code_em_3);
        assertEquals("Re-Enter Passcode",
                ((TextView) screen.findViewById(R.id.activity_emoji_login_access_code)).getText().toString());
        // The fourth key ends the first entry: the label asks again and the rounds are emptied for
        // the confirmation.
        assertEquals(R.drawable.pin_code_round_empty, resId(screen.findViewById(R.id.pin_code_round1).getBackground()));

        press(screen, R.id.img_code_em_3, R.id.img_code_em_0, R.id.img_code_em_7, R.id.img_code_em_3);
        // Stored as the key digits in the order they were pressed.
        assertEquals("3073", PrefUtils.getString(app, "is_emoji", null));
        assertNull(PrefUtils.getString(app, "is_Love", null));
        assertNull(PrefUtils.getString(app, "is_Photo_Passcode", null));
        assertEquals("Pin set successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theEraseKeyAndAMismatchClearTheEntry() {
        PasswordEmojiActivity screen = Robolectric.setupActivity(PasswordEmojiActivity.class);
        TextView input = screen.findViewById(R.id.emoji_edt_pass);
        // Erase clears the whole entry, not just the last key: after two keys the text is empty
        // and round 2 is empty again.
        press(screen, R.id.img_code_em_1, R.id.img_code_em_2, R.id.enter_value_erase_emoji);
        assertEquals("", input.getText().toString());
        assertEquals(R.drawable.pin_code_round_empty, resId(screen.findViewById(R.id.pin_code_round2).getBackground()));

        press(screen, R.id.img_code_em_1, R.id.img_code_em_2, R.id.img_code_em_3, R.id.img_code_em_4);
        press(screen, R.id.img_code_em_4, R.id.img_code_em_3, R.id.img_code_em_2, R.id.img_code_em_1);
        // The reversed second entry is a mismatch. It stores nothing, keeps the screen open,
        // starts an animation on the keypad table and empties the input.
        assertNull(PrefUtils.getString(app, "is_emoji", null));
        assertFalse(screen.isFinishing());
        assertNotNull(screen.findViewById(R.id.activity_emoji_login_pad_table_layout).getAnimation());
        assertEquals("", input.getText().toString());
    }

    @Test
    public void eachPressedKeyLightsUpAgain() {
        PasswordEmojiActivity screen = Robolectric.setupActivity(PasswordEmojiActivity.class);
        press(screen, R.id.img_code_em_5, R.id.img_code_em_6);
        // The main looper is run 100 ms ahead, so any delayed step of the press feedback has
        // already run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // Both keys end at full alpha, so a quick second press must not leave the first key
        // altered.
        assertEquals(1f, screen.findViewById(R.id.img_code_em_5).getAlpha(), 0f);
        assertEquals(1f, screen.findViewById(R.id.img_code_em_6).getAlpha(), 0f);
    }
}
