/*
 * Keeps named field trees built from JSON descriptions and moves values into and out of them.
 * addCollection stores the raw description and builds a CollectionInput tree from it. setValues
 * copies values from a JSON object into that tree by field key. buildJson turns the tree back into
 * nested JSON, failing with an InputException that lists every empty required field.
 * removeCollection drops both the tree and its description. Both maps live in a lazily created
 * singleton and are keyed by collection id.
 */
package app.payment.input;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.config.LocaleManager;

public class InputManager {

    private static Logger log = LoggerFactory.getLogger(InputManager.class);

    /**
     * Carries all failed fields together in its own copied list, with a localized message saying
     * that input is required.
     */
    public static class InputException extends Exception {

        private ArrayList<Input> invalidInputs;

        public InputException(List<Input> faultyInputs) {
            super(LocaleManager.getInstance().localize("error_input_is_required_message"));
            invalidInputs = new ArrayList<Input>(faultyInputs);
        }

        public List<Input> getInvalidInputs() {
            return invalidInputs;
        }
    }

    private static InputManager instance = null;

    private InputManager() {
    }

    public static InputManager getInstance() {
        if (instance == null) {
            instance = new InputManager();
        }

        return instance;
    }

    /**
     * Holds the built trees by collection id, while collectionJson keeps the source descriptions
     * under the same ids. addCollection and removeCollection update both maps.
     */
    private HashMap<String, CollectionInput> collections = new HashMap<>();
    private HashMap<String, JSONObject> collectionJson = new HashMap<>();

    /**
     * Writes one field into target under its key and recurses into collections, so the JSON nests
     * the same way as the tree. Failures from children are gathered instead of thrown at once, so
     * one exception reports every missing required field. The collection's object is still added
     * to target before that exception is thrown.
     */
    private void appendInputValue(Input input, JSONObject target) throws InputException, JSONException {
        ArrayList<Input> invalidInputs = new ArrayList<>();

        log.debug("adding value of input: {}", input.getKey());

        if (input instanceof CollectionInput) {
            JSONObject collectionObject = new JSONObject();

            for (Input collectedInput : ((CollectionInput) input).getInputs()) {
                try {
                    appendInputValue(collectedInput, collectionObject);
                } catch (InputException exc) {
                    invalidInputs.addAll(exc.getInvalidInputs());
                }
            }
            target.put(input.getKey(), collectionObject);
        } else {
            Object value = input.getValue();
            // The required check comes first: a required field with a null or empty value is
            // invalid. An optional null is written as JSON null, and an optional empty string is
            // written as it is.
            if ((null == value || "".equals(value)) && input.isRequired()) {
                invalidInputs.add(input);
            } else if (null == value) {
                target.put(input.getKey(), JSONObject.NULL);
            } else if (input instanceof FileInput) {
                JSONObject jsonValue = new JSONObject();
                FileInput fileInput = (FileInput) input;
                jsonValue.put("fileName", fileInput.getFileName());
                jsonValue.put("fileType", fileInput.getFileType());
                jsonValue.put("fileContent", value);
                target.put(input.getKey(), jsonValue);
            } else {
                target.put(input.getKey(), value);
            }
        }

        if (invalidInputs.size() > 0) {
            throw new InputException(invalidInputs);
        }
    }

    /**
     * Depth-first listing that puts each collection before its children, so root{a, sub{b}} gives
     * [root, a, sub, b]. A null root gives null.
     */
    private ArrayList<Input> flattenInputs(CollectionInput rootInputs) {

        ArrayList<Input> flattenInputs = null;
        if (null != rootInputs) {
            flattenInputs = new ArrayList<>();
            flattenInputs.add(rootInputs);

            for (Input rootInput : rootInputs.getInputs()) {
                if (rootInput instanceof CollectionInput) {
                    flattenInputs.addAll(flattenInputs((CollectionInput) rootInput));
                } else {
                    flattenInputs.add(rootInput);
                }
            }
        }

        return flattenInputs;
    }

