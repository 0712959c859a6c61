package cn.org.bjca.signet.sdk;

/** The user of selfRegInfoCallBack (a flow this SDK does not run). */
public class UserEntity {
}
