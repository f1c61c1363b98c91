/*
 * Contract for a check box that can be set and read, scaled, and observed for changes.
 */
package com.galnotra.sdk;

import android.widget.CompoundButton;

public interface ProtocolCheckBox {
    void setChecked(boolean checked);

    boolean getChecked();

    void setProtocolActivityScale(float scale);

    void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener);
}
