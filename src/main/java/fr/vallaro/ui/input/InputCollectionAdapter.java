/*
 * Shows one input collection, a form described by JSON, as a list of input rows followed by a
 * single row of previous/next buttons. The static `createAdapters` decides whether a JSON
 * collection yields one adapter or one per child collection. Each constructor registers its
 * collection with the shared `InputManager`, reapplying values already entered when the same id
 * was registered before, and then takes its input list from there. View types come from
 * `InputViewHolderFactory`, with -2 reserved for the buttons row. Errors are kept per input key in
 * two maps and shown when rows are bound, so each error method ends by refreshing the whole list.
 */
package fr.vallaro.ui.input;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.config.LocaleManager;
import app.config.TagConfig;
import app.payment.input.FileInput;
import app.payment.input.Input;
import app.payment.input.InputManager;

import fr.vallaro.ui.util.ColorStateLists;
import fr.vallaro.ui.input.holder.InputHolder;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vallaro.mwallet.app.pepele.R;

public class InputCollectionAdapter extends RecyclerView.Adapter<InputHolder> {
    // Logger
    private static final Logger logger = LoggerFactory.getLogger(InputCollectionAdapter.class);

    // Android context activity
    private Activity activity = null;
    /**
     * The id under which this adapter's collection is registered in `InputManager`; every lookup
     * there goes through it.
     */
    private String collectionId = null;

    // Displayed elements
    private ArrayList<Input> inputs = null;
    /**
     * Every input key starts at false in the constructor, so unboxing the flag while binding an
     * input row does not meet a missing entry.
     */
    private Map<String, Boolean> errorFlags = null;
    private Map<String, String> errorMessages = null;

    private View.OnClickListener previousListener = null;
    private View.OnClickListener nextListener = null;

    /**
     * Example: a root whose inputs are two COLLECTION objects gives two adapters; a root with one
     * COLLECTION and one TEXT input, or with no inputs array, gives a single adapter for the root.
     * Null entries in the array are skipped, and a root whose type is not COLLECTION throws
     * InvalidParameterException.
     */
    public static List<InputCollectionAdapter> createAdapters(Activity activity, JSONObject collectionJson) {
        // A collection made only of collections gives one adapter per child collection
        if (collectionJson == null) throw new NullPointerException("Source JSON document could not be null");

        ArrayList<InputCollectionAdapter> adapters = new ArrayList<>();
        if ("COLLECTION".equals(collectionJson.optString("type"))) {
            ArrayList<JSONObject> collectionObjs = new ArrayList<>();
            // Check if collection inputs the object is a collection object
            JSONArray collectionInputs = collectionJson.optJSONArray("inputs");
            if (collectionInputs != null) {
                for (int i = 0; i < collectionInputs.length(); i++) {
                    JSONObject inputObj = collectionInputs.optJSONObject(i);
                    if (inputObj != null) {
                        if ("COLLECTION".equals(inputObj.optString("type"))) {
                            collectionObjs.add(inputObj);
                        } else {
                            logger.info("Main collection does not contain only collections: only one adapter");
                            // One non-collection entry cancels the split, even if collections were
                            // found before it.
                            collectionObjs.clear();
                            break;
                        }
                    }
                }
            }
            if (!collectionObjs.isEmpty()) {
                for (JSONObject collectionObj : collectionObjs) {
                    adapters.add(new InputCollectionAdapter(activity, collectionObj));
                }
            } else {
                adapters.add(new InputCollectionAdapter(activity, collectionJson));
            }
        } else {
            throw new InvalidParameterException("Content of _inputCollection is not a Collection");
        }
        logger.debug("Returning {} adapters", adapters.size());
        return adapters;
    }

