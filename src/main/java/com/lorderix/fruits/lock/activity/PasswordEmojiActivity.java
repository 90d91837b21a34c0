/*
 * Sets the four-emoji lock pin by having the user enter it twice. Each emoji tap in onEmojiClick
 * appends one digit, chosen by the tapped view's id, to a hidden EditText. That field's watcher
 * draws the tapped emoji into the next pin dot and, at four characters, runs the step logic held
 * in entryStep and firstPassword. The first entry is kept and cleared; the second is compared, and
 * a match is saved under "is_emoji" while a mismatch shakes the pad and clears it. When the
 * isAdVisible resource is true, an interstitial is loaded at start and shown on leaving if ready.
 */
package com.lorderix.fruits.lock.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.lorderix.fruits.lock.R;
import com.lorderix.fruits.lock.util.EmojiIds;
import com.lorderix.fruits.lock.util.PrefUtils;

// A password activity for emojies
public class PasswordEmojiActivity extends AppCompatActivity {
    ImageView selectedEmojiView,pinDot1,pinDot2,pinDot3,pinDot4;
    LinearLayout emojiBgLayout;
    EditText passwordEdit;
    /**
     * Holds the first four-digit entry; it is only read once entryStep is 2.
     */
    private String firstPassword;
    /**
     * 1 while the first entry is typed, 2 while confirming; a mismatch does not reset it, so later
     * tries are still compared with firstPassword.
     */
    private int entryStep = 1;
    /**
     * Stays null when isAdVisible is false.
     */
    private InterstitialAd interstitialAd;
    TableLayout padTable;
    TextView accessCodeLabel;

    //Set emojies tag for fill Pins
    private void setEmojiTags() {
        for (int emojiIndex = 0; emojiIndex < EmojiIds.EMOJI_VIEW_IDS.length; emojiIndex++) {
            ImageView emojiView = (ImageView) findViewById(EmojiIds.EMOJI_VIEW_IDS[emojiIndex]);
            // The tag names the drawable a pin dot will copy: "btn_emo_" plus the saved emoji code
            // for this position, or the position itself when none is saved, so position 3 with
            // nothing saved gets "btn_emo_3".
            emojiView.setTag("btn_emo_" + PrefUtils.getInt(getApplicationContext(), "set_emoji_code_" + emojiIndex, emojiIndex));
        }
    }

    //Set emojies to the pad
    private void applyEmojiImages() {
        for (int emojiIndex = 0; emojiIndex < EmojiIds.EMOJI_VIEW_IDS.length; emojiIndex++) {
            ImageView emojiView = (ImageView) findViewById(EmojiIds.EMOJI_VIEW_IDS[emojiIndex]);
            // 20 serves as the not-saved marker, so only positions with a saved code other than 20
            // get a new image; the rest keep the layout's own, and a saved 20 is treated like
            // none.
            if (PrefUtils.getInt(getApplicationContext(), "set_emoji_code_" + emojiIndex, 20) != 20) {
                // getIdentifier resolves the drawable by name at run time and returns 0 when no
                // drawable matches, which removes the background.
                emojiView.setBackgroundResource(getResources().getIdentifier("drawable/btn_emo_" + PrefUtils.getInt(getApplicationContext(), "set_emoji_code_" + emojiIndex, 0), null, getPackageName()));
            }
        }
    }

