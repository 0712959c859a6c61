/*
 * Immutable holder for the outcome of an SDK operation, built by MessageControler from the result
 * Intent and passed to SignetCallBack.
 */
package cn.org.bjca.signet.sdk;

import cn.org.bjca.signet.helper.bean.SignDataInfos;

import java.util.List;

/** An SDK result: status "0000" on success, else the error code. */
public class ResultEntity {
    private final String status;
    private final String msg;
    private final String userId;
    /**
     * Null when the result Intent carried no sign data; nothing replaces it with an empty list.
     */
    private final List<SignDataInfos> signDataInfos;

    public ResultEntity(String status, String msg, String userId, List<SignDataInfos> signDataInfos) {
        this.status = status;
        this.msg = msg;
        this.userId = userId;
        this.signDataInfos = signDataInfos;
    }

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public String getUserId() {
        return userId;
    }

    public List<SignDataInfos> getSignDataInfos() {
        return signDataInfos;
    }
}
