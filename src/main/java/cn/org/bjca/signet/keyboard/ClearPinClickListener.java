package cn.org.bjca.signet.keyboard;

import android.view.View;
import android.widget.EditText;

/**
 * The clear key of both keyboards: empties the PIN and its masked fields.
 */
final class ClearPinClickListener implements View.OnClickListener
{
    private final StringBuffer pinBuffer;
    private final EditText[] pinFields;

    ClearPinClickListener(final StringBuffer pinBuffer, final EditText[] pinFields) {
        this.pinBuffer = pinBuffer;
        this.pinFields = pinFields;
    }

    public void onClick(final View view) {
        this.pinBuffer.setLength(0);
        for (final EditText field : this.pinFields) {
            field.setText("");
        }
    }
}
