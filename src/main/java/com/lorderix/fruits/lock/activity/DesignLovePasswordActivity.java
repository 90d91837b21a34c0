/*
 * Lets the user choose one emoji for each of ten heart-shaped code slots and saves each choice as
 * an int preference under "set_love_code_" plus the slot index. onCreate binds the views, seeds
 * unset slots with defaults, then draws the stored emoji. Sizing and placing the slots waits for
 * the first layout pass, when the container width is known. A slot tap goes through onCodeClick,
 * which records the slot's image and preference key in two fields; the emoji dialog's item
 * listener later reads those fields to save and show the pick. The done button moves on to
 * PasswordLoveActivity and closes this screen.
 */
package com.lorderix.fruits.lock.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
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

public class DesignLovePasswordActivity extends AppCompatActivity {

    final public String tag = "Tag";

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
    RelativeLayout codeLayout9;

    /**
     * Set by onCodeClick and read by the dialog's item listener. Both are null until the first
     * slot tap, and they keep the last tapped slot after the dialog closes.
     */
    ImageView selectedCodeImage = null;
    String selectedPrefKey = null;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition is overridden right after super, so the finishing screen slides out to
        // the right, the reverse of the left push used by the done button.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    // 20 marks a slot with no stored emoji; such slots get their own index as default
    private void initDefaultCodes(){

        // The loop bound comes from loveCodeImageIds, so that array's length sets how many slot
        // keys are seeded. For example, an unset slot 3 gets the stored value 3, while a slot
        // already holding 7 is left alone.
        for(int i=0;i<EmojiIds.loveCodeImageIds.length;i++) {

            int emojiNum = PrefUtils.getInt(getApplicationContext(), "set_love_code_" + i,20);
            if(emojiNum == 20) {

                PrefUtils.putInt(getApplicationContext(), "set_love_code_" + i, i);

            }

        }

    }

    private void refreshCodeImages(){

        for(int i=0;i<EmojiIds.loveCodeImageIds.length;i++) {

            // Each slot's ImageView is taken from loveCodeImageIds at the same index as its
            // preference key, so the id order in that array must match the slot numbering of the
            // keys.
            ImageView codeImage = (ImageView) findViewById(EmojiIds.loveCodeImageIds[i]);

            int emojiNum = PrefUtils.getInt(getApplicationContext(), "set_love_code_" + i,20);

            if(emojiNum != 20) {

                // The value is read again here with default 0, but the check above already found
                // it stored, so the read gives the same number. A stored 7 becomes the name
                // "drawable/btn_emo_7", which getIdentifier turns into a resource id at runtime.
                String strEmojiNum = "drawable/btn_emo_" + PrefUtils.getInt(getApplicationContext(), "set_love_code_" + i,0);
                int intEmojiNum = getResources().getIdentifier(strEmojiNum, null, getPackageName());
                codeImage.setImageResource(intEmojiNum);

            }

        }

    }


