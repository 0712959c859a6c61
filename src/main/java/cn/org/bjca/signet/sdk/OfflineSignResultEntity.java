/*
 * Immutable holder for an offline sign outcome: status, message and the job id that ties it back
 * to the request; MessageControler builds it for code 1051.
 */
package cn.org.bjca.signet.sdk;

/** The result of an offline sign job. */
public class OfflineSignResultEntity {
    private final String status;
    private final String msg;
    private final String signDataJobId;

    public OfflineSignResultEntity(String status, String msg, String signDataJobId) {
        this.status = status;
        this.msg = msg;
        this.signDataJobId = signDataJobId;
    }

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public String getSignDataJobId() {
        return signDataJobId;
    }
}
