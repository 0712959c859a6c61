/*
 * A WebView subclass that declares a progress bar and a file-upload callback beside the base view.
 */
package com.belrevik.util;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ProgressBar;

public class ProgressWebView extends WebView {

    private ProgressBar progressbar;
    
	private final int FILECHOOSER_RESULTCODE = 1; 
	private ValueCallback<Uri> mUploadMessage;
    
    /**
     * This constructor is the one used when the view is inflated from an XML layout.
     */
    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