    /**
     * Constructs an InputCollection from a JSON Collection object
     */
    public InputCollectionAdapter(Activity activity, JSONObject inputs) {
        this.activity = activity;
        this.collectionId = inputs.optString("id");
        if (this.collectionId == null) {
            throw new NullPointerException("Unable to initialize Tag for this adapter");
        }
        JSONObject previousSave = null;
        // Registering the same id again would replace the entries, so the current values are
        // captured as JSON first and merged back after the new definition is added; the user's
        // entries survive a rebuild. If capturing fails, the old collection is still removed and
        // the form starts from the new JSON's values.
        if (InputManager.getInstance().getCollection(this.collectionId) != null) {
            // Save values and remove previous records
            try {
                previousSave = InputManager.getInstance().buildJson(this.collectionId);
            } catch (Exception e) {
                logger.error("Failed to construct inputs save document: ", e);
            }
            InputManager.getInstance().removeCollection(this.collectionId);
        }
        // Register and Attach the generated container to received inputs
        InputManager.getInstance().addCollection(this.collectionId, inputs);

        // Apply previous save
        if (previousSave != null) {
            logger.debug("Merging saved values: {} <- {}",this.collectionId, previousSave.length());
            InputManager.getInstance().setValues(this.collectionId, previousSave);
        }

        // Define inputs and result containers
        List<Input> disjointInputs = InputManager.getInstance().getInputList(this.collectionId);
        // Copied into this adapter's own list, which fixes the row order used for positions.
        this.inputs = new ArrayList<>(disjointInputs);

        this.errorFlags = new HashMap<>();
        this.errorMessages = new HashMap<>();

        for (Input input : this.inputs) {
            this.errorFlags.put(input.getKey(), false);
        }
    }

    public String getTitle() {
        return InputManager.getInstance().getCollection(this.collectionId).getLabel();
    }

    @Override
    public int getItemViewType(int position) {
        // The single position past the inputs is the buttons row, given the reserved type -2 that
        // `onCreateViewHolder` checks for.
        if (position < this.inputs.size()) {
            int val = InputViewHolderFactory.indexOfType(this.inputs.get(position).getType());
            return val;
        }
        return -2;
    }

    @Override
    public void onViewRecycled(InputHolder holder) {
        // Each holder commits its value before being reused, so text entered in a row scrolled off
        // screen is not lost.
        holder.commitValue();
    }

