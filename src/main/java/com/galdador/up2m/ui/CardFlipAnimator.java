/*
 * Runs a card flip between two views. It inflates four animator sets and pairs them so that one
 * view rotates out while the other rotates in. It then starts the pair that brings the requested
 * face forward.
 */
package com.galdador.up2m.ui;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.view.View;

import com.galdador.barcodescanner.R;

public class CardFlipAnimator {

    private static AnimatorSet frontOut,backIn,frontIn,backOut;

    public static void flip(Context context, View front, View back , boolean isFront){
        // New sets are inflated on every call and stored in shared static fields, so each call
        // replaces the references left by the previous flip.
        frontIn = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.card_flip_left_in);
        backOut = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.card_flip_right_out);
        frontOut = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.card_flip_left_out);
        backIn = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.card_flip_right_in);

        AnimatorSet showFront = new AnimatorSet();
        AnimatorSet showBack = new AnimatorSet();
        frontIn.setTarget(front);
        backOut.setTarget(back);
        showFront.playTogether(frontIn,backOut);

        frontOut.setTarget(front);
        backIn.setTarget(back);
        showBack.playTogether(backIn,frontOut);

        if (isFront) showFront.start();
        else showBack.start();
    }
}
