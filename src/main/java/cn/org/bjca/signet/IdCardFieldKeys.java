package cn.org.bjca.signet;

/**
 * Keys of the ID card fields that the OCR engine's GetFieldString takes.
 */
public final class IdCardFieldKeys {
    public static final String NAME = "name";
    public static final String SEX = "sex";
    public static final String FOLK = "folk";
    public static final String BIRTH_DAY = "birthDay";
    public static final String ADDRESS = "address";
    public static final String CARD_NUM = "cardNum";
    public static final String ISSUE = "issue";
    public static final String PERIOD = "period";
}
