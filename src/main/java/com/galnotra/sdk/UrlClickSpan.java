package com.galnotra.sdk;

import android.text.style.ClickableSpan;

/**
 * A link in a text: the subclass's onClick(View) opens what the link names.
 */
public abstract class UrlClickSpan extends ClickableSpan implements ViewClickListener {
}