    @Override
    public InputHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == -2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.self_enroll_bottom_buttons, parent, false);
            return new ButtonsHolder(view);
        } else {
            return InputViewHolderFactory.createViewHolder(this.activity, this, parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(InputHolder holder, int position) {
        if (position < this.inputs.size()) {
            Input input = this.inputs.get(position);
            logger.trace("Binding input {}", input.getKey());
            // The flag is true only for the last input row.
            holder.bind(input, position == this.inputs.size() - 1);

            // Display input errors
            if (this.errorFlags.get(input.getKey())) {
                logger.trace("Input {} is on error", input.getKey());
                holder.showError(this.errorMessages.get(input.getKey()));
            }
        } else {
            logger.trace("Binding buttons view {}", position);
            // The buttons row is bound with no input; the listeners are then passed down, which
            // also enables or disables each button.
            holder.bind(null, false);
            if (holder instanceof ButtonsHolder) {
                ButtonsHolder buttons = (ButtonsHolder) holder;
                buttons.setPreviousListener(this.previousListener);
                buttons.setNextListener(this.nextListener);
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the buttons.
        return this.inputs.size() + 1;
    }

    public void clearErrors() {
        // Keys are kept and reset to false rather than removed, so every input key still has a
        // flag for binding.
        for (String key : this.errorFlags.keySet()) this.errorFlags.put(key, false);
        this.errorMessages.clear();
    }

    /**
     * Flags are added without clearing earlier ones, and every invalid input gets the same message
     * from the exception.
     */
    public void showValidationErrors(InputManager.InputException result) {
        if (result == null) {
            this.clearErrors();
        } else {
            for (Input input : result.getInvalidInputs()) {
                this.errorFlags.put(input.getKey(), true);
                this.errorMessages.put(input.getKey(), result.getMessage());
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * Nested objects are walked recursively and their keys flattened into the same maps, so a
     * nested key equal to a top-level one overwrites it. Other values are read as arrays of
     * messages, each followed by a newline; for example `{"a":["x","y"],"g":{"b":["z"]}}` sets
     * "x\ny\n" on a and "z\n" on b. A value that is not an array still flags its key, with an
     * empty message.
     */
    public void showErrors(JSONObject errors) {
        if (errors == null) {
            this.clearErrors();
        } else {
            logger.trace("Error object: {}", errors.toString());
            Iterator<String> keys = errors.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (errors.opt(key) instanceof JSONObject) {
                    // Unwrap collection
                    JSONObject child = errors.optJSONObject(key);
                    if (child != null) {
                        showErrors(child);
                    }
                } else {
                    // This is an error message
                    this.errorFlags.put(key, true);
                    StringBuilder message = new StringBuilder();
                    JSONArray messages = errors.optJSONArray(key);
                    if (messages != null) {
                        for (int i = 0; i < messages.length(); i++) {
                            message.append(messages.optString(i));
                            message.append("\n");
                        }
                    }
                    this.errorMessages.put(key, message.toString());
                    logger.trace("Error set on {}: {}", key, message.toString());
                }
            }
        }
        this.notifyDataSetChanged();
    }

    public void setNextListener(View.OnClickListener listener) {
        logger.trace("Setting next listener: {}", listener != null ? "not null": "null");
        this.nextListener = listener;
    }

    public void setPreviousListener(View.OnClickListener listener) {
        logger.trace("Setting previous listener: {}", listener != null ? "not null": "null");
        this.previousListener = listener;
    }

    public String getCollectionId() {
        return this.collectionId;
    }

    public void onFileSelected(String fileKey, String filePath, Uri fileUri) {
        if (fileKey == null) return;
        for (Input input : this.inputs) {
            // Only inputs whose type is FILE are matched, and the cast to `FileInput` depends on
            // that type check.
            if (fileKey.equals(input.getKey()) && "FILE".equals(input.getType())) {
                FileInput fileInput = (FileInput) input;
                fileInput.setFile(filePath, fileUri);
            }
        }

        this.notifyDataSetChanged();
    }

    private static class ButtonsHolder extends InputHolder {

        private AppCompatButton nextButton;
        private AppCompatButton previousButton;

        public ButtonsHolder(View itemView) {
            super(itemView);
            previousButton = itemView.findViewById(R.id.se_prev_button);
            nextButton = itemView.findViewById(R.id.se_next_button);
        }

        /**
         * The tint and text colour are applied only to AppCompat buttons; null or other buttons
         * are left unstyled.
         */
        private void styleButton(Button button) {
            if (button != null && button instanceof AppCompatButton) {
                ViewCompat.setBackgroundTintList(
                        button,
                        ColorStateLists.primaryEnabledColors()
                );
                button.setTextColor(
                        TagConfig.getInstance().getSecondaryColorLuminance()
                );
            }
        }

        @Override
        protected String readValue() {
            // The buttons row holds no input value, so there is nothing to commit when it is
            // recycled.
            return null;
        }

        @Override
        protected void render() {
            this.previousButton.setText(
                    LocaleManager.getInstance().localize("button_previous")
            );
            this.nextButton.setText(
                    LocaleManager.getInstance().localize("button_next")
            );

            styleButton(this.previousButton);
            styleButton(this.nextButton);
        }

        @Override
        public void showError(String message) {

        }

        public void setNextListener(View.OnClickListener nextListener) {
            this.nextButton.setOnClickListener(nextListener);
            // A button is clickable only while it has a listener, so a null listener both clears
            // the action and greys the button out.
            this.nextButton.setEnabled(nextListener != null);
        }

        public void setPreviousListener(View.OnClickListener previousListener) {
            this.previousButton.setOnClickListener(previousListener);
            this.previousButton.setEnabled(previousListener != null);
        }
    }
}
