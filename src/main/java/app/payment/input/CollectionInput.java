/*
 * Groups child fields in insertion order into a tree that can hold further collections.
 * setInputValue finds a descendant by key and sets its value. When no descendant has that key, it
 * throws IndexOutOfBoundsException.
 */
package app.payment.input;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CollectionInput extends Input {

    private static final Logger log = LoggerFactory.getLogger(CollectionInput.class);

    private ArrayList<Input> inputs;

    /**
     * The type is fixed to COLLECTION, and the mode string is stored as the inherited default
     * value.
     */
    public CollectionInput(String key, String mode) {
        this(key, "COLLECTION", mode);
    }

    private CollectionInput(String key, String type, String mode) {
        super(key, type, mode);

        inputs = new ArrayList<>();
    }

    public void addInput(Input input) {
        inputs.add(input);
    }

    public ArrayList<Input> getInputs() {
        return inputs;
    }

    /**
     * Children are tried in order, and each child's own key is checked before searching inside it.
     * With children [sub{x}, x], the x inside sub is the one set. Exceptions thrown by a matched
     * leaf's setValue are not caught here.
     */
    public void setInputValue(String key, String newValue) {
        boolean set = false;
        for (Input input : inputs) {
            if (input.getKey().equals(key)) {
                input.setValue(newValue);
                set = true;
                break;
            } else {
                // A nested search that finds nothing throws IndexOutOfBoundsException, which is
                // caught so the loop moves on to the next child.
                if (input instanceof CollectionInput) {
                    try {
                        ((CollectionInput) input).setInputValue(key, newValue);
                        set = true;
                        break;
                    } catch (IndexOutOfBoundsException iobExc) {
                        // Object not in this collection. Go ahead
                        log.info("No input " + key + " in collection " + input.getKey());
                    }
                }
            }
        }

        if (!set) {
            throw new IndexOutOfBoundsException("unable to find " + key + " in this collection");
        }
    }
}