    /**
     * Builds a fresh untitled dialog showing a grid of every drawable in emojiDrawableIds. It
     * relies on onCodeClick having set selectedPrefKey and selectedCodeImage first.
     */
    private void showEmojiDialog() {

        try {

            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dlg_sel_emoji);

            GridView gvEmojis =  (GridView)dialog.findViewById(R.id.gv_emoji);
            gvEmojis.setAdapter(new EmojiGridAdapter(this, EmojiIds.emojiDrawableIds));

            gvEmojis.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The grid position is stored as the slot's value, and the same index picks
                    // the drawable. Tapping the fifth cell therefore stores 4 and shows
                    // emojiDrawableIds[4].
                    PrefUtils.putInt(getApplicationContext(),selectedPrefKey,position);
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
        setContentView(R.layout.activity_design_love_password);

        backImage       = (ImageView) findViewById(R.id.imgBack);
        doneImage       = (ImageView) findViewById(R.id.imgLoveDone);
        editView        = (RelativeLayout) findViewById(R.id.relViewLoveEdit);
        passcodeView    = (RelativeLayout) findViewById(R.id.relLovePasscodeView);

        codeLayout0     = (RelativeLayout) findViewById(R.id.relLoveCode_0);
        codeLayout1     = (RelativeLayout) findViewById(R.id.relLoveCode_1);
        codeLayout2     = (RelativeLayout) findViewById(R.id.relLoveCode_2);
        codeLayout3     = (RelativeLayout) findViewById(R.id.relLoveCode_3);
        codeLayout4     = (RelativeLayout) findViewById(R.id.relLoveCode_4);
        codeLayout5     = (RelativeLayout) findViewById(R.id.relLoveCode_5);
        codeLayout6     = (RelativeLayout) findViewById(R.id.relLoveCode_6);
        codeLayout7     = (RelativeLayout) findViewById(R.id.relLoveCode_7);
        codeLayout8     = (RelativeLayout) findViewById(R.id.relLoveCode_8);
        codeLayout9     = (RelativeLayout) findViewById(R.id.relLoveCode_9);

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        doneImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Calling finish() after starting PasswordLoveActivity removes this screen from
                // the back stack, so pressing back from there does not return here.
                Intent i = new Intent(getApplicationContext(),PasswordLoveActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                finish();

            }
        });

        // Runs once, on the first layout pass: the new layout params below request another pass,
        // so a listener left in place would lay the screen out again on every frame.
        passcodeView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // getMeasuredWidth only has a real value once layout has run, which is why the
                // sizing is done in this listener rather than directly in onCreate.
                int width = passcodeView.getMeasuredWidth();

                // Each slot's side is 2/11 of the container width, using integer division. A 550
                // px wide container gives 100 px slots and, on the next line, a container height
                // of 440 px.
                width = width*2/11;

                passcodeView.getLayoutParams().height = (int)(width * 4.4);

                // Every slot except code 5 gets new LayoutParams below, so for code 5 this
                // in-place sizing is what sets its size, and its position rules are left as they
                // were.
                codeLayout0.getLayoutParams().height   = codeLayout0.getLayoutParams().width   = width;
                codeLayout1.getLayoutParams().height   = codeLayout1.getLayoutParams().width   = width;
                codeLayout2.getLayoutParams().height   = codeLayout2.getLayoutParams().width   = width;
                codeLayout3.getLayoutParams().height   = codeLayout3.getLayoutParams().width   = width;
                codeLayout4.getLayoutParams().height   = codeLayout4.getLayoutParams().width   = width;
                codeLayout5.getLayoutParams().height   = codeLayout5.getLayoutParams().width   = width;
                codeLayout6.getLayoutParams().height   = codeLayout6.getLayoutParams().width   = width;
                codeLayout7.getLayoutParams().height   = codeLayout7.getLayoutParams().width   = width;
                codeLayout8.getLayoutParams().height   = codeLayout8.getLayoutParams().width   = width;
                codeLayout9.getLayoutParams().height   = codeLayout9.getLayoutParams().width   = width;

                // arrange the code buttons around code 5 in a heart shape
                RelativeLayout.LayoutParams lp;

                // Code 6 sits left of code 5 on the bottom edge. It is raised by three quarters of
                // a slot and overlaps code 5 by a quarter through the negative right margin; with
                // 100 px slots that is 75 px up and 25 px of overlap.
                lp = new RelativeLayout.LayoutParams(width,width);
                lp.setMargins(0,0,-width/4,(int)(width*0.75));
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lp.addRule(RelativeLayout.LEFT_OF,R.id.relLoveCode_5);
                codeLayout6.setLayoutParams(lp);

                // Code 4 mirrors code 6 on the right side of code 5, using a negative left margin
                // instead.
                lp = new RelativeLayout.LayoutParams(width,width);
                lp.setMargins(-width/4,0,0,(int)(width*0.75));
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lp.addRule(RelativeLayout.RIGHT_OF, R.id.relLoveCode_5);
                codeLayout4.setLayoutParams(lp);

                // Codes 7 and 3 each climb one step up and outward from codes 6 and 4, overlapping
                // them by a quarter slot both across and down.
                lp = new RelativeLayout.LayoutParams(width,width);
                lp.setMargins(0,0,-width/4,-width/4);
                lp.addRule(RelativeLayout.ABOVE,R.id.relLoveCode_6);
                lp.addRule(RelativeLayout.LEFT_OF, R.id.relLoveCode_6);
                codeLayout7.setLayoutParams(lp);

                lp = new RelativeLayout.LayoutParams(width,width);
                lp.setMargins(-width/4,0,0,-width/4);
                lp.addRule(RelativeLayout.ABOVE,R.id.relLoveCode_4);
                lp.addRule(RelativeLayout.RIGHT_OF, R.id.relLoveCode_4);
                codeLayout3.setLayoutParams(lp);

                // Code 8 stacks on code 7 with its left edge aligned, then is moved a quarter slot
                // further out. It keeps a gap of width/20 below it, which is 5 px with 100 px
                // slots.
                lp = new RelativeLayout.LayoutParams(width,width);
                lp.setMargins(-width/4,0,0,width/20);
                lp.addRule(RelativeLayout.ABOVE,R.id.relLoveCode_7);
                lp.addRule(RelativeLayout.ALIGN_LEFT,R.id.relLoveCode_7);
                // RelativeLayout.ALIGN_START and ALIGN_END exist only from API 17, so older devices
                // get only the ALIGN_LEFT or ALIGN_RIGHT rule.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                    lp.addRule(RelativeLayout.ALIGN_START,R.id.relLoveCode_7);
                codeLayout8.setLayoutParams(lp);

                // Code 2 is the right-side counterpart of code 8: it is stacked on code 3 and
                // right-aligned with it.
                lp = new RelativeLayout.LayoutParams(width,width);
                lp.setMargins(width/4,0,0,width/20);
                lp.addRule(RelativeLayout.ABOVE,R.id.relLoveCode_3);
                lp.addRule(RelativeLayout.ALIGN_RIGHT,R.id.relLoveCode_3);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                    lp.addRule(RelativeLayout.ALIGN_END,R.id.relLoveCode_3);
                codeLayout2.setLayoutParams(lp);

                // Codes 9 and 1 form the top of the shape. Code 9 rises up and to the right from
                // code 8, and code 1 rises up and to the left from code 2 with a half-slot
                // overlap.
                lp = new RelativeLayout.LayoutParams(width,width);
                lp.setMargins(-width/4,0,0,-width/4);
                lp.addRule(RelativeLayout.ABOVE,R.id.relLoveCode_8);
                lp.addRule(RelativeLayout.RIGHT_OF, R.id.relLoveCode_8);
                codeLayout9.setLayoutParams(lp);

                lp = new RelativeLayout.LayoutParams(width,width);
                lp.setMargins(0,0,-width/2,-width/4);
                lp.addRule(RelativeLayout.ABOVE,R.id.relLoveCode_2);
                lp.addRule(RelativeLayout.LEFT_OF, R.id.relLoveCode_2);
                codeLayout1.setLayoutParams(lp);

                // Code 0 hangs below code 9, centred across the container and pulled up by a third
                // of a slot (33 px with 100 px slots).
                lp = new RelativeLayout.LayoutParams(width,width);
                lp.setMargins(0,-width/3,0,0);
                lp.addRule(RelativeLayout.BELOW,R.id.relLoveCode_9);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                codeLayout0.setLayoutParams(lp);

                passcodeView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

            }
        });

        // Seeding must come before refreshCodeImages so every slot has a stored value and gets an
        // image drawn. The heart layout itself runs later, after this method returns.
        initDefaultCodes();

        refreshCodeImages();

    }

    /**
     * Click handler for a slot container: it dims the tapped view, records which slot image and
     * preference key the dialog should update, and opens the dialog.
     */
    public void onCodeClick(final View view) {

        view.setAlpha(0.5f);

        // An id not listed here leaves both selection fields as they were, so the dialog would act
        // on the previously chosen slot, or on null before any slot has been chosen.
        switch(view.getId()) {
            case R.id.relLoveCode_0:
                selectedCodeImage = (ImageView) findViewById(R.id.imgLoveCode_0);
                selectedPrefKey = "set_love_code_0";
                break;
            case R.id.relLoveCode_1:
                selectedCodeImage = (ImageView) findViewById(R.id.imgLoveCode_1);
                selectedPrefKey = "set_love_code_1";
                break;
            case R.id.relLoveCode_2:
                selectedCodeImage = (ImageView) findViewById(R.id.imgLoveCode_2);
                selectedPrefKey = "set_love_code_2";
                break;
            case R.id.relLoveCode_3:
                selectedCodeImage = (ImageView) findViewById(R.id.imgLoveCode_3);
                selectedPrefKey = "set_love_code_3";
                break;
            case R.id.relLoveCode_4:
                selectedCodeImage = (ImageView) findViewById(R.id.imgLoveCode_4);
                selectedPrefKey = "set_love_code_4";
                break;
            case R.id.relLoveCode_5:
                selectedCodeImage = (ImageView) findViewById(R.id.imgLoveCode_5);
                selectedPrefKey = "set_love_code_5";
                break;
            case R.id.relLoveCode_6:
                selectedCodeImage = (ImageView) findViewById(R.id.imgLoveCode_6);
                selectedPrefKey = "set_love_code_6";
                break;
            case R.id.relLoveCode_7:
                selectedCodeImage = (ImageView) findViewById(R.id.imgLoveCode_7);
                selectedPrefKey = "set_love_code_7";
                break;
            case R.id.relLoveCode_8:
                selectedCodeImage = (ImageView) findViewById(R.id.imgLoveCode_8);
                selectedPrefKey = "set_love_code_8";
                break;
            case R.id.relLoveCode_9:
                selectedCodeImage = (ImageView) findViewById(R.id.imgLoveCode_9);
                selectedPrefKey = "set_love_code_9";
                break;
        }

        // new Handler() binds to the calling thread's looper, here the UI thread, so the alpha is
        // restored there 100 ms later, giving a brief pressed flash.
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
