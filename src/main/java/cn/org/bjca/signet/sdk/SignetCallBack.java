/*
 * Declares one callback per SDK operation, each taking that operation's result type. Of these,
 * MessageControler calls only registerCallBack, findBackUserCallBack, offlineSignCallBack and
 * signDataCallBack. An implementer must still define every method.
 */
package cn.org.bjca.signet.sdk;

import cn.org.bjca.signet.helper.bean.OCRInfoBean;

/** Implemented by the Activity that receives the SDK's results (see MessageControler). */
public interface SignetCallBack {
    void registerCallBack(ResultEntity entity);

    void selfRegisterCallBack(ResultEntity entity);

    void enterPriseSealCallBack(ResultEntity entity);

    void selfRegInfoCallBack(UserEntity result);

    void selfRegGetOcrCallBack(OCRInfoBean result);

    void enterPriseSealSingleCallBack(ResultEntity entity);

    void enterPriseSealImageSingleCallBack(ResultEntity entity);

    void loginCallBack(ResultEntity entity);

    void reqOfflineCertCallBack(ResultEntity entity);

    void findBackUserCallBack(ResultEntity entity);

    void qrRegisterCallBack(ResultEntity entity);

    void qrLoginCallBack(ResultEntity entity);

    void qrSignDataCallBack(ResultEntity result);

    void setFingerCallBack(ResultEntity entity);

    void setHandWritingCallBack(ResultEntity entity);

    void getDocuInfoCallBack(ResultEntity result);

    void signDocuCallBack(ResultEntity result);

    /**
     * The only callback given an OfflineSignResultEntity, which carries the job id.
     */
    void offlineSignCallBack(OfflineSignResultEntity result);

    /**
     * MessageControler's fallback for any code other than 1051, REGISTER and FIND_BACK.
     */
    void signDataCallBack(ResultEntity result);
}
