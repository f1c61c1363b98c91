package com.galnotra.sdk.abroad.widget;

import android.content.Context;
import android.widget.Button;

/**
 * The button of a third-party login method; the strategy gives it its text, colours and size.
 */
public class CommonLoginButton extends Button {

    public CommonLoginButton(Context context) {
        super(context);
        setAllCaps(false);
    }
}
