/*
 * Lets the user set a four-symbol passcode by tapping nine emoji keys, entering it once and then
 * again to confirm. Each key records itself in lastPressedKey and appends a digit to a hidden
 * EditText. A TextWatcher on that field fills the next pin dot with the drawable named by the
 * pressed key's tag. When the fourth symbol arrives, the watcher either keeps the first entry and
 * asks for it again, or compares the second entry with the first. On a match it saves the code and
 * leaves the screen; on a mismatch it shakes the dots and clears them. In onCreate the keypad is
 * sized from its measured width on the first layout pass, and the emoji tags and images are loaded
 * from preferences.
 */
package com.lorderix.fruits.lock.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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

public class PasswordPPasscodeActivity extends AppCompatActivity {

	RelativeLayout pinBackground;
	EditText passcodeInput;
	TextView titleText;
	ImageView pinDot1, pinDot2, pinDot3, pinDot4;
	RelativeLayout passcodeView, keypad0, keypad1, keypad2, keypad3, keypad4,
			keypad5, keypad6, keypad7, keypad8;
	/**
	 * Set by onClickEnter before it appends a digit; updatePinDots reads this view's tag as the
	 * drawable name for the dot being filled.
	 */
	ImageView lastPressedKey = null;

	/**
	 * Holds the step-1 entry until the confirmation entry is compared with it.
	 */
	private String firstPasscode;
	/**
	 * 1 while the first entry is typed and 2 during confirmation; it returns to 1 after a match.
	 */
	private int passcodeStep = 1;
	private InterstitialAd interstitialAd;
	private void setEmoTags() {
		// For slot i the tag is "btn_emo_" plus the int stored under "set_ppasscode_" + i, or 0
		// when none is stored, so a slot holding 5 gets the tag "btn_emo_5".
		for (int i = 0; i < EmojiIds.pPasscodeImageIds.length; i++) {
			ImageView emoView = (ImageView) findViewById(EmojiIds.pPasscodeImageIds[i]);
			emoView.setTag("btn_emo_"
					+ PrefUtils.getInt(getApplicationContext(), "set_ppasscode_"
							+ i, 0));
		}
	}

	private void applyEmoImages() {
		for (int i = 0; i < EmojiIds.pPasscodeImageIds.length; i++) {
			ImageView emoView = (ImageView) findViewById(EmojiIds.pPasscodeImageIds[i]);
			// 20 is the default returned when no emoji is stored for this slot
			if (PrefUtils.getInt(getApplicationContext(), "set_ppasscode_" + i,
					20) != 20) {
				// A stored 7 gives "drawable/btn_emo_7", which getIdentifier resolves to a
				// resource id by name at run time.
				String path = "drawable/btn_emo_"
						+ PrefUtils.getInt(getApplicationContext(), "set_ppasscode_"
								+ i, 0);
				int imageResource = getResources().getIdentifier(path, null,
						getPackageName());
				emoView.setImageResource(imageResource);
			}
		}
	}

	private void addPasscodeWatcher() {
		passcodeInput.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				try {
					// Runs on every change, including clearing to "", where a count of 0 fills no
					// dot.
					updatePinDots(passcodeInput.getText().length());
					// Four is also the cap in onClickEnter, so this branch runs once for each full
					// entry.
					if (passcodeInput.getText().length() == 4) {
						if (passcodeStep == 2) {
							// A mismatch keeps passcodeStep at 2 and keeps firstPasscode, so only
							// the confirmation entry has to be typed again.
							if (firstPasscode.equals(passcodeInput.getText()
									.toString())) {
								// Emoji state is cleared through EmojiIds before the confirmed
								// code is stored under "is_Photo_Passcode".
								EmojiIds
										.clearEmojiState(PasswordPPasscodeActivity.this);
								PrefUtils.putString(getApplicationContext(),
										"is_Photo_Passcode", passcodeInput.getText()
												.toString());

								Toast.makeText(getApplicationContext(),
										"Passcode set successfully",
										Toast.LENGTH_SHORT).show();
								passcodeStep = 1;
								onBackPressed();
							} else {
								shakePasscode();
								clearPasscode();
							}

						} else {
							// firstPasscode is copied before clearPasscode empties the field. The
							// clear fires this watcher again with length 0, which passes the
							// length check without effect, and only then does the step become 2.
							titleText.setText("Re-Enter Passcode");
							firstPasscode = passcodeInput.getText().toString();
							clearPasscode();
							passcodeStep++;
						}

					}
				} catch (Exception e) {
					// Any exception thrown here is only logged, and the entry stays as it is.
					Log.e("LockScreenActivity_", "" + e);
				}

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
	}

