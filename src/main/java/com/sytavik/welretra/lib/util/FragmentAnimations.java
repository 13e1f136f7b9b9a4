/*
 * Sets slide animations on a fragment transaction, mirrored for right-to-left layouts as reported
 * by BaseActivity.isRtl(). An activity that is not a BaseActivity gets its transaction back
 * unchanged, and both methods return the same transaction so callers can keep chaining.
 */
package com.sytavik.welretra.lib.util;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentActivity;

import com.sytavik.welretra.lib.R;
import com.sytavik.welretra.lib.ui.BaseActivity;

public class FragmentAnimations {
    private FragmentAnimations() {

    }

    public static FragmentTransaction applyTransition(FragmentActivity fragment, FragmentTransaction t) {
        if (!(fragment instanceof BaseActivity)) {
            return t;
        }
        BaseActivity ba = (BaseActivity)fragment;

        if (!ba.isRtl()) {
            // The four arguments are enter, exit, popEnter and popExit, so popping the back stack
            // plays the opposite pair.
            t.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                    R.anim.slide_in_left, R.anim.slide_out_right);
        } else {
            t.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right,
                    R.anim.slide_in_right, R.anim.slide_out_left);
        }

        return t;
    }

    public static FragmentTransaction applyTransitionForStep(FragmentActivity fragment, FragmentTransaction t, int step) {
        if (!(fragment instanceof BaseActivity)) {
            return t;
        }
        BaseActivity ba = (BaseActivity)fragment;
        boolean isRtl = ba.isRtl();

        // Step 0 picks the left2 pair in left-to-right layouts and any other step, negative
        // included, the right2 pair; only enter and exit are set, with no pop animations.
        if (step==0) {
            if (!isRtl) {
                t.setCustomAnimations(R.anim.slide_in_left2, R.anim.slide_out_left2);
            } else {
                t.setCustomAnimations(R.anim.slide_in_right2, R.anim.slide_out_right2);
            }
        } else {
            if (!isRtl) {
                t.setCustomAnimations(R.anim.slide_in_right2, R.anim.slide_out_right2);
            } else {
                t.setCustomAnimations(R.anim.slide_in_left2, R.anim.slide_out_left2);
            }
        }

        return t;
    }
}
