/*
 * Field of type API_REQUEST with no default value and no added behaviour.
 */
package app.payment.input;

public class ApiRequestInput extends Input {

    public ApiRequestInput(String key) {
        super(key, "API_REQUEST", null);
    }
}
