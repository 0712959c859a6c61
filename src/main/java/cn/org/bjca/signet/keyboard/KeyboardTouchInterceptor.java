package cn.org.bjca.signet.keyboard;

import android.view.MotionEvent;
import android.view.View;

/**
 * The touch interceptor of both keyboards: once six digits are in, it swallows every touch, so
 * no key can add to the PIN before the keyboard closes.
 */
final class KeyboardTouchInterceptor implements View.OnTouchListener
{
    public boolean onTouch(final View view, final MotionEvent event) {
        return KeyBoardUtils.pinCompleted;
    }
}
