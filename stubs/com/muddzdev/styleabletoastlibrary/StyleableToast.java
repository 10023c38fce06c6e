// Stand-in for the styleable toast library: a long Toast coloured by a style's textColor and colorBackground.
package com.muddzdev.styleabletoastlibrary;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.widget.*;

public class StyleableToast extends Toast {
    private StyleableToast(Context context) {
        super(context);
    }

    public static StyleableToast makeText(Context context, String text, int styleRes) {
        // In ascending id order, as obtainStyledAttributes needs.
        TypedArray style = context.obtainStyledAttributes(styleRes,
                new int[] {android.R.attr.colorBackground, android.R.attr.textColor});
        TextView view = new TextView(context);
        view.setText(text);
        view.setBackgroundColor(style.getColor(0, Color.DKGRAY));
        view.setTextColor(style.getColor(1, Color.WHITE));
        view.setPadding(32, 16, 32, 16);
        style.recycle();
        StyleableToast toast = new StyleableToast(context);
        toast.setDuration(LENGTH_LONG);
        toast.setView(view);
        return toast;
    }
}
