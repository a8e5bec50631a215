/*
 * Base form field that every input kind here extends: a key, a type tag, a default value, a label,
 * a current value, and disabled and required flags. Subclasses fix the type, and some override
 * setValue to validate or convert values. setLabel, setDisabled, setRequired and setValue return
 * the same object, so calls can be chained.
 */
package app.payment.input;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Input {

    private static final Logger log = LoggerFactory.getLogger(Input.class);

    private String key;

    private String label;

    private String value;

    private String defaultValue;

    private String type;

    private boolean disabled;
    private boolean required;

    /**
     * The label starts out equal to the key and the value starts as null, so a field reads as
     * empty until setValue is called.
     */
    public Input(String key, String type, String defaultValue) {
        this.key = key;
        this.type = type;
        this.defaultValue = defaultValue;

        // defaults
        this.label = key;
        this.value = null;
        this.required = false;
        this.disabled = false;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    public String getType() {
        return type;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public boolean isRequired() {
        return required;
    }

    public Input setDisabled(boolean disabled) {
        this.disabled = disabled;
        return this;
    }

    public Input setLabel(String label) {
        this.label = label;

        return this;
    }

    public Input setRequired(boolean required) {
        this.required = required;
        return this;
    }

    public String getValue() {
        return value;
    }

    public Input setValue(String value) {
        log.debug("Set value of {}: {}", key, value);
        this.value = value;

        return this;
    }
}