    /**
     * A description with an inputs key becomes a new CollectionInput, which is filled recursively,
     * attached to inputCollection when one is given, and returned. Any other description becomes a
     * leaf added to inputCollection, which must then be non-null, and the parent is returned.
     */
    private CollectionInput buildInput(CollectionInput inputCollection, JSONObject inputDesc) {
        Input input;

        if (null == inputDesc) {
            return null;
        }

        // The description text, not the label, is what gets passed to the constructors as their
        // mode or default-value argument. A missing or JSON-null description gives null.
        String label = (inputDesc.has("description") && !inputDesc.isNull("description")) ? inputDesc.optString("description") : null;

        if (inputDesc.has("inputs")) {
            CollectionInput collectionInput = new CollectionInput(inputDesc.optString("id"), label);
            collectionInput.setLabel(inputDesc.optString("label"));
            JSONArray collectionInputArray = inputDesc.optJSONArray("inputs");
            if (null != collectionInputArray) {

                for (int index = 0; index < collectionInputArray.length(); index++) {
                    buildInput(collectionInput, collectionInputArray.optJSONObject(index));
                }
            }
            if (null != inputCollection) {
                inputCollection.addInput(collectionInput);
            }
            return collectionInput;
        } else {
            // A missing, JSON-null or empty value all end up as null, so the leaf starts with no
            // value.
            String defaultValue = !inputDesc.isNull("value") ? inputDesc.optString("value") : null;
            if ("".equals(defaultValue)) {
                defaultValue = null;
            }
            String id = inputDesc.optString("id");
            String type = inputDesc.optString("type");

            // A SELECT description needs a values array of objects. Each object's id becomes an
            // option key and its label the option text, kept in array order.
            if ("SELECT".equals(type)) {
                LinkedHashMap<String, String> mappings = new LinkedHashMap<>();
                JSONArray jsonValues = inputDesc.optJSONArray("values");

                for (int valueId = 0; valueId < jsonValues.length(); valueId++) {
                    JSONObject item = jsonValues.optJSONObject(valueId);
                    log.trace("Select input in construction: {} -> {} = {}", id, valueId, item.toString());
                    mappings.put(item.optString("id"), item.optString("label"));
                }

                input = new SelectInput(id, label, mappings);
            } else if ("FILE".equals(type) || "IMAGE".equals(type)) {
                input = new FileInput(id, label);
            } else if ("DATE".equals(type) || "DATE_TIME".equals(type)) {
                // Date fields keep the exact type string, so DATE and DATE_TIME stay distinct, and
                // receive the description's format for conversion.
                input = new DateInput(id, type, label, inputDesc.optString("format"));
            } else {
                // Any other type, including the empty string that optString gives when type is
                // missing, becomes a plain Input carrying that type string.
                input = new Input(id, type, label);
            }

            input.setLabel(inputDesc.optString("label"));
            input.setDisabled(inputDesc.optBoolean("disabled"));
            input.setRequired(inputDesc.optBoolean("required"));
            // This goes through the subclass's setValue, so a select ignores a default that is not
            // one of its option ids.
            input.setValue(defaultValue);

            inputCollection.addInput(input);
        }

        return inputCollection;
    }

    /**
     * Rejecting descriptions without inputs guarantees the root is a collection. Any earlier tree
     * under the same id is then replaced.
     */
    private void loadCollection(String id, JSONObject inputDesc) {
        if (!inputDesc.has("inputs")) {
            throw new InvalidParameterException("Collection parameter is not a collection");
        } else {
            collections.remove(id);
        }

        CollectionInput rootInput = buildInput(null, inputDesc);
        collections.put(id, rootInput);
    }

    /**
     * Values nested in JSON objects are applied to the whole tree, not to a matching
     * sub-collection, because setInputValue searches every descendant by key. Scalars pass through
     * optString, so 12 arrives as "12". Keys with no matching field are logged and skipped, and
     * other exceptions from a field's setValue propagate. A null tree does nothing.
     */
    private void applyValues(CollectionInput inputs, JSONObject newValues) {
        if (null != inputs) {
            for (Iterator<String> iter = newValues.keys(); iter.hasNext(); ) {
                String key = iter.next();
                log.trace("Object key: {}", key);

                if (newValues.opt(key) instanceof JSONObject) {
                    applyValues(inputs, newValues.optJSONObject(key));
                } else {
                    log.trace("Set value for key: {} -> {}", key, newValues.optString(key));
                    try {
                        inputs.setInputValue(key, newValues.optString(key));
                    } catch (IndexOutOfBoundsException iOBExc) {
                        log.warn("Input with ID {} not in collection anymore: ", key, iOBExc);
                    }
                }
            }
        }
    }

    /**
     * Each id can be added only once until removeCollection is called. The description is recorded
     * before the tree is built.
     */
    public void addCollection(String id, JSONObject collection) {
        if (collectionJson.containsKey(id)) {
            throw new IllegalStateException("Collection with tag '" + id + "' already managed");
        }

        log.debug("Adding input collection {}", id);
        collectionJson.put(id, collection);

        loadCollection(id, collection);
    }

    /**
     * Returns null for an unknown id. Otherwise it returns the flattened tree without the root but
     * with nested collections, so root{a, sub{b}} gives [a, sub, b].
     */
    public List<Input> getInputList(String id) {
        CollectionInput rootInputs = collections.get(id);

        ArrayList<Input> flattenInputs = null;
        if (null != rootInputs) {
            flattenInputs = flattenInputs(rootInputs);
            // Index 0 is always the root, because flattenInputs lists each collection before its
            // children.
            flattenInputs.remove(0);
        }

        return flattenInputs;
    }

    public CollectionInput getCollection(String id) {
        return collections.get(id);
    }

    /**
     * The root collection's key wraps all the values, so the result has one top-level entry named
     * by the root description's id.
     */
    public JSONObject buildJson(String id) throws InputException, JSONException {
        JSONObject collectionObject = new JSONObject();

        appendInputValue(collections.get(id), collectionObject);

        return collectionObject;
    }

    public void setValues(String id, JSONObject options) {
        applyValues(getCollection(id), options);
    }

    /**
     * Returns the stored description, or null with nothing changed when the id is not managed.
     */
    public JSONObject removeCollection(String id) {
        JSONObject inputJson = null;
        if (collectionJson.containsKey(id)) {
            inputJson = collectionJson.get(id);
            log.debug("Removing input collection {}", id);
            collectionJson.remove(id);
            collections.remove(id);
        }
        return inputJson;
    }
}
