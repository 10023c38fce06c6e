/*
 * Wraps a rey material Dialog.Builder with chained setters that store the message, cancel options
 * and dot animation in fields. onBuildDone reads those fields when the library builds the dialog,
 * so the setters must be called before that happens. With dot animation on, a Handler reposts a
 * runnable every second that cycles the message through trailing dots until the dialog stops
 * showing.
 */
package com.evvodex.ttdealersdk.util;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.rey.material.R;
import com.rey.material.app.Dialog;

public class LoadingDialog {

    private final Dialog.Builder dialogBuilder;
    private FragmentManager fragmentManager;
    private String message;
    private boolean animateDots = false;
    private boolean cancelable = true;
    private boolean canceledOnTouchOutside = true;

    /**
     * Uses rey material dialog builder.
     * Can animate trailing dots in the message.
     * */
    public LoadingDialog() {

         // The content view given to setContentView must contain a TextView with id
         // dialog_loading_tvMessage; otherwise findViewById returns null and setText throws.
         dialogBuilder = new Dialog.Builder(R.style.Material_App_Dialog_Simple_Light) {
            @Override
            protected void onBuildDone(Dialog dialog) {

                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.setCancelable(cancelable);
                dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

                TextView tvMessage = dialog.findViewById(com.evvodex.ttdealersdk.R.id.dialog_loading_tvMessage);

                tvMessage.setText(message);

                if(animateDots) {
                    // new Handler() binds to the Looper of the thread running onBuildDone, so the
                    // runnable updates the view on that thread.
                    handler = new Handler();
                    loadingRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // Once the dialog is dismissed, the runnable stops reposting itself.
                            if (!dialog.isShowing()) {
                                return;
                            }

                            // append a "." dot to the end of the message
                            dotCount++;
                            tvMessage.setText(tvMessage.getText().toString() + ".");

                            if(dotCount <= 3) {
                                handler.postDelayed(this, 1000);
                            }else{
                                // after three dots, restart from the plain message
                                dotCount = 0;
                                tvMessage.setText(message);
                                handler.postDelayed(this, 1000);
                            }

                        }
                    };

                    handler.post(loadingRunnable);
                }

                // ArgbEvaluator makes the animator interpolate its values as packed ARGB colours
                // on the message view.
                if(animator != null) {
                    animator.setTarget(tvMessage);
                    animator.setEvaluator(new ArgbEvaluator());
                    animator.start();
                }
            }
        };
    }

    public LoadingDialog setFragmentManager(FragmentManager fm) {
        this.fragmentManager = fm;
        return this;
    }

    /**
     * Animation state for the dot runnable. It lives on the instance and is shared across every
     * dialog the builder produces.
     */
    private Handler handler;
    private Runnable loadingRunnable;
    private int dotCount = 0;
    private ObjectAnimator animator;

    public LoadingDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    /**
     * Passed straight to the builder, unlike the other setters, which only store fields for
     * onBuildDone.
     */
    public LoadingDialog setContentView(int resId) {
        dialogBuilder.contentView(resId);
        return this;
    }

    public LoadingDialog setAnimateDots(boolean animateDots) {
        this.animateDots = animateDots;
        return this;
    }

    public LoadingDialog setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        return this;
    }

    public LoadingDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /**
     * Returns the same instance without creating a dialog; every setting is read later in
     * onBuildDone.
     */
    public LoadingDialog build() {
        return this;
    }

}
