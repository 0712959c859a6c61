package cn.org.bjca.signet.helper.bean;

/**
 * One item of a sign job: the data to sign (base64) and, once signed, its signature (base64).
 */
public class SignDataInfos
{
    private String data;
    private String signature;

    public String getData() {
        return this.data;
    }

    public void setData(final String data) {
        this.data = data;
    }

    public String getSignature() {
        return this.signature;
    }

    public void setSignature(final String signature) {
        this.signature = signature;
    }
}
