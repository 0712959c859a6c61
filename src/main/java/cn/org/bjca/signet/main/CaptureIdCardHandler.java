/*
 * Runs the ID card capture flow by message code: 222 takes a picture, 110 and 111 start autofocus
 * with two different callbacks, and 333 carries the captured image bytes. For 333 it decodes the
 * photo, turns it upright, crops the card area, runs OCR and checks that the fields match the side
 * expected by isFrontSide. A valid front fills the shared idCardInfo, saves the crop and the head
 * photo and switches the screen to the back side. A valid back adds issue and period, saves its
 * crop, releases the camera and finishes with result 308.
 */
package cn.org.bjca.signet.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import cn.org.bjca.anysign.android.R2.api.core.ocr.idcard.IDCardScanner;
import cn.org.bjca.mssp.clientalg.util.SymKeyUtil;
import cn.org.bjca.signet.helper.utils.BitmapUtils;
import cn.org.bjca.signet.helper.utils.IdCardNumValidator;
import cn.org.bjca.signet.helper.utils.StringUtils;
import cn.org.bjca.signet.IdCardFieldKeys;
import cn.org.bjca.signet.PreferenceUtils;

final class CaptureIdCardHandler extends Handler
{
  private CaptureIdCardActivity activity;

  CaptureIdCardHandler(CaptureIdCardActivity activity)
  {
	  this.activity = activity;
  }

