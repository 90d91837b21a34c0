/*
 * Lets the user choose one emoji for each passcode slot and saves each choice as an int preference
 * under "set_ppasscode_" plus the slot index. It follows the same flow as the love design screen:
 * onCreate binds views, seeds unset slots, draws the stored emoji, and sizes the slots once the
 * container has been measured. onCodeClick stores the tapped slot's image and key in two fields,
 * which the emoji dialog's item listener reads when a cell is picked. The done button opens
 * PasswordPPasscodeActivity and finishes this screen.
 */
package com.lorderix.fruits.lock.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorderix.fruits.lock.R;
import com.lorderix.fruits.lock.adapter.EmojiGridAdapter;
import com.lorderix.fruits.lock.util.EmojiIds;
import com.lorderix.fruits.lock.util.PrefUtils;

public class DesignPPasscodePasswordActivity extends AppCompatActivity {

    ImageView backImage;
    ImageView doneImage;

    RelativeLayout editView;
    RelativeLayout passcodeView;

    RelativeLayout codeLayout0;
    RelativeLayout codeLayout1;
    RelativeLayout codeLayout2;
    RelativeLayout codeLayout3;
    RelativeLayout codeLayout4;
    RelativeLayout codeLayout5;
    RelativeLayout codeLayout6;
    RelativeLayout codeLayout7;
    RelativeLayout codeLayout8;

    /**
     * Written by onCodeClick and read by the dialog's item listener. Both are null until the first
     * slot tap.
     */
    ImageView selectedCodeImage = null;
    String selectedPrefKey = null;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The right-slide transition runs after super so leaving this screen reverses the left
        // push used by the done button.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    // 20 marks a slot with no stored emoji; such slots get their own index as default
    private void initDefaultCodes() {

        // One key is seeded per entry in pPasscodeImageIds. For example, an unset slot 2 gets the
        // value 2, and a slot already holding a choice keeps it.
        for (int i = 0; i < EmojiIds.pPasscodeImageIds.length; i++) {

            int emojiNum = PrefUtils.getInt(getApplicationContext(), "set_ppasscode_" + i, 20);
            if (emojiNum == 20) {

                PrefUtils.putInt(getApplicationContext(), "set_ppasscode_" + i, i);

            }

        }

    }

    private void refreshCodeImages() {

        for (int i = 0; i < EmojiIds.pPasscodeImageIds.length; i++) {

            // The ImageView for slot i comes from pPasscodeImageIds[i], so that array's order must
            // follow the key numbering.
            ImageView codeImage = (ImageView) findViewById(EmojiIds.pPasscodeImageIds[i]);

            int emojiNum = PrefUtils.getInt(getApplicationContext(), "set_ppasscode_" + i, 20);

            if (emojiNum != 20) {

                // The second read returns the same stored value as the check above. A stored 5
                // resolves through getIdentifier to the drawable named "btn_emo_5".
                String strEmojiNum = "drawable/btn_emo_" + PrefUtils.getInt(getApplicationContext(), "set_ppasscode_" + i, 0);
                int intEmojiNum = getResources().getIdentifier(strEmojiNum, null, getPackageName());
                codeImage.setImageResource(intEmojiNum);

            }

        }

    }