    /**
     * Installs the watcher that drives both entry steps. Tapping the emojis for 3, 1, 4, 1 stores
     * "3141" and asks for it again. Entering "3141" saves it, while "3142" shakes the pad, clears
     * the dots and waits for another try against "3141". firstPassword is captured before
     * clearPinDots because clearing empties the text.
     */
    private void addPinTextWatcher() {
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    // clearPinDots calls setText("") from inside this callback, which re-enters it
                    // with length 0; that pass fills no dot and skips the length-4 branch.
                    fillPinDot(passwordEdit.getText().length());
                    //on session complete
                    if (passwordEdit.getText().length() == 4) {
                        //confirm password session
                        if (entryStep == 2) {
                            //if two session equal
                            if (firstPassword.equals(passwordEdit.getText().toString())) {
                                EmojiIds.clearEmojiState(PasswordEmojiActivity.this);
                                //put password to preferences
                                PrefUtils.putString(getApplicationContext(), "is_emoji", passwordEdit.getText().toString());
                                Toast.makeText(getApplicationContext(), "Pin set successfully", Toast.LENGTH_SHORT).show();
                                //reset steps to 1
                                entryStep = 1;
                                // Leaving this way also gives onBackPressed the chance to show the
                                // interstitial.
                                onBackPressed();
                            } else {
                                // Passwords don't match: shake the pad and clear the pin
                                shakePasswordPad();
                                clearPinDots();
                            }

                        } else {
                            //check first session
                            accessCodeLabel.setText("Re-Enter Passcode");
                            //get password in string
                            firstPassword = passwordEdit.getText().toString();
                            //Clear pin
                            clearPinDots();
                            //make increment in session
                            entryStep++;
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    private void showAdIfReady() {
        // The resource flag is checked first and && stops there, so interstitialAd, null when ads
        // are off, is not dereferenced in that case.
        if (getResources().getBoolean(R.bool.isAdVisible) && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Sets only the dot at position passwordLength (1 to 4) to the drawable named by the
     * last-tapped emoji's tag; earlier dots keep theirs, and any other length changes nothing.
     */
    public void fillPinDot(int passwordLength) {
        // Relies on selectedEmojiView having been set by onEmojiClick.
        String drawablePath = "drawable/" + selectedEmojiView.getTag().toString();
        int drawableId = getResources().getIdentifier(drawablePath, null, getPackageName());
        if (passwordLength == 1) {
            pinDot1.setBackgroundResource(drawableId);
        } else if (passwordLength == 2) {
            pinDot2.setBackgroundResource(drawableId);
        } else if (passwordLength == 3) {
            pinDot3.setBackgroundResource(drawableId);
        } else if (passwordLength == 4) {
            pinDot4.setBackgroundResource(drawableId);
        }
    }

    public void shakePasswordPad() {
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
        padTable.startAnimation(anim);
    }

    /**
     * Resets all four dots and empties the hidden text, which is the only state the erase button
     * and a finished entry need reset; entryStep and firstPassword are left as they are.
     */
    public void clearPinDots() {
        pinDot1.setBackgroundResource(R.drawable.pin_code_round_empty);
        pinDot2.setBackgroundResource(R.drawable.pin_code_round_empty);
        pinDot3.setBackgroundResource(R.drawable.pin_code_round_empty);
        pinDot4.setBackgroundResource(R.drawable.pin_code_round_empty);
        passwordEdit.setText("");
    }

    @Override
    public void onBackPressed() {
        // Runs before super.onBackPressed, so a loaded interstitial opens as this activity
        // finishes.
        showAdIfReady();
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_emoji_lock);
        if(getResources().getBoolean(R.bool.isAdVisible)) {
            try{
                // The ad is requested once here; showAdIfReady only shows it if loading has
                // finished by the time the user leaves.
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd = new InterstitialAd(this);
                interstitialAd.setAdUnitId(getString(R.string.INTRESTITIAL_AD_PUB_ID));
                interstitialAd.loadAd(adRequest);
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {

                    }

                    @Override
                    public void onAdFailedToLoad(int i) {

                    }
                });
            }
            catch (Exception e){e.printStackTrace();}
        }
        try {
            emojiBgLayout = (LinearLayout) findViewById(R.id.relEmojiBg);
            emojiBgLayout.setBackgroundResource(R.drawable.bg_all);
            passwordEdit = (EditText) findViewById(R.id.emoji_edt_pass);
            // The field is never shown; it only collects the digits appended by onEmojiClick and
            // feeds the watcher.
            passwordEdit.setVisibility(View.GONE);
            padTable = (TableLayout) findViewById(R.id.activity_emoji_login_pad_table_layout);
            accessCodeLabel = (TextView) findViewById(R.id.activity_emoji_login_access_code);
            pinDot1 = (ImageView) findViewById(R.id.pin_code_round1);
            pinDot2 = (ImageView) findViewById(R.id.pin_code_round2);
            pinDot3 = (ImageView) findViewById(R.id.pin_code_round3);
            pinDot4 = (ImageView) findViewById(R.id.pin_code_round4);
            // Tags must be set before any tap, since fillPinDot reads the tag of the tapped view.
            setEmojiTags();
            applyEmojiImages();
            // Called before addPinTextWatcher, so this initial setText("") reaches no watcher
            // while selectedEmojiView is still null.
            clearPinDots();
            addPinTextWatcher();
            //added action on erase button
            findViewById(R.id.enter_value_erase_emoji).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Erasing clears the whole entry, not just the last digit.
                    clearPinDots();
                }
            });
        } catch (Exception e) {
        }
    }

    //Emoji click action to make password
    public void onEmojiClick(final View v) {
        // Stored so the watcher, which fires during the append below, can draw this emoji into the
        // new dot.
        selectedEmojiView = (ImageView) v;
        selectedEmojiView.setAlpha(0.5f);
        // The digit depends only on the view id, not on the tag or image, so saved emoji codes
        // change how the pad looks but not the digits that are stored.
        switch (v.getId()) {
            case R.id.img_code_em_1:
                // Caps the pin at four digits; a fifth tap is ignored apart from the brief
                // dimming.
                if (passwordEdit.getText().length()<4){
                    passwordEdit.append("1");
                }
                break;
            case R.id.img_code_em_2:
                if (passwordEdit.getText().length()<4){
                    passwordEdit.append("2");
                }
                break;
            case R.id.img_code_em_3:
                if (passwordEdit.getText().length()<4){
                    passwordEdit.append("3");
                }
                break;
            case R.id.img_code_em_4:
                if (passwordEdit.getText().length()<4){
                    passwordEdit.append("4");
                }
                break;
            case R.id.img_code_em_5:
                if (passwordEdit.getText().length()<4){
                    passwordEdit.append("5");
                }
                break;
            case R.id.img_code_em_6:
                if (passwordEdit.getText().length()<4){
                    passwordEdit.append("6");
                }
                break;
            case R.id.img_code_em_7:
                if (passwordEdit.getText().length()<4){
                    passwordEdit.append("7");
                }
                break;
            case R.id.img_code_em_8:
                if (passwordEdit.getText().length()<4){
                    passwordEdit.append("8");
                }
                break;
            case R.id.img_code_em_9:
                if (passwordEdit.getText().length()<4){
                    passwordEdit.append("9");
                }
                break;
            case R.id.img_code_em_0:
                if (passwordEdit.getText().length()<4){
                    passwordEdit.append("0");
                }
                break;
        }
        //Change key press view after 100 ms (this key, though another may be pressed meanwhile)
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setAlpha(1.0f);
            }
        }, 100);
    }
}
