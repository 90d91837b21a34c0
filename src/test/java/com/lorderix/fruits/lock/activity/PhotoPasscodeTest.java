/*
 * Drives the photo passcode's two screens under Robolectric: the design screen, where each pad
 * button is given an emoji, and the passcode screen that its Done button opens, where a four-key
 * code is entered twice. Tests share state only through PrefUtils preferences, which they seed
 * before an activity is created and read after clicks to check what was stored or removed. The
 * helpers press, pickEmoji and resId come from HeartPasscodeTest.
 */
package com.lorderix.fruits.lock.activity;

import static com.lorderix.fruits.lock.activity.HeartPasscodeTest.pickEmoji;
import static com.lorderix.fruits.lock.activity.HeartPasscodeTest.press;
import static com.lorderix.fruits.lock.activity.HeartPasscodeTest.resId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorderix.fruits.lock.R;
import com.lorderix.fruits.lock.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The photo passcode: choosing the emoji of its nine buttons, and setting the code. */
@RunWith(RobolectricTestRunner.class)
public class PhotoPasscodeTest {

    /**
     * The application context reaches the same preferences the activities write, and Robolectric
     * gives each test a fresh application, so seeded values do not carry over between tests.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** Opens the photo passcode screen as the app does: from the design screen's Done button. */
    private PasswordPPasscodeActivity openPasscodeScreen() {
        // Starting from the design screen rather than building the passcode screen directly means
        // it gets whatever extras Done puts in the Intent.
        DesignPPasscodePasswordActivity design = Robolectric.setupActivity(DesignPPasscodePasswordActivity.class);
        design.findViewById(R.id.imgPPasscodeDone).performClick();
        assertTrue(design.isFinishing());
        // Robolectric records started activities instead of launching them, so the Intent is taken
        // from the shadow and built by hand.
        Intent next = shadowOf(design).getNextStartedActivity();
        assertEquals(PasswordPPasscodeActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(PasswordPPasscodeActivity.class, next).setup().get();
    }

    @Test
    public void choosingAnEmojiStoresAndShowsIt() {
        PrefUtils.putInt(app, "set_ppasscode_6", 20);
        DesignPPasscodePasswordActivity design = Robolectric.setupActivity(DesignPPasscodePasswordActivity.class);
        // Opening the design screen already rewrote slot 6: it now reads 6, not the 20 put there,
        // and the default 20 is never returned.
        assertEquals(6, PrefUtils.getInt(app, "set_ppasscode_6", 20));

        design.findViewById(R.id.relLoveCode_8).performClick();
        // Clicking button 8 must come first, as pickEmoji answers the choice that click opens.
        pickEmoji(17);

        assertEquals(17, PrefUtils.getInt(app, "set_ppasscode_8", 20));
        assertEquals(R.drawable.btn_emo_17, resId(((ImageView) design.findViewById(R.id.imgLoveCode_8)).getDrawable()));
        // A second, new instance still shows emoji 17, so the choice is read back from
        // preferences, not only held in the first screen's view.
        DesignPPasscodePasswordActivity reopened = Robolectric.setupActivity(DesignPPasscodePasswordActivity.class);
        assertEquals(R.drawable.btn_emo_17, resId(((ImageView) reopened.findViewById(R.id.imgLoveCode_8)).getDrawable()));

        reopened.findViewById(R.id.imgBack).performClick();
        assertTrue(reopened.isFinishing());
        // Back only finishes; unlike Done, it starts nothing.
        assertNull(shadowOf(reopened).getNextStartedActivity());
    }

    @Test
    public void theButtonsAreSizedFromTheSquarePad() {
        DesignPPasscodePasswordActivity design = Robolectric.setupActivity(DesignPPasscodePasswordActivity.class);
        View pad = design.findViewById(R.id.relPasscodeView);
        // Button 0 is 35% of the pad width and the others two-thirds of that, truncated each time:
        // a 1000-pixel pad gives 350 and 233.
        int large = (int) (pad.getWidth() * 3.5 / 10);

        // The pad must be square, since all sizes are taken from its width alone.
        assertEquals(pad.getWidth(), pad.getHeight());
        assertEquals(large, design.findViewById(R.id.relLoveCode_0).getWidth());
        for (int id : new int[] {R.id.relLoveCode_1, R.id.relLoveCode_8}) {
            assertEquals(large * 2 / 3, design.findViewById(id).getWidth());
            assertEquals(large * 2 / 3, design.findViewById(id).getHeight());
        }
    }

    @Test
    public void settingTheCodeTwiceStoresItAndClearsTheOtherLocks() {
        PrefUtils.putInt(app, "set_ppasscode_2", 11);
        PrefUtils.putString(app, "is_emoji", "1111");
        PrefUtils.putString(app, "is_Love", "2222");
        // Slot 2 and the other locks' codes are seeded before the screen opens, so it can show
        // emoji 11 and the test can see those codes removed.
        PasswordPPasscodeActivity screen = openPasscodeScreen();

        assertEquals(R.drawable.btn_emo_11, resId(((ImageView) screen.findViewById(R.id.imgLoveCode_2)).getDrawable()));
        press(screen, R.id.enter_value_2);
        // A filled round shows the emoji of the key pressed, not a plain dot.
        assertEquals(R.drawable.btn_emo_11, resId(screen.findViewById(R.id.pin_code_round1).getBackground()));
        press(screen, R.id.enter_value_8, R.id.enter_value_0, R.id.enter_value_2);
        assertEquals("Re-Enter Passcode", ((TextView) screen.findViewById(R.id.activity_login_access_code)).getText().toString());
        // The fourth key ends the first entry: the title changes and the rounds are emptied for
        // re-entry.
        assertEquals(R.drawable.pin_code_round_empty, resId(screen.findViewById(R.id.pin_code_round4).getBackground()));

        press(screen, R.id.enter_value_2, R.id.enter_value_8, R.id.enter_value_0, R.id.enter_value_2);
        // What is stored is the keys' numbers in order, 2-8-0-2, not the emoji numbers shown on
        // them.
        assertEquals("2802", PrefUtils.getString(app, "is_Photo_Passcode", null));
        assertNull(PrefUtils.getString(app, "is_emoji", null));
        assertNull(PrefUtils.getString(app, "is_Love", null));
        assertEquals("Passcode set successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aMismatchOrEraseClearsTheEntryAndAFifthKeyIsIgnored() {
        PasswordPPasscodeActivity screen = openPasscodeScreen();
        TextView input = screen.findViewById(R.id.edt_pass_ppasscode);
        press(screen, R.id.enter_value_5, R.id.enter_value_erase);
        // Erase clears the whole entry, not just the last key.
        assertEquals("", input.getText().toString());

        press(screen, R.id.enter_value_1, R.id.enter_value_2, R.id.enter_value_3, R.id.enter_value_4);
        press(screen, R.id.enter_value_5, R.id.enter_value_6, R.id.enter_value_7, R.id.enter_value_8);
        assertNull(PrefUtils.getString(app, "is_Photo_Passcode", null));
        assertFalse(screen.isFinishing());
        assertNotNull(screen.findViewById(R.id.relPPasscodeView).getAnimation());
        // On a mismatch (1234, then 5678) nothing is stored, the pad gets an animation and the
        // entry is cleared.
        assertEquals("", input.getText().toString());

        press(screen, R.id.enter_value_1, R.id.enter_value_2, R.id.enter_value_3, R.id.enter_value_4);
        press(screen, R.id.enter_value_0);
        assertEquals("1234", input.getText().toString());
        // The mismatch kept 1234 as the first entry, so typing 1234 again matches and is stored;
        // the fifth key, 0, is not appended.
        assertEquals("1234", PrefUtils.getString(app, "is_Photo_Passcode", null));
    }
}