    /**
     * Opens a new untitled emoji grid dialog. It depends on onCodeClick having already set
     * selectedPrefKey and selectedCodeImage.
     */
    private void showEmojiDialog() {

        try {

            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dlg_sel_emoji);

            GridView gvEmojis = (GridView) dialog.findViewById(R.id.gv_emoji);
            gvEmojis.setAdapter(new EmojiGridAdapter(this, EmojiIds.emojiDrawableIds));

            gvEmojis.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The tapped position is both the saved value and the index into
                    // emojiDrawableIds; for example, the third cell saves 2 and shows
                    // emojiDrawableIds[2].
                    PrefUtils.putInt(getApplicationContext(), selectedPrefKey, position);
                    selectedCodeImage.setImageResource(EmojiIds.emojiDrawableIds[position]);
                    dialog.dismiss();

                }

            });

            dialog.show();

        } catch (Exception e) {

        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_design_ppasscode_password);

        backImage = (ImageView) findViewById(R.id.imgBack);
        doneImage = (ImageView) findViewById(R.id.imgPPasscodeDone);
        editView = (RelativeLayout) findViewById(R.id.relViewPPasscodeEdit);
        passcodeView = (RelativeLayout) findViewById(R.id.relPasscodeView);

        // The slot containers reuse the relLoveCode_ ids, and nine are looked up here, matching
        // the nine cases in onCodeClick.
        codeLayout0 = (RelativeLayout) findViewById(R.id.relLoveCode_0);
        codeLayout1 = (RelativeLayout) findViewById(R.id.relLoveCode_1);
        codeLayout2 = (RelativeLayout) findViewById(R.id.relLoveCode_2);
        codeLayout3 = (RelativeLayout) findViewById(R.id.relLoveCode_3);
        codeLayout4 = (RelativeLayout) findViewById(R.id.relLoveCode_4);
        codeLayout5 = (RelativeLayout) findViewById(R.id.relLoveCode_5);
        codeLayout6 = (RelativeLayout) findViewById(R.id.relLoveCode_6);
        codeLayout7 = (RelativeLayout) findViewById(R.id.relLoveCode_7);
        codeLayout8 = (RelativeLayout) findViewById(R.id.relLoveCode_8);

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        doneImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Finishing after the start keeps this screen off the back stack.
                Intent i = new Intent(getApplicationContext(),PasswordPPasscodeActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                finish();

            }
        });

        // Runs once, on the first layout pass, and asks for another pass so that the new sizes
        // take effect. Only sizes are set here; positions stay as laid out.
        passcodeView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // The container is made square: a 400 px measured width gives a 400 px height.
                passcodeView.getLayoutParams().height = passcodeView.getMeasuredWidth();

                // Code 0 takes 35% of the container width, truncated to an int: 400 px gives 140
                // px.
                int width = (int) (passcodeView.getMeasuredWidth() * 3.5 / 10);

                codeLayout0.getLayoutParams().height = codeLayout0.getLayoutParams().width = width;

                // the other codes are two thirds the size of code 0
                width = width*2/3;

                // With 140 px for code 0, integer division gives 280 / 3 = 93 px for each of the
                // other slots.
                codeLayout1.getLayoutParams().height = width;
                codeLayout2.getLayoutParams().height = width;
                codeLayout3.getLayoutParams().height = width;
                codeLayout4.getLayoutParams().height = width;
                codeLayout5.getLayoutParams().height = width;
                codeLayout6.getLayoutParams().height = width;
                codeLayout7.getLayoutParams().height = width;
                codeLayout8.getLayoutParams().height = width;

                codeLayout1.getLayoutParams().width = width;
                codeLayout2.getLayoutParams().width = width;
                codeLayout3.getLayoutParams().width = width;
                codeLayout4.getLayoutParams().width = width;
                codeLayout5.getLayoutParams().width = width;
                codeLayout6.getLayoutParams().width = width;
                codeLayout7.getLayoutParams().width = width;
                codeLayout8.getLayoutParams().width = width;

                passcodeView.requestLayout();
                passcodeView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

            }
        });

        // Seeding runs before the refresh so every slot has a stored value to draw. The layout
        // listener fires only after onCreate returns.
        initDefaultCodes();

        refreshCodeImages();

    }

    /**
     * Click handler for a slot container: it dims the view, selects the matching image and
     * preference key, and opens the emoji dialog.
     */
    public void onCodeClick(final View view) {

        view.setAlpha(0.5f);

        // An id outside these cases keeps the previous selection, which is still null before the
        // first match.
        switch (view.getId()) {
            case R.id.relLoveCode_0:
                selectedCodeImage = (ImageView) findViewById(R.id.imgLoveCode_0);
                selectedPrefKey = "set_ppasscode_0";
                break;
            case R.id.relLoveCode_1:
                selectedCodeImage = (ImageView) findViewById(R.id.imgLoveCode_1);
                selectedPrefKey = "set_ppasscode_1";
                break;
            case R.id.relLoveCode_2:
                selectedCodeImage = (ImageView) findViewById(R.id.imgLoveCode_2);
                selectedPrefKey = "set_ppasscode_2";
                break;
            case R.id.relLoveCode_3:
                selectedCodeImage = (ImageView) findViewById(R.id.imgLoveCode_3);
                selectedPrefKey = "set_ppasscode_3";
                break;
            case R.id.relLoveCode_4:
                selectedCodeImage = (ImageView) findViewById(R.id.imgLoveCode_4);
                selectedPrefKey = "set_ppasscode_4";
                break;
            case R.id.relLoveCode_5:
                selectedCodeImage = (ImageView) findViewById(R.id.imgLoveCode_5);
                selectedPrefKey = "set_ppasscode_5";
                break;
            case R.id.relLoveCode_6:
                selectedCodeImage = (ImageView) findViewById(R.id.imgLoveCode_6);
                selectedPrefKey = "set_ppasscode_6";
                break;
            case R.id.relLoveCode_7:
                selectedCodeImage = (ImageView) findViewById(R.id.imgLoveCode_7);
                selectedPrefKey = "set_ppasscode_7";
                break;
            case R.id.relLoveCode_8:
                selectedCodeImage = (ImageView) findViewById(R.id.imgLoveCode_8);
                selectedPrefKey = "set_ppasscode_8";
                break;
        }

        // The Handler uses the UI thread's looper, so the alpha is reset there after 100 ms to end
        // the pressed flash.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                view.setAlpha(1.0f);

            }
        }, 100);

        showEmojiDialog();

    }

}
