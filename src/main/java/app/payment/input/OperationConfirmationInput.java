/*
 * Field of type OPERATION_CONFIRMATION that stores its mode string as the default value.
 */
package app.payment.input;

public class OperationConfirmationInput extends Input {

    public OperationConfirmationInput(String key, String mode) {
        super(key, "OPERATION_CONFIRMATION", mode);
    }
}
