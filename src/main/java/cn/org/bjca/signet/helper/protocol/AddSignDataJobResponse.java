/*
 * Carries one sign job as a plain holder: a list of SignDataInfos items and three strings for the
 * data type, algorithm policy and sign type. The setters store the references they are given, so
 * the list is shared with whoever set it.
 */
package cn.org.bjca.signet.helper.protocol;

import cn.org.bjca.signet.helper.bean.SignDataInfos;

import java.util.List;

/**
 * A sign job handed to the online keyboard: its items and how they are to be signed.
 */
public class AddSignDataJobResponse
{
    /**
     * Null until setSignDataInfos runs; the getter returns this same list, not a copy.
     */
    private List<SignDataInfos> signDataInfos;
    private String dataType;
    private String algoPolicy;
    private String signType;

    public List<SignDataInfos> getSignDataInfos() {
        return this.signDataInfos;
    }

    public void setSignDataInfos(final List<SignDataInfos> signDataInfos) {
        this.signDataInfos = signDataInfos;
    }

    public String getDataType() {
        return this.dataType;
    }

    public void setDataType(final String dataType) {
        this.dataType = dataType;
    }

    public String getAlgoPolicy() {
        return this.algoPolicy;
    }

    public void setAlgoPolicy(final String algoPolicy) {
        this.algoPolicy = algoPolicy;
    }

    public String getSignType() {
        return this.signType;
    }

    public void setSignType(final String signType) {
        this.signType = signType;
    }
}
