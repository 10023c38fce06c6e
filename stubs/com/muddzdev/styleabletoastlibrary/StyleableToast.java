// Stand-in for the styleable toast library: a long Toast whose text view takes android:textColor and
// android:colorBackground from a style.
package com.muddzdev.styleabletoastlibrary;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.widget.TextView;
import android.widget.Toast;

public class StyleableToast {
    private final Toast toast;

    private StyleableToast(Context context, String text, int styleRes) {
        // The attributes in ascending id order, as obtainStyledAttributes needs.
        TypedArray style = context.obtainStyledAttributes(styleRes,
                new int[] {android.R.attr.colorBackground, android.R.attr.textColor});
        TextView view = new TextView(context);
        view.setText(text);
        view.setBackgroundColor(style.getColor(0, Color.DKGRAY));
        view.setTextColor(style.getColor(1, Color.WHITE));
        view.setPadding(32, 16, 32, 16);
        style.recycle();
        toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(view);
    }

    public static StyleableToast makeText(Context context, String text, int styleRes) {
        return new StyleableToast(context, text, styleRes);
    }

    public void show() {
        toast.show();
    }
}
