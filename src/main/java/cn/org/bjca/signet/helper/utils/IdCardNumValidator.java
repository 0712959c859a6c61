package cn.org.bjca.signet.helper.utils;

/**
 * Resident ID number: 17 digits and an ISO 7064 MOD 11-2 check character (0-9 or X).
 */
public final class IdCardNumValidator {
    public static boolean isValid(String num) {
        if (num == null || !num.matches("\\d{17}[\\dXx]"))
            return false;
        int sum = 0;
        for (int i = 0; i < 17; i++)
            sum += (num.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(num.charAt(17));
    }
}