  public final void handleMessage(Message msg)
  {
    super.handleMessage(msg);
    // Codes 222, 110 and 111 only touch the camera and do nothing while activity.camera is null;
    // any code other than these and 333 is dropped.
    if (msg.what == 222)
    {
      if (activity.camera != null)
        activity.camera.takePicture(activity.shutterCallback, null, activity.pictureCallback);
      return;
    }
    if (msg.what == 110)
    {
      if (activity.camera != null)
        activity.camera.autoFocus(activity.autoFocusRetryCallback);
      return;
    }
    if (msg.what == 111)
    {
      if (activity.camera != null)
        activity.camera.autoFocus(activity.captureFocusCallback);
      return;
    }
    if (msg.what != 333)
      return;

    // For 333, msg.obj holds the picture bytes that IdCardPictureCallback forwards.
    byte[] data = (byte[])msg.obj;
    // Without data the preview is restarted and the retry autofocus loop resumed so the user can
    // shoot again.
    if (data == null)
    {
      Toast.makeText(activity.getApplicationContext(), "拍照数据获取失败，请手动对焦", Toast.LENGTH_SHORT).show();
      activity.camera.startPreview();
      activity.camera.autoFocus(activity.autoFocusRetryCallback);
      return;
    }
    BitmapFactory.Options options = new BitmapFactory.Options();
    // RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4; the same options are reused below
    // to decode the head photo.
    options.inPreferredConfig = Bitmap.Config.RGB_565;
    activity.bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
    // A landscape decode goes through BitmapUtils.rotate with 90, so the crop fractions below are
    // applied to the portrait image.
    if (activity.bitmap.getWidth() > activity.bitmap.getHeight())
      activity.bitmap = BitmapUtils.rotate(90, activity.bitmap);
    activity.getSystemService("window");

    // Square crop around the card area, vertically centred on the guide frame
    int rect_top = (int)(0.5d * 0.5d * activity.bitmap.getHeight());
    int rect_bottom = (int)(0.55d * activity.bitmap.getHeight());
    int rect_right = (int)(0.9d * activity.bitmap.getWidth());
    int rect_left = (int)(0.1d * activity.bitmap.getWidth());
    // Example with a 1080x1920 bitmap: top 480, bottom 1056, left 108, right 972; y = 480 - (864 -
    // 576) / 2 = 336, so the crop starts at (108, 336) and is 972 by 972.
    CaptureIdCardActivity.cropBitmap = Bitmap.createBitmap(activity.bitmap, rect_left, rect_top-((rect_right-rect_left-(rect_bottom-rect_top))*1/2), rect_right, rect_right);
    // OCR runs on the full bitmap, not on the crop. Any result other than 1 clears the card info
    // on the front step (the back step keeps the accepted front), tells the user and restarts
    // capture.
    if (CaptureIdCardActivity.scanner.RunOCR(activity.bitmap) != 1)
    {
      if (activity.isFrontSide)
        CaptureIdCardActivity.idCardInfo.setNull();
      Toast.makeText(activity, "辨识失败,请重新拍摄", Toast.LENGTH_SHORT).show();
      activity.restartCapture();
      return;
    }
    String mName = CaptureIdCardActivity.scanner.GetFieldString(IdCardFieldKeys.NAME);
    String mSex = CaptureIdCardActivity.scanner.GetFieldString(IdCardFieldKeys.SEX);
    String mFolk = CaptureIdCardActivity.scanner.GetFieldString(IdCardFieldKeys.FOLK);
    String mBirthDate = CaptureIdCardActivity.scanner.GetFieldString(IdCardFieldKeys.BIRTH_DAY);
    String mAddress = CaptureIdCardActivity.scanner.GetFieldString(IdCardFieldKeys.ADDRESS);
    String idcardNum = CaptureIdCardActivity.scanner.GetFieldString(IdCardFieldKeys.CARD_NUM);
    String mIssueAuthority = CaptureIdCardActivity.scanner.GetFieldString(IdCardFieldKeys.ISSUE);
    String mPeriodTime = CaptureIdCardActivity.scanner.GetFieldString(IdCardFieldKeys.PERIOD);
    // GetHeadImgBuf is a static call on IDCardScanner; the front step stores its bytes both as
    // base64 text and as a saved picture.
    byte[] mHeadImgBuf = IDCardScanner.GetHeadImgBuf();
    if (activity.isFrontSide)
    {
      // On the front step, any issue-authority or period text means the back side was shot, so
      // capture restarts without a toast.
      if ((!StringUtils.isEmpty(mIssueAuthority)) || (!StringUtils.isEmpty(mPeriodTime)))
      {
        activity.restartCapture();
        return;
      }
      // The front is accepted only with a name of at least two characters that passes
      // StringUtils.isChinese and a card number accepted by IdCardNumValidator.isValid; a
      // one-character name, for example, is rejected.
      if ((StringUtils.isEmpty(mName)) || (StringUtils.isEmpty(idcardNum)) || (!StringUtils.isChinese(mName)) || (mName.length() < 2) || (!IdCardNumValidator.isValid(idcardNum)))
      {
        Toast.makeText(activity, "辨识失败,请重新拍摄", Toast.LENGTH_SHORT).show();
        activity.restartCapture();
        return;
      }
      CaptureIdCardActivity.idCardInfo.setName(mName);
      CaptureIdCardActivity.idCardInfo.setSex(mSex);
      CaptureIdCardActivity.idCardInfo.setFolk(mFolk);
      CaptureIdCardActivity.idCardInfo.setAddress(mAddress);
      CaptureIdCardActivity.idCardInfo.setBirthDay(mBirthDate);
      CaptureIdCardActivity.idCardInfo.setCardNum(idcardNum);
      // Name and card number are also written to preferences under fixed keys.
      PreferenceUtils.putValue(activity, "KEY_USER_NAME_INFO", mName);
      PreferenceUtils.putValue(activity, "KEY_USER_IDNUM_INFO", idcardNum);
      // Each saved picture name gets a random suffix built from 8 bytes of
      // SymKeyUtil.GenRandomKey; '/' is stripped because the text becomes part of a file name. The
      // suffix is stored first and read back, and ConfirmIdCardFragment rebuilds the picture path
      // from the same preference key.
      PreferenceUtils.putValue(activity, "TMP_POSPIC_RANDOM", StringUtils.base64Encode(SymKeyUtil.GenRandomKey(8)).replace("/", "").replace("==", ""));
      CaptureIdCardActivity.saveBitmap(activity, CaptureIdCardActivity.cropBitmap, "ID_CARD_PIC_POSITIVE" + PreferenceUtils.getValue(activity, "TMP_POSPIC_RANDOM"));
      PreferenceUtils.putValue(activity, "TMP_HEAD_RANDOM", StringUtils.base64Encode(SymKeyUtil.GenRandomKey(8)).replace("/", "").replace("==", ""));
      PreferenceUtils.putValue(activity, "KEY_IDCARD_HEAD_CODE", StringUtils.base64Encode(mHeadImgBuf));
      Bitmap headPic = BitmapFactory.decodeByteArray(mHeadImgBuf, 0, mHeadImgBuf.length, options);
      CaptureIdCardActivity.saveBitmap(activity,headPic,"ID_CARD_PIC_HEAD" + PreferenceUtils.getValue(activity, "TMP_HEAD_RANDOM"));
      // The switch to the back side happens only with a camera present; restartCapture is inside
      // this block, so without one, capture does not restart.
      if (activity.camera != null)
      {
        activity.titleView.setText("国徽面");
        activity.tipView.setText("拍摄证件");
        activity.confirmButton.setText("确定");
        // setShowingFront is called with false, the capture overlay is hidden and reviewLayout is
        // shown, with the texts changed to the national-emblem-side prompts.
        CaptureIdCardActivity.setShowingFront(activity, false);
        activity.captureOverlay.setVisibility(View.INVISIBLE);
        activity.reviewLayout.setVisibility(View.VISIBLE);
        activity.restartCapture();
      }
      return;
    }
    else
    {
      // The back is accepted only when all five front fields are empty and both period and issue
      // are present; any front field means the front was shot again, so capture restarts without a
      // toast.
      if ((StringUtils.isEmpty(mName)) && (StringUtils.isEmpty(mAddress)) && (StringUtils.isEmpty(mBirthDate)) && (StringUtils.isEmpty(mFolk)) && (StringUtils.isEmpty(mSex)))
      {
        if (!StringUtils.isEmpty(mPeriodTime) && !StringUtils.isEmpty(mIssueAuthority))
        {
      	  CaptureIdCardActivity.idCardInfo.setIssue(mIssueAuthority);
            CaptureIdCardActivity.idCardInfo.setPeriod(mPeriodTime);
            PreferenceUtils.putValue(activity, "KEY_USER_PERIOD_INFO", mPeriodTime);
            PreferenceUtils.putValue(activity, "TMP_NEGPIC_RANDOM", StringUtils.base64Encode(SymKeyUtil.GenRandomKey(8)).replace("/", "").replace("==", ""));
            CaptureIdCardActivity.saveBitmap(activity, CaptureIdCardActivity.cropBitmap, "ID_CARD_PIC_NEGTIVE" + PreferenceUtils.getValue(activity, "TMP_NEGPIC_RANDOM"));
            // The camera is stopped and released before finishing; the result intent carries no
            // extras, and the card data stays in the static idCardInfo and in preferences.
            activity.camera.stopPreview();
            activity.camera.release();
            CaptureIdCardActivity.resetBitmap(activity, null);
            Intent intent = new Intent();
            activity.setResult(308, intent);
            IDCardScanner.FreeImage();
            activity.finish();
        }else{
      	  Toast.makeText(activity, "辨识失败,请重新拍摄", Toast.LENGTH_SHORT).show();
            activity.restartCapture();
        }
        return;
      }
      activity.restartCapture();
    }
  }
}
