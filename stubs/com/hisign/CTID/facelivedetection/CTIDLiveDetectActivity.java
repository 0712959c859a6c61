/* Stand-in for the face liveness detection screen (a camera device): returns the result bundle MainActivity reads. */
package com.hisign.CTID.facelivedetection;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;

public class CTIDLiveDetectActivity extends Activity {

    /** Set by whoever drives the run: null passes, else the failure reason code ("001" ... "008", "101"). */
    public static String badReason;
    /** The face picture a pass returns; null takes a plain JPEG in its place. */
    public static byte[] picture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle result = new Bundle();
        result.putBoolean("check_pass", badReason == null);
        result.putString("mBadReason", badReason);
        if (badReason == null) {
            byte[] pic = picture;
            if (pic == null) {
                Bitmap face = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
                face.eraseColor(Color.rgb(230, 190, 160));
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                face.compress(Bitmap.CompressFormat.JPEG, 90, out);
                pic = out.toByteArray();
            }
            result.putByteArray("pic_thumbnail", pic);
            try {
                result.putByteArray("encryption", MessageDigest.getInstance("SHA-256").digest(pic));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        setResult(RESULT_OK, new Intent().putExtra("result", result));
        finish();
    }
}
