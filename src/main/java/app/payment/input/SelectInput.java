/*
 * Choice field holding its own insertion-ordered copy of option ids mapped to labels.
 */
package app.payment.input;

import java.util.LinkedHashMap;

public class SelectInput extends Input {

    private LinkedHashMap<String, String> options;

    public SelectInput(String key, String mode, LinkedHashMap<String, String> mappings) {
        super(key, "SELECT", mode);
        options = new LinkedHashMap<String, String>(mappings);
    }

    /**
     * Values that are not option ids are ignored silently and the previous value is kept, so with
     * options {a}, setValue("b") changes nothing.
     */
    @Override
    public Input setValue(String value) {
        if (options.containsKey(value)) {
            super.setValue(value);
        }

        return this;
    }

    public LinkedHashMap<String, String> getOptions() {
        return options;
    }
}
