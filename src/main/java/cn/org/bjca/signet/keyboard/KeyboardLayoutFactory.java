package cn.org.bjca.signet.keyboard;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builds the keyboard's views with the ids KeyBoardUtils looks up: a bar with the close key
 * (536879104), the title and the extra key (536870916); six PIN fields (553648128 + i); the cancel
 * area (537067527); and the keys 1-9, clear (537067526), 0 and delete (536879106), where digit d
 * has id 536875008 + d.
 */
final class KeyboardLayoutFactory
{
    static View create(final Activity activity) {
        final float dp = activity.getResources().getDisplayMetrics().density;
        final LinearLayout root = new LinearLayout(activity);
        // The minimum width spreads the rows over the whole screen.
        root.setOrientation(LinearLayout.VERTICAL);
        root.setMinimumWidth(activity.getResources().getDisplayMetrics().widthPixels);
        final LinearLayout bar = KeyBoardUtils.getKeyArea(activity);
        add(bar, key(KeyBoardUtils.getFirstRowButton(activity, 536879104), "关闭"), dp);
        final TextView title = new TextView(activity);
        title.setText("请输入六位口令");
        title.setGravity(Gravity.CENTER);
        add(bar, title, dp);
        add(bar, key(KeyBoardUtils.getFirstRowButton(activity, 536870916), "确定"), dp);
        root.addView(bar);
        final LinearLayout fields = KeyBoardUtils.getKeyArea(activity);
        for (int i = 0; i < 6; ++i) {
            final EditText field = new EditText(activity);
            field.setId(553648128 + i);
            field.setGravity(Gravity.CENTER);
            add(fields, field, dp);
        }
        root.addView(fields);
        final LinearLayout cancel = area(activity, 537067527, "收起");
        root.addView(cancel, ViewGroup.LayoutParams.MATCH_PARENT, (int)(32 * dp));
        root.addView(KeyBoardUtils.getBlueLine(activity), ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, (int)dp));
        for (int row = 0; row < 4; ++row) {
            final LinearLayout keys = KeyBoardUtils.getKeyArea(activity);
            for (int col = 0; col < 3; ++col) {
                final int n = row * 3 + col + 1;
                if (n == 10) {
                    add(keys, area(activity, 537067526, "清空"), dp);
                }
                else if (n == 12) {
                    add(keys, key(KeyBoardUtils.getSecondRowButton(activity, 536879106), "删除"), dp);
                }
                else {
                    add(keys, KeyBoardUtils.getButton(activity, 536875008 + n % 11), dp);
                }
            }
            root.addView(keys);
        }
        return root;
    }

    private static Button key(final Button button, final String text) {
        button.setText(text);
        return button;
    }

    /**
     * A clickable strip with a centred label.
     */
    private static LinearLayout area(final Activity activity, final int id, final String text) {
        final LinearLayout area = KeyBoardUtils.getKeyArea(activity);
        area.setId(id);
        area.setBackgroundColor(-1381654);
        final TextView label = new TextView(activity);
        label.setText(text);
        area.addView(label);
        return area;
    }

    /**
     * Adds view to a row with an equal share of its width and a 48dp height.
     */
    private static void add(final LinearLayout row, final View view, final float dp) {
        row.addView(view, new LinearLayout.LayoutParams(0, (int)(48 * dp), 1.0f));
    }
}
