/*
 * Holds the id tables shared by the passcode screens and two helpers: one clears all three stored
 * lock codes and one checks for a connected network. The arrays are read by index, so their order
 * is part of their meaning.
 */
package com.lorderix.fruits.lock.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lorderix.fruits.lock.R;

/**
 * The emoji set and the view ids of the passcode screens; the index into each id array is the
 * slot and the key's digit.
 */
public class EmojiIds {

    /** The picker's emoji; emoji N is also found by the drawable name "btn_emo_N". */
    public static final int[] emojiDrawableIds = {
            R.drawable.btn_emo_0, R.drawable.btn_emo_1, R.drawable.btn_emo_2, R.drawable.btn_emo_3,
            R.drawable.btn_emo_4, R.drawable.btn_emo_5, R.drawable.btn_emo_6, R.drawable.btn_emo_7,
            R.drawable.btn_emo_8, R.drawable.btn_emo_9, R.drawable.btn_emo_10, R.drawable.btn_emo_11,
            R.drawable.btn_emo_12, R.drawable.btn_emo_13, R.drawable.btn_emo_14, R.drawable.btn_emo_15,
            R.drawable.btn_emo_16, R.drawable.btn_emo_17, R.drawable.btn_emo_18, R.drawable.btn_emo_19};

    /**
     * Ten ids for slots 0 to 9, and position i must hold imgLoveCode_i.
     */
    public static final int[] loveCodeImageIds = {
            R.id.imgLoveCode_0, R.id.imgLoveCode_1, R.id.imgLoveCode_2, R.id.imgLoveCode_3,
            R.id.imgLoveCode_4, R.id.imgLoveCode_5, R.id.imgLoveCode_6, R.id.imgLoveCode_7,
            R.id.imgLoveCode_8, R.id.imgLoveCode_9};

    /**
     * The first nine of the same view ids, covering slots 0 to 8.
     */
    public static final int[] pPasscodeImageIds = {
            R.id.imgLoveCode_0, R.id.imgLoveCode_1, R.id.imgLoveCode_2, R.id.imgLoveCode_3,
            R.id.imgLoveCode_4, R.id.imgLoveCode_5, R.id.imgLoveCode_6, R.id.imgLoveCode_7,
            R.id.imgLoveCode_8};

    /**
     * The keypad's keys 0 to 9. The tests press em_3, em_0, em_7 and em_3 and get "3073" stored.
     */
    public static final int[] EMOJI_VIEW_IDS = {
            R.id.img_code_em_0, R.id.img_code_em_1, R.id.img_code_em_2, R.id.img_code_em_3,
            R.id.img_code_em_4, R.id.img_code_em_5, R.id.img_code_em_6, R.id.img_code_em_7,
            R.id.img_code_em_8, R.id.img_code_em_9};

    /** Clears the stored codes of all three locks, so that only the one set next stays. */
    public static void clearEmojiState(Context context) {
        // putString with null removes the key, so later reads return the caller's default, which
        // is what the tests' null checks expect.
        PrefUtils.putString(context, "is_emoji", null);
        PrefUtils.putString(context, "is_Love", null);
        PrefUtils.putString(context, "is_Photo_Passcode", null);
    }

    /** True while the device has a connected network. */
    public static boolean isAdEnabled(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as offline, so callers get false
        // instead of an exception.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
