package cn.org.bjca.signet.helper.protocol;

/**
 * Passed through the online keyboard; no member is read.
 */
public class UserSignInitResponse
{
}
