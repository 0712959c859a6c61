package cn.org.bjca.signet;

/** An SDK failure whose message is shown to the user. */
public class SignException extends Exception {

    public SignException(String message) {
        super(message);
    }
}