	private void showAdIfReady() {
		// The same flag decides whether onCreate creates interstitialAd.
		if(getResources().getBoolean(R.bool.isAdVisible)){	
			if(interstitialAd.isLoaded()){
				interstitialAd.show();
			}
		}
	}
	public void updatePinDots(int count) {
		// The tag names a drawable, so "btn_emo_3" becomes "drawable/btn_emo_3" and is looked up
		// by name in this package.
		String emoTag = lastPressedKey.getTag().toString();

		String path = "drawable/" + emoTag;
		int imageResource = getResources().getIdentifier(path, null,
				getPackageName());
		// count is the new text length. A count of 1 to 4 fills the dot at that position, and any
		// other count changes nothing, so dots are emptied only by clearPasscode.
		switch (count) {
		case 1:
			pinDot1.setBackgroundResource(imageResource);
			break;
		case 2:
			pinDot2.setBackgroundResource(imageResource);
			break;
		case 3:
			pinDot3.setBackgroundResource(imageResource);
			break;
		case 4:
			pinDot4.setBackgroundResource(imageResource);
			break;
		default:
			break;
		}
	}

	public void shakePasscode() {
		Animation shake = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.shake);
		passcodeView.startAnimation(shake);
	}

	public void clearPasscode() {

		pinDot1.setBackgroundResource(R.drawable.pin_code_round_empty);
		pinDot2.setBackgroundResource(R.drawable.pin_code_round_empty);
		pinDot3.setBackgroundResource(R.drawable.pin_code_round_empty);
		pinDot4.setBackgroundResource(R.drawable.pin_code_round_empty);
		// Clearing the text also fires the watcher with length 0.
		passcodeInput.setText("");
	}

	@Override
	public void onBackPressed() {

		showAdIfReady();
		super.onBackPressed();
		// Runs after super.onBackPressed so that the slide-right animation applies to this
		// activity's exit.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

	}

	public void onClickEnter(final View view) {
		// Dims the key as press feedback; the Runnable at the end restores full opacity 100 ms
		// later.
		view.setAlpha(0.5f);

		switch (view.getId()) {
		case R.id.enter_value_0:
			// Must be set before append, because append fires afterTextChanged, which reads this
			// field. It is still set when four symbols are already entered and the digit is
			// dropped.
			lastPressedKey = (ImageView) PasswordPPasscodeActivity.this
					.findViewById(R.id.imgLoveCode_0);
			if (passcodeInput.getText().length() < 4)
				passcodeInput.append("0");
			break;
		case R.id.enter_value_1:
			lastPressedKey = (ImageView) PasswordPPasscodeActivity.this
					.findViewById(R.id.imgLoveCode_1);
			if (passcodeInput.getText().length() < 4)
				passcodeInput.append("1");
			break;
		case R.id.enter_value_2:
			lastPressedKey = (ImageView) PasswordPPasscodeActivity.this
					.findViewById(R.id.imgLoveCode_2);
			if (passcodeInput.getText().length() < 4)
				passcodeInput.append("2");
			break;
		case R.id.enter_value_3:
			lastPressedKey = (ImageView) PasswordPPasscodeActivity.this
					.findViewById(R.id.imgLoveCode_3);
			if (passcodeInput.getText().length() < 4)
				passcodeInput.append("3");
			break;
		case R.id.enter_value_4:
			lastPressedKey = (ImageView) PasswordPPasscodeActivity.this
					.findViewById(R.id.imgLoveCode_4);
			if (passcodeInput.getText().length() < 4)
				passcodeInput.append("4");
			break;
		case R.id.enter_value_5:
			lastPressedKey = (ImageView) PasswordPPasscodeActivity.this
					.findViewById(R.id.imgLoveCode_5);
			if (passcodeInput.getText().length() < 4)
				passcodeInput.append("5");
			break;
		case R.id.enter_value_6:
			lastPressedKey = (ImageView) PasswordPPasscodeActivity.this
					.findViewById(R.id.imgLoveCode_6);
			if (passcodeInput.getText().length() < 4)
				passcodeInput.append("6");
			break;
		case R.id.enter_value_7:
			lastPressedKey = (ImageView) PasswordPPasscodeActivity.this
					.findViewById(R.id.imgLoveCode_7);
			if (passcodeInput.getText().length() < 4)
				passcodeInput.append("7");
			break;
		case R.id.enter_value_8:
			lastPressedKey = (ImageView) PasswordPPasscodeActivity.this
					.findViewById(R.id.imgLoveCode_8);
			if (passcodeInput.getText().length() < 4)
				passcodeInput.append("8");
			break;
		case R.id.enter_value_erase:

			// Erase empties the whole entry, not only the last symbol.
			clearPasscode();
			break;

		default:
			break;

		}
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				view.setAlpha(1);
			}
		}, 100);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_ppasscode);
		if(getResources().getBoolean(R.bool.isAdVisible)){	
			try {
				AdRequest adRequest = new AdRequest.Builder().build();
				interstitialAd = new InterstitialAd(this);
				interstitialAd.setAdUnitId(getString(R.string.INTRESTITIAL_AD_PUB_ID));
				interstitialAd.loadAd(adRequest);
				interstitialAd.setAdListener(new AdListener(){
					@Override
					public void onAdClosed() {
					}
					@Override
					public void onAdFailedToLoad(int errorCode) {
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			pinBackground = (RelativeLayout) findViewById(R.id.relPinBg);
			pinBackground.setBackgroundResource(R.drawable.bg_all);
			passcodeInput = (EditText) findViewById(R.id.edt_pass_ppasscode);
			// The field is hidden and gets its text only through the keypad appends.
			passcodeInput.setVisibility(View.GONE);
			titleText = (TextView) findViewById(R.id.activity_login_access_code);
			pinDot1 = (ImageView) findViewById(R.id.pin_code_round1);
			pinDot2 = (ImageView) findViewById(R.id.pin_code_round2);
			pinDot3 = (ImageView) findViewById(R.id.pin_code_round3);
			pinDot4 = (ImageView) findViewById(R.id.pin_code_round4);
			passcodeView = (RelativeLayout) findViewById(R.id.relPPasscodeView);
			keypad0 = (RelativeLayout) findViewById(R.id.enter_value_0);
			keypad1 = (RelativeLayout) findViewById(R.id.enter_value_1);
			keypad2 = (RelativeLayout) findViewById(R.id.enter_value_2);
			keypad3 = (RelativeLayout) findViewById(R.id.enter_value_3);
			keypad4 = (RelativeLayout) findViewById(R.id.enter_value_4);
			keypad5 = (RelativeLayout) findViewById(R.id.enter_value_5);
			keypad6 = (RelativeLayout) findViewById(R.id.enter_value_6);
			keypad7 = (RelativeLayout) findViewById(R.id.enter_value_7);
			keypad8 = (RelativeLayout) findViewById(R.id.enter_value_8);

			// Makes passcodeView square and sizes the keys from its width. For a width of 1000,
			// keypad0 becomes 350 x 350 and the other keys 233 x 233 (integer 350 * 2 / 3). It runs
			// once, on the first layout pass, and asks for another pass so the sizes take effect.
			passcodeView.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {

						@Override
						public void onGlobalLayout() {
							passcodeView.getLayoutParams().height = passcodeView
									.getMeasuredWidth();
							int keySize = (int) (passcodeView
									.getMeasuredWidth() * (3.5) / 10);
							keypad0.getLayoutParams().width = keySize;
							keypad0.getLayoutParams().height = keySize;

							Log.e("LockScreenActivity_", "width =  "
									+ passcodeView.getMeasuredWidth());
							Log.e("LockScreenActivity_", "height =  "
									+ passcodeView.getMeasuredHeight());
							keySize = keySize * 2 / 3;

							keypad1.getLayoutParams().height = keySize;
							keypad2.getLayoutParams().height = keySize;
							keypad3.getLayoutParams().height = keySize;
							keypad4.getLayoutParams().height = keySize;
							keypad5.getLayoutParams().height = keySize;
							keypad6.getLayoutParams().height = keySize;
							keypad7.getLayoutParams().height = keySize;
							keypad8.getLayoutParams().height = keySize;

							keypad1.getLayoutParams().width = keySize;
							keypad2.getLayoutParams().width = keySize;
							keypad3.getLayoutParams().width = keySize;
							keypad4.getLayoutParams().width = keySize;
							keypad5.getLayoutParams().width = keySize;
							keypad6.getLayoutParams().width = keySize;
							keypad7.getLayoutParams().width = keySize;
							keypad8.getLayoutParams().width = keySize;

							passcodeView.requestLayout();
							passcodeView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						}
					});

			setEmoTags();
			applyEmoImages();

			// The reset runs before addPasscodeWatcher, so it does not reach updatePinDots while
			// lastPressedKey is still null.
			clearPasscode();
			addPasscodeWatcher();
		} catch (Exception e) {
		}
	}

}
