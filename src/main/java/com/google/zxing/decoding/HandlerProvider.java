package com.google.zxing.decoding;

import android.os.Handler;

/**
 * What the decode handler reports to: getHandler() is the handler that takes its decode-succeeded
 * (2131165188) and decode-failed (2131165187) messages.
 */
public interface HandlerProvider {
	Handler getHandler();
}
