/*
 * Covers the heart lock across two screens. In DesignLovePasswordActivity each of the ten slots
 * gets an emoji chosen from a dialog grid, kept as the int preference "set_love_code_<slot>". In
 * PasswordLoveActivity, opened from the design screen's Done button, a four-digit code is entered
 * twice and stored as "is_Love". The static helpers are shared with the emoji lock test.
 */
package com.lorderix.fruits.lock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorderix.fruits.lock.R;
import com.lorderix.fruits.lock.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The heart passcode: choosing the emoji of its buttons, and setting the code. */
@RunWith(RobolectricTestRunner.class)
public class HeartPasscodeTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Robolectric records which resource a drawable was loaded from, so assertions compare
     * resource ids rather than pixels.
     */
    static int resId(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    /**
     * Clicks the views in the order given, as a user tapping keys would.
     */
    static void press(Activity screen, int... keyIds) {
        for (int id : keyIds) {
            screen.findViewById(id).performClick();
        }
    }

    /**
     * Clicks a cell of the latest dialog's grid, passing the position as both position and id,
     * then checks that the click dismissed the picker.
     */
    static void pickEmoji(int position) {
        Dialog picker = ShadowDialog.getLatestDialog();
        GridView grid = picker.findViewById(R.id.gv_emoji);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        assertFalse(picker.isShowing());
    }

    /** Opens the heart passcode screen as the app does: from the design screen's Done button. */
    private PasswordLoveActivity openPasscodeScreen() {
        DesignLovePasswordActivity design = Robolectric.setupActivity(DesignLovePasswordActivity.class);
        design.findViewById(R.id.imgLoveDone).performClick();
        assertTrue(design.isFinishing());
        // The started intent is reused as it is, so any extras the design screen adds reach the
        // passcode screen.
        Intent next = shadowOf(design).getNextStartedActivity();
        assertEquals(PasswordLoveActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(PasswordLoveActivity.class, next).setup().get();
    }

    @Test
    public void choosingAnEmojiStoresAndShowsIt() {
        DesignLovePasswordActivity design = Robolectric.setupActivity(DesignLovePasswordActivity.class);
        // Tapping slot 3 opens the picker. Choosing grid position 12 must store 12 under slot 3's
        // key, show btn_emo_12 and survive a fresh start of the screen.
        design.findViewById(R.id.relLoveCode_3).performClick();
        pickEmoji(12);

        // 20 is used as the default because it lies past the last emoji index, 19, and the screen
        // treats it as unset.
        assertEquals(12, PrefUtils.getInt(app, "set_love_code_3", 20));
        assertEquals(R.drawable.btn_emo_12, resId(((ImageView) design.findViewById(R.id.imgLoveCode_3)).getDrawable()));
        DesignLovePasswordActivity reopened = Robolectric.setupActivity(DesignLovePasswordActivity.class);
        assertEquals(R.drawable.btn_emo_12, resId(((ImageView) reopened.findViewById(R.id.imgLoveCode_3)).getDrawable()));

        // Back leaves without opening the passcode screen.
        reopened.findViewById(R.id.imgBack).performClick();
        assertTrue(reopened.isFinishing());
        assertNull(shadowOf(reopened).getNextStartedActivity());
    }

    @Test
    public void button2StandsOnButton3sRightEdgeAtFullSize() {
        DesignLovePasswordActivity design = Robolectric.setupActivity(DesignLovePasswordActivity.class);
        // Idling the main looper lets the layout pass run, so widths and edges are real values.
        shadowOf(Looper.getMainLooper()).idle();
        View two = design.findViewById(R.id.relLoveCode_2), three = design.findViewById(R.id.relLoveCode_3);

        // Without this check, two zero widths would make the equality checks pass trivially.
        assertTrue(three.getWidth() > 0);
        assertEquals(three.getWidth(), two.getWidth());
        assertEquals(three.getRight(), two.getRight());
    }

    @Test
    public void unsetSlotsGetTheirOwnIndexAndStoredChoicesStay() {
        // Slot 2 holds the unset value 20, slot 4 holds a real choice of 7, and slot 0 holds
        // nothing.
        PrefUtils.putInt(app, "set_love_code_2", 20);
        PrefUtils.putInt(app, "set_love_code_4", 7);
        DesignLovePasswordActivity design = Robolectric.setupActivity(DesignLovePasswordActivity.class);

        // Opening the screen fills unset slots with their own index and leaves real choices alone,
        // so by default digit i shows emoji i.
        assertEquals(0, PrefUtils.getInt(app, "set_love_code_0", 20));
        assertEquals(2, PrefUtils.getInt(app, "set_love_code_2", 20));
        assertEquals(7, PrefUtils.getInt(app, "set_love_code_4", 20));
        assertEquals(R.drawable.btn_emo_2, resId(((ImageView) design.findViewById(R.id.imgLoveCode_2)).getDrawable()));
        assertEquals(R.drawable.btn_emo_7, resId(((ImageView) design.findViewById(R.id.imgLoveCode_4)).getDrawable()));
    }

    @Test
    public void settingTheCodeTwiceStoresItAndClearsTheOtherLocks() {
        // Slot 1 is given emoji 15 so that the passcode screen's key and rounds can be traced to
        // that choice. The other two locks' codes are stored so their clearing can be checked.
        PrefUtils.putInt(app, "set_love_code_1", 15);
        PrefUtils.putString(app, "is_emoji", "1111");
        PrefUtils.putString(app, "is_Photo_Passcode", "2222");
        PasswordLoveActivity screen = openPasscodeScreen();
        TextView label = screen.findViewById(R.id.activity_login_access_code_love);

        // Key 1 carries emoji 15 as its background, and pressing it puts the same emoji in the
        // first round.
        assertEquals(R.drawable.btn_emo_15, resId(screen.findViewById(R.id.imgLoveCode_1).getBackground()));
        press(screen, R.id.enter_value_1);
        assertEquals(R.drawable.btn_emo_15, resId(screen.findViewById(R.id.pin_code_round1).getBackground()));
        // The fourth digit ends the first entry: the label changes and every round, round 4
        // included, is emptied.
        press(screen, R.id.enter_value_9, R.id.enter_value_0, R.id.enter_value_5);
        assertEquals("Re-Enter Passcode", label.getText().toString());
        assertEquals(R.drawable.pin_code_round_empty, resId(screen.findViewById(R.id.pin_code_round4).getBackground()));

        press(screen, R.id.enter_value_1, R.id.enter_value_9, R.id.enter_value_0, R.id.enter_value_5);
        // The stored code is the digits pressed, whatever emoji they show.
        assertEquals("1905", PrefUtils.getString(app, "is_Love", null));
        assertNull(PrefUtils.getString(app, "is_emoji", null));
        assertNull(PrefUtils.getString(app, "is_Photo_Passcode", null));
        assertEquals("Password set successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aMismatchShakesClearsAndAsksForTheConfirmationAgain() {
        PasswordLoveActivity screen = openPasscodeScreen();
        press(screen, R.id.enter_value_1, R.id.enter_value_2, R.id.enter_value_3, R.id.enter_value_4);
        press(screen, R.id.enter_value_4, R.id.enter_value_3, R.id.enter_value_2, R.id.enter_value_1);

        // A mismatch stores nothing, keeps the screen open, shakes the passcode view and empties
        // the rounds.
        assertNull(PrefUtils.getString(app, "is_Love", null));
        assertFalse(screen.isFinishing());
        assertTrue(screen.findViewById(R.id.relLovePasscodeView).getAnimation() != null);
        assertEquals(R.drawable.pin_code_round_empty, resId(screen.findViewById(R.id.pin_code_round1).getBackground()));

        // One more matching entry is enough, because it is compared with the kept first entry
        // rather than taken as a new first one.
        press(screen, R.id.enter_value_1, R.id.enter_value_2, R.id.enter_value_3, R.id.enter_value_4);
        assertEquals("1234", PrefUtils.getString(app, "is_Love", null));
    }

    @Test
    public void eraseClearsTheEntryAndAFifthKeyIsIgnored() {
        PasswordLoveActivity screen = openPasscodeScreen();
        TextView input = screen.findViewById(R.id.edt_pass_love);
        press(screen, R.id.enter_value_7, R.id.enter_value_8, R.id.enter_value_erase);
        assertEquals("", input.getText().toString());
        assertEquals(R.drawable.pin_code_round_empty, resId(screen.findViewById(R.id.pin_code_round2).getBackground()));

        press(screen, R.id.enter_value_1, R.id.enter_value_2, R.id.enter_value_3, R.id.enter_value_4);
        press(screen, R.id.enter_value_1, R.id.enter_value_2, R.id.enter_value_3, R.id.enter_value_4);
        // After the code is set, a fifth key press is ignored, so the input stays at the four
        // stored digits.
        press(screen, R.id.enter_value_5);
        assertEquals("1234", input.getText().toString());
        assertEquals("1234", PrefUtils.getString(app, "is_Love", null));
    }
}
