package com.google.zxing.b;

import android.os.Handler;

/**
 * What the decode handler reports to: a() is the handler that takes its decode-succeeded
 * (2131165188) and decode-failed (2131165187) messages.
 */
public interface e {
	Handler a();
}
