/*
 * Lets the user set a four-digit passcode on a keypad of ten emoji keys. The user enters the code
 * twice, and it is saved to preferences under "is_Love" when both entries match. Each key press
 * stores the matching key image in currentCodeView and appends its digit to a hidden EditText. A
 * TextWatcher on that field paints the next of four dots with the drawable named by that image's
 * tag, and at four digits it runs the two-step check held in stage and firstPasscode. An
 * interstitial ad, when a boolean resource enables it, is loaded in onCreate and shown on the way
 * out.
 */
package com.lorderix.fruits.lock.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.lorderix.fruits.lock.R;
import com.lorderix.fruits.lock.util.EmojiIds;
import com.lorderix.fruits.lock.util.PrefUtils;

public class PasswordLoveActivity extends AppCompatActivity {

    /**
     * Ten tappable key containers, one per digit, whose ids onClickEnter switches on; the layout
     * listener in onCreate resizes them and positions all but key 5.
     */
    RelativeLayout enterValue1Layout;
    RelativeLayout enterValue2Layout;
    RelativeLayout enterValue3Layout;
    RelativeLayout enterValue4Layout;
    RelativeLayout enterValue5Layout;
    RelativeLayout enterValue6Layout;
    RelativeLayout enterValue7Layout;
    RelativeLayout enterValue8Layout;
    RelativeLayout enterValue9Layout;
    RelativeLayout enterValue0Layout;
    /**
     * Container of the whole keypad; it is shaken on a mismatch and its measured width sets the
     * key size.
     */
    RelativeLayout passcodeView;

    RelativeLayout loveBgLayout;
    TextView accessCodeLabel;

    /**
     * Image inside the key pressed last; updateDot reads its tag to pick the dot drawable, and it
     * stays null until the first digit key is pressed.
     */
    ImageView currentCodeView = null;

    /**
     * Four dots showing how many digits have been entered; clearPasscode resets them to the empty
     * drawable.
     */
    ImageView pinCodeRound1;
    ImageView pinCodeRound2;
    ImageView pinCodeRound3;
    ImageView pinCodeRound4;

    /**
     * Hidden field that only onClickEnter fills; its length, capped at 4 by the click handler,
     * drives the dots and the check.
     */
    EditText passcodeInput;

    /**
     * 1 while the first entry is taken, 2 while the confirming entry is taken; reset to 1 after a
     * match.
     */
    private int stage = 1;
    /**
     * First four-digit entry, compared with the second entry in stage 2.
     */
    private String firstPasscode;
    /**
     * Created only when the isAdVisible resource is true, so it is used only behind the same
     * check.
     */
    private InterstitialAd interstitialAd;

    /**
     * Tags each key image "btn_emo_" plus the stored preference "set_love_code_<index>",
     * defaulting to 0, so that updateDot can later resolve a drawable of that name; for a stored
     * value of 5 the tag is "btn_emo_5".
     */
    private void applyEmoTags() {
        for (int i = 0; i < EmojiIds.loveCodeImageIds.length; i++) {
            ((ImageView) findViewById(EmojiIds.loveCodeImageIds[i]))
                    .setTag("btn_emo_" + PrefUtils.getInt(getApplicationContext(), "set_love_code_" + i, 0));
        }
    }

    /**
     * Replaces a key image's background with the stored emoji drawable, leaving the layout's own
     * background when nothing has been chosen.
     */
    private void applyEmoBackgrounds() {
        for (int i = 0; i < EmojiIds.loveCodeImageIds.length; i++) {

            ImageView ic = ((ImageView) findViewById(EmojiIds.loveCodeImageIds[i]));
            // With 20 as the default, a key with no stored preference keeps its layout background,
            // while its tag from applyEmoTags still falls back to btn_emo_0.
            if (PrefUtils.getInt(getApplicationContext(), "set_love_code_" + i, 20) != 20) {
                String bg = "drawable/btn_emo_" + PrefUtils.getInt(getApplicationContext(), "set_love_code_" + i, 0);
                ic.setBackgroundResource(getResources().getIdentifier(bg, null, getPackageName()));
            }
        }
    }

