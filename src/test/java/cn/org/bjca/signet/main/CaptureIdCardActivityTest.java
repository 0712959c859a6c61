/*
 * Tests CaptureIdCardActivity's two-sided capture. shoot() loads the stub scanner with the fields
 * a side should read as, clicks confirm, and hands a JPEG straight to the activity's picture
 * callback. Front then back must finish with 308, fill the static idCardInfo and save both
 * pictures. A rejected or out-of-order side keeps the activity running, and 取消 finishes with 309.
 * IdCardNumValidator is also checked on its own.
 */
package cn.org.bjca.signet.main;

import static cn.org.bjca.signet.IdCardFieldKeys.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;

import cn.org.bjca.anysign.android.R2.api.core.ocr.idcard.IDCardScanner;
import cn.org.bjca.signet.PreferenceUtils;
import cn.org.bjca.signet.helper.utils.IdCardNumValidator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CaptureIdCardActivityTest {
    static final Map<String, String> BACK = Map.of(ISSUE, "北京市公安局", PERIOD, "2015.01.01-2035.01.01");
    CaptureIdCardActivity a;

    static Map<String, String> front(String num) {
        return Map.of(NAME, "张三", SEX, "男", FOLK, "汉", BIRTH_DAY, "19491231", ADDRESS, "北京市", CARD_NUM, num);
    }

    @Before
    public void start() {
        a = Robolectric.buildActivity(CaptureIdCardActivity.class).setup().get();
    }

    // The shadow camera does not call back on autofocus, so the picture is handed over as the camera would.
    void shoot(Map<String, String> card) {
        // What the stub scanner will report for the next picture; null stands for a side it cannot
        // read.
        IDCardScanner.setCard(card);
        a.confirmButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The click must lock out further shots until the picture has been handled.
        assertFalse(a.canTakePicture);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A blank 400 by 300 bitmap compressed to JPEG at quality 90; the card fields come from
        // setCard, not from these pixels.
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        a.pictureCallback.onPictureTaken(jpeg.toByteArray(), a.camera);
        shadowOf(Looper.getMainLooper()).idle();
    }

    boolean saved(String prefix, String key) {
        // A side is saved as prefix, plus the random value stored under key, plus .jpg in the
        // files directory; it counts as saved only if that file decodes to a bitmap.
        return BitmapFactory.decodeFile(new File(a.getFilesDir(), prefix + PreferenceUtils.getValue(a, key) + ".jpg").getPath()) != null;
    }

    @Test
    public void frontThenBackEndsWith308() {
        shoot(front("11010519491231002X"));
        assertEquals("国徽面", a.titleView.getText().toString());
        shoot(null); // unreadable back: told, and the front is kept
        assertEquals("辨识失败,请重新拍摄", ShadowToast.getTextOfLatestToast());
        shoot(BACK);
        // 308 with the activity finishing marks a completed front-then-back capture, and the card
        // fields are read from the static idCardInfo.
        assertEquals(308, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
        assertEquals("张三", CaptureIdCardActivity.idCardInfo.getName());
        assertEquals("11010519491231002X", CaptureIdCardActivity.idCardInfo.getCardNum());
        assertEquals("2015.01.01-2035.01.01", CaptureIdCardActivity.idCardInfo.getPeriod());
        assertTrue(saved("ID_CARD_PIC_POSITIVE", "TMP_POSPIC_RANDOM") && saved("ID_CARD_PIC_NEGTIVE", "TMP_NEGPIC_RANDOM"));
    }

    @Test
    public void badNumberOrBackFirstRestarts() {
        // Same number as the valid card but with a different last character, so the check
        // character fails.
        shoot(front("110105194912310021"));
        assertEquals("辨识失败,请重新拍摄", ShadowToast.getTextOfLatestToast());
        // A back shot after the rejected front must return to the front side with the camera
        // previewing again, no card number stored, and no finish.
        shoot(BACK);
        assertTrue(a.isFrontSide && a.canTakePicture && shadowOf(a.camera).isPreviewing());
        assertNull(CaptureIdCardActivity.idCardInfo.getCardNum());
        assertFalse(a.isFinishing());
    }

    @Test
    public void cancelEndsWith309() {
        ArrayList<View> found = new ArrayList<>();
        // Collects the views whose text contains 取消; the first one is clicked.
        a.getWindow().getDecorView().findViewsWithText(found, "取消", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        assertEquals(309, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    @Test
    public void idCardNumberRules() {
        assertTrue(IdCardNumValidator.isValid("11010519491231002X"));
        assertTrue(IdCardNumValidator.isValid("110101199003074514"));
        assertFalse(IdCardNumValidator.isValid("110101199003074515")); // wrong check character
        assertFalse(IdCardNumValidator.isValid("11010119900307451")); // 17 characters
        assertFalse(IdCardNumValidator.isValid("1101011990030745X4")); // X only as the check character
        assertFalse(IdCardNumValidator.isValid(null));
    }
}
