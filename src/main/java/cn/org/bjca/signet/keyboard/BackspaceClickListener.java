/*
 * Delete key for the PIN. The buffer and the field array are shared with the digit-key listeners,
 * and the buffer's length decides which masked field is blanked.
 */
package cn.org.bjca.signet.keyboard;

import android.view.View;
import android.widget.EditText;

/**
 * The delete key of both keyboards: drops the last digit and its mask.
 */
final class BackspaceClickListener implements View.OnClickListener
{
    private final StringBuffer pinBuffer;
    private final EditText[] pinFields;

    BackspaceClickListener(final StringBuffer pinBuffer, final EditText[] pinFields) {
        this.pinBuffer = pinBuffer;
        this.pinFields = pinFields;
    }

    public void onClick(final View view) {
        final int length = this.pinBuffer.length();
        // For example, at length 3 it drops the third digit and blanks field index 2. An empty
        // buffer does nothing, and the upper bound keeps the index within the six fields.
        if (length > 0 && length <= 6) {
            this.pinBuffer.setLength(length - 1);
            this.pinFields[length - 1].setText("");
        }
    }
}