    /**
     * Attaches the listener that turns each change of the hidden field into dot updates and, at
     * four digits, into the two-step confirmation.
     */
    private void addPasscodeWatcher() {
        passcodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Also runs for the setText("") in clearPasscode, with length 0, which updateDot
            // ignores; it then re-enters this method while the outer call is still running.
            @Override
            public void afterTextChanged(Editable s) {
                // Any exception in the check, for example when updateDot reads a null
                // currentCodeView after erase is pressed before any digit, is dropped and the
                // field keeps its text.
                try {
                    updateDot(passcodeInput.getText().length());
                    // Only a full entry is checked; since onClickEnter appends nothing past four
                    // digits, the length never exceeds 4 here.
                    if (passcodeInput.getText().length() == 4) {
                        if (stage == 2) {
                            // Example: first entry "1234" and second entry "1243" fail the
                            // comparison, so the view shakes, the field clears and stage stays 2,
                            // still expecting "1234".
                            if (firstPasscode.equals(passcodeInput.getText().toString())) {

                                // The emoji state is cleared before the new passcode is written.
                                EmojiIds.clearEmojiState(PasswordLoveActivity.this);
                                PrefUtils.putString(getApplicationContext(), "is_Love", passcodeInput.getText().toString());
                                Toast.makeText(getApplicationContext(), "Password set successfully", Toast.LENGTH_SHORT).show();
                                stage = 1;
                                // Leaves through onBackPressed so the ad and the slide-out
                                // transition run as on a normal back press.
                                onBackPressed();
                            } else {
                                // firstPasscode is kept, so the user only has to repeat the
                                // confirming entry, not restart from the first one.
                                shakePasscodeView();
                                clearPasscode();
                            }
                        } else {
                            // Order matters: firstPasscode is read before clearPasscode empties
                            // the field, and stage is raised afterwards, so the nested call from
                            // clearPasscode sees length 0 and does not check anything.
                            accessCodeLabel.setText("Re-Enter Passcode");
                            firstPasscode = passcodeInput.getText().toString();
                            clearPasscode();
                            stage++;
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Shows the ad only when the resource flag is set and loading has finished; otherwise nothing
     * is shown and the back navigation goes on as usual.
     */
    private void showInterstitialAd() {
        if (getResources().getBoolean(R.bool.isAdVisible)) {
            if (interstitialAd.isLoaded())
                interstitialAd.show();

        }
    }

    /**
     * Paints the dot at position index (1 to 4) with the drawable named by currentCodeView's tag;
     * a tag "btn_emo_3" resolves "drawable/btn_emo_3" through getIdentifier.
     */
    public void updateDot(int index) {
        String bg = "drawable/" + currentCodeView.getTag().toString();
        int img_id = getResources().getIdentifier(bg, null, getPackageName());
        // An index of 0 or above 4 matches no branch, so after a clear the dots stay as
        // clearPasscode set them.
        if (index == 1)
            pinCodeRound1.setBackgroundResource(img_id);
        else if (index == 2)
            pinCodeRound2.setBackgroundResource(img_id);
        else if (index == 3)
            pinCodeRound3.setBackgroundResource(img_id);
        else if (index == 4)
            pinCodeRound4.setBackgroundResource(img_id);
    }

    /**
     * Loads the shake animation from resources on each call and runs it on the whole keypad
     * container.
     */
    public void shakePasscodeView() {
        final Animation animationShake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
        passcodeView.startAnimation(animationShake);
    }

    /**
     * Empties all four dots before emptying the field; the setText("") triggers the watcher once
     * more, with length 0.
     */
    public void clearPasscode() {
        pinCodeRound1.setBackgroundResource(R.drawable.pin_code_round_empty);
        pinCodeRound2.setBackgroundResource(R.drawable.pin_code_round_empty);
        pinCodeRound3.setBackgroundResource(R.drawable.pin_code_round_empty);
        pinCodeRound4.setBackgroundResource(R.drawable.pin_code_round_empty);
        passcodeInput.setText("");
    }

    /**
     * Shows the ad before finishing; the transition override comes after super so that it replaces
     * the default exit animation.
     */
    @Override
    public void onBackPressed() {
        showInterstitialAd();
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Dims the pressed key, then either appends its digit, with currentCodeView set to the key's
     * image first so the watcher paints the right dot, or clears the whole entry for erase.
     */
    public void onClickEnter(final View v) {
        v.setAlpha(0.5f);
        switch (v.getId()) {

            case R.id.enter_value_1:
                currentCodeView = (ImageView) findViewById(R.id.imgLoveCode_1);
                // A fifth press adds no digit but still changes currentCodeView; that has no
                // visible effect, since no dot is painted until the next digit is added.
                if (passcodeInput.getText().length() < 4)
                    passcodeInput.append("1");
                break;

            case R.id.enter_value_2:
                currentCodeView = (ImageView) findViewById(R.id.imgLoveCode_2);
                if (passcodeInput.getText().length() < 4)
                    passcodeInput.append("2");
                break;

            case R.id.enter_value_3:
                currentCodeView = (ImageView) findViewById(R.id.imgLoveCode_3);
                if (passcodeInput.getText().length() < 4)
                    passcodeInput.append("3");
                break;

            case R.id.enter_value_4:
                currentCodeView = (ImageView) findViewById(R.id.imgLoveCode_4);
                if (passcodeInput.getText().length() < 4)
                    passcodeInput.append("4");
                break;

            case R.id.enter_value_5:
                currentCodeView = (ImageView) findViewById(R.id.imgLoveCode_5);
                if (passcodeInput.getText().length() < 4)
                    passcodeInput.append("5");
                break;

            case R.id.enter_value_6:
                currentCodeView = (ImageView) findViewById(R.id.imgLoveCode_6);
                if (passcodeInput.getText().length() < 4)
                    passcodeInput.append("6");
                break;

            case R.id.enter_value_7:
                currentCodeView = (ImageView) findViewById(R.id.imgLoveCode_7);
                if (passcodeInput.getText().length() < 4)
                    passcodeInput.append("7");
                break;

            case R.id.enter_value_8:
                currentCodeView = (ImageView) findViewById(R.id.imgLoveCode_8);
                if (passcodeInput.getText().length() < 4)
                    passcodeInput.append("8");
                break;

            case R.id.enter_value_9:
                currentCodeView = (ImageView) findViewById(R.id.imgLoveCode_9);
                if (passcodeInput.getText().length() < 4)
                    passcodeInput.append("9");
                break;

            case R.id.enter_value_0:
                currentCodeView = (ImageView) findViewById(R.id.imgLoveCode_0);
                if (passcodeInput.getText().length() < 4)
                    passcodeInput.append("0");
                break;

            // Erase clears every digit rather than the last one and does not change stage, so in
            // stage 2 the confirming entry simply restarts.
            case R.id.enter_value_erase:
                clearPasscode();
                break;
        }

        // The Handler is bound to the looper of the calling thread, so the pressed key's alpha
        // returns to full on that same thread 100 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setAlpha(1f);
            }
        }, 100L);
    }

    /**
     * Order: load the ad, bind the views, register the one-time layout listener, tag and paint the
     * key images, clear the entry, then attach the watcher. Clearing before the watcher exists
     * keeps its setText("") from reaching updateDot while currentCodeView is still null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_love_password);

        // Any failure while setting up the ad is only printed, so the screen still opens without
        // an ad.
        if (getResources().getBoolean(R.bool.isAdVisible)) {
            try {
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd = new InterstitialAd(this);
                interstitialAd.setAdUnitId(getString(R.string.INTRESTITIAL_AD_PUB_ID));
                interstitialAd.loadAd(adRequest);
                // Both callbacks are empty: after a failed load, isLoaded stays false and
                // showInterstitialAd shows nothing.
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {

                    }

                    @Override
                    public void onAdClosed() {

                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        try {
            loveBgLayout = (RelativeLayout) findViewById(R.id.relLoveBg);
            loveBgLayout.setBackgroundResource(R.drawable.bg_all);

            passcodeInput = (EditText) findViewById(R.id.edt_pass_love);
            // Hidden because digits arrive only through the emoji keys, never from a soft
            // keyboard.
            passcodeInput.setVisibility(View.GONE);

            passcodeView = (RelativeLayout)findViewById(R.id.relLovePasscodeView);
            enterValue0Layout = (RelativeLayout)findViewById(R.id.enter_value_0);
            enterValue1Layout = (RelativeLayout)findViewById(R.id.enter_value_1);
            enterValue2Layout = (RelativeLayout)findViewById(R.id.enter_value_2);
            enterValue3Layout = (RelativeLayout)findViewById(R.id.enter_value_3);
            enterValue4Layout = (RelativeLayout)findViewById(R.id.enter_value_4);
            enterValue5Layout = (RelativeLayout)findViewById(R.id.enter_value_5);
            enterValue6Layout = (RelativeLayout)findViewById(R.id.enter_value_6);
            enterValue7Layout = (RelativeLayout)findViewById(R.id.enter_value_7);
            enterValue8Layout = (RelativeLayout)findViewById(R.id.enter_value_8);
            enterValue9Layout = (RelativeLayout)findViewById(R.id.enter_value_9);



            accessCodeLabel = (TextView) findViewById(R.id.activity_login_access_code_love);

            pinCodeRound1 = (ImageView) findViewById(R.id.pin_code_round1);
            pinCodeRound2 = (ImageView) findViewById(R.id.pin_code_round2);
            pinCodeRound3 = (ImageView) findViewById(R.id.pin_code_round3);
            pinCodeRound4 = (ImageView) findViewById(R.id.pin_code_round4);

            // Sizes the keypad buttons relative to the passcode view width and arranges them around it
            passcodeView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Button side is 2/11 of the passcode view width. For a width of 1100 this
                    // gives 200, and the view height becomes 880 (200 × 4.4). This runs on the
                    // first layout pass only: the new layout params request another pass.
                    int keySize = (passcodeView.getMeasuredWidth() * 2) / 11;
                    // Worked example with keySize 200: the quarter-key overlap margins are −50,
                    // keys 6 and 4 sit 150 above the bottom, the 8 and 2 gaps are 10, key 1's
                    // right margin is −100 and key 0 is pulled up by 66.
                    passcodeView.getLayoutParams().height = (int)(keySize * 4.4);
                    enterValue0Layout.getLayoutParams().width = keySize;
                    enterValue0Layout.getLayoutParams().height = keySize;
                    enterValue1Layout.getLayoutParams().width = keySize;
                    enterValue1Layout.getLayoutParams().height = keySize;
                    enterValue2Layout.getLayoutParams().width = keySize;
                    enterValue2Layout.getLayoutParams().height = keySize;
                    enterValue3Layout.getLayoutParams().width = keySize;
                    enterValue3Layout.getLayoutParams().height = keySize;
                    enterValue4Layout.getLayoutParams().width = keySize;
                    enterValue4Layout.getLayoutParams().height = keySize;
                    enterValue5Layout.getLayoutParams().width = keySize;
                    enterValue5Layout.getLayoutParams().height = keySize;
                    enterValue6Layout.getLayoutParams().width = keySize;
                    enterValue6Layout.getLayoutParams().height = keySize;
                    enterValue7Layout.getLayoutParams().width = keySize;
                    enterValue7Layout.getLayoutParams().height = keySize;
                    enterValue8Layout.getLayoutParams().width = keySize;
                    enterValue8Layout.getLayoutParams().height = keySize;
                    enterValue9Layout.getLayoutParams().width = keySize;
                    enterValue9Layout.getLayoutParams().height = keySize;
                    // Keys 6 and 4 hang off the left and right of key 5, whose position comes from
                    // the layout file. Keys 7 and 3 go diagonally above them, 8 and 2 above those,
                    // 9 and 1 inward from 8 and 2, and 0 centred below 9.
                    RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(keySize, keySize);
                    // A negative margin on the side facing key 5 pulls each neighbour a quarter
                    // key closer, so the keys overlap into a tighter ring.
                    params6.setMargins(0, 0, -(keySize / 4), (int)(keySize * 0.75));
                    params6.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    params6.addRule(RelativeLayout.LEFT_OF, R.id.enter_value_5);
                    enterValue6Layout.setLayoutParams(params6);

                    RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(keySize, keySize);
                    params4.setMargins(-(keySize / 4), 0, 0, (int)(keySize * 0.75));
                    params4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    params4.addRule(RelativeLayout.RIGHT_OF, R.id.enter_value_5);
                    enterValue4Layout.setLayoutParams(params4);

                    RelativeLayout.LayoutParams params7 = new RelativeLayout.LayoutParams(keySize, keySize);
                    params7.setMargins(0, 0, -(keySize / 4), -(keySize / 4));
                    params7.addRule(RelativeLayout.ABOVE, R.id.enter_value_6);
                    params7.addRule(RelativeLayout.LEFT_OF, R.id.enter_value_6);
                    enterValue7Layout.setLayoutParams(params7);

                    RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(keySize, keySize);
                    params3.setMargins(-(keySize / 4), 0, 0, -(keySize / 4));
                    params3.addRule(RelativeLayout.ABOVE, R.id.enter_value_4);
                    params3.addRule(RelativeLayout.RIGHT_OF, R.id.enter_value_4);
                    enterValue3Layout.setLayoutParams(params3);

                    // Key 8 follows key 7's left edge rather than sitting beside it, so it stacks
                    // above 7 with a small gap of keySize/20.
                    RelativeLayout.LayoutParams params8 = new RelativeLayout.LayoutParams(keySize, keySize);
                    params8.setMargins(-(keySize / 4), 0, 0, (keySize / 20));
                    params8.addRule(RelativeLayout.ABOVE, R.id.enter_value_7);
                    params8.addRule(RelativeLayout.ALIGN_LEFT, R.id.enter_value_7);
                    // ALIGN_START and ALIGN_END exist only from API 17. Older versions rely on the
                    // ALIGN_LEFT/ALIGN_RIGHT rule alone.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                        params8.addRule(RelativeLayout.ALIGN_START, R.id.enter_value_7);
                    }
                    enterValue8Layout.setLayoutParams(params8);

                    // Mirrors key 8 on the right side, aligned with key 3's right edge, with a
                    // positive left margin in place of the negative one.
                    RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(keySize, keySize);
                    params2.setMargins((keySize / 4), 0, 0, (keySize / 20));
                    params2.addRule(RelativeLayout.ABOVE, R.id.enter_value_3);
                    params2.addRule(RelativeLayout.ALIGN_RIGHT, R.id.enter_value_3);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                        params2.addRule(RelativeLayout.ALIGN_END, R.id.enter_value_3);
                    }
                    enterValue2Layout.setLayoutParams(params2);

                    RelativeLayout.LayoutParams params9 = new RelativeLayout.LayoutParams(keySize, keySize);
                    params9.setMargins(-(keySize / 4), 0, 0, -(keySize / 4));
                    params9.addRule(RelativeLayout.ABOVE, R.id.enter_value_8);
                    params9.addRule(RelativeLayout.RIGHT_OF, R.id.enter_value_8);
                    enterValue9Layout.setLayoutParams(params9);

                    // Key 1 takes a half-key overlap toward key 2, compared with the quarter-key
                    // used by key 9 on the other side.
                    RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(keySize, keySize);
                    params1.setMargins(0, 0, -(keySize / 2), -(keySize / 4));
                    params1.addRule(RelativeLayout.ABOVE, R.id.enter_value_2);
                    params1.addRule(RelativeLayout.LEFT_OF, R.id.enter_value_2);
                    enterValue1Layout.setLayoutParams(params1);

                    // Key 0 relies on key 9 already having its place; CENTER_HORIZONTAL places it
                    // in the middle of the container instead of under 9's column.
                    RelativeLayout.LayoutParams params0 = new RelativeLayout.LayoutParams(keySize, keySize);
                    params0.setMargins(0, -(keySize / 3), 0, 0);
                    params0.addRule(RelativeLayout.BELOW, R.id.enter_value_9);
                    params0.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    enterValue0Layout.setLayoutParams(params0);

                    // The listener is removed only after every key's params are set, so one layout
                    // pass applies the whole arrangement.
                    passcodeView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                }
            });

            // Tags must be set before any key press, since updateDot resolves the dot drawable
            // from them.
            applyEmoTags();
            applyEmoBackgrounds();

            // The dots start empty whatever state the layout file gave them.
            clearPasscode();
            addPasscodeWatcher();

        } catch (Exception ex) {

        }
    }
}
