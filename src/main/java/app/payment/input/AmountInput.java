/*
 * Holds a money amount as a field whose string value is the amount's JSON serialization, with the
 * parsed Amount kept beside it. A string passed to setValue is parsed into an Amount and rejected
 * if that fails. An Amount passed to setAmount is serialized and stored without being parsed
 * again.
 */
package app.payment.input;

import java.security.InvalidParameterException;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import fr.valvaren.model.Amount;

public class AmountInput extends Input {

    private static final Logger log = LoggerFactory.getLogger(AmountInput.class);

    private Amount amount = null;

    public AmountInput(String key, String defaultValue) {
        super(key, "AMOUNT", defaultValue);
    }

    /**
     * When parse is true, the text must turn into an Amount, or InvalidParameterException is
     * thrown, the cached amount is cleared and the stored value is left as it was. On success, the
     * JSON text itself becomes the value.
     */
    private Input parseAndSetValue(String value, boolean parse) {
        String numericalValue = value;

        if (parse) {
            try {
                JSONObject valueObject = new JSONObject(value);
                amount = Amount.fromJson(valueObject);

            } catch (JSONException e) {
                log.warn("Invalid JSON content supplied for amount creation: ", e);
                amount = null;
            }

            if (null == amount) {
                throw new InvalidParameterException("value is not an amount JSON serialization");
            }
        }

        super.setValue(numericalValue);

        return this;
    }

    @Override
    public Input setValue(String value) {
        return parseAndSetValue(value, true);
    }

    public Amount getAmount() {
        if (null != amount) {
            return amount;
        } else {
            return null;
        }
    }

    /**
     * Serialization runs first, so a failure leaves the stored value unchanged. The amount field
     * is assigned only after the value has been stored.
     */
    public void setAmount(Amount amount) {
        try {
            JSONObject amountSerialized = Amount.toJson(amount);

            parseAndSetValue(amountSerialized.toString(), false);

            this.amount = amount;

        } catch (JSONException e) {
            log.warn("Failed to serialize Amount object: ", e);
            this.amount = null;

            throw new InvalidParameterException("invalid amount supplied");
        }
    }
}
