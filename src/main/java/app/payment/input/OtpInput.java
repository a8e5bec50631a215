/*
 * One-time-password field of fixed length. setValue accepts null but rejects any other value of
 * the wrong length, so with length 6, "12345" throws InvalidParameterException.
 */
package app.payment.input;

import java.security.InvalidParameterException;

public class OtpInput extends Input {

    private int length;

    public OtpInput(int length, String key, String mode) {
        super(key, "OTP", mode);
        this.length = length;
    }

    @Override
    public Input setValue(String value) {
        if (null != value && value.length() != length) {
            throw new InvalidParameterException("value length does not match");
        }
        super.setValue(value);

        return this;
    }

    public int getLength() {
        return length;
    }
}
