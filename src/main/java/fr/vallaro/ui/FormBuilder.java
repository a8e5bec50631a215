/*
 * Builds a vertical Android form from a JSON array of field descriptions and collects the user's
 * input as strings keyed by each field's out_var_id. The constructor, reached through Builder,
 * walks the array once. For each item it adds an optional label header, seeds the output var with
 * an empty string, records the var's nullability and label, and adds a text, amount, single-choice
 * or multiple-choice widget. Option widgets register view id, option id and value maps plus
 * dependency links, and updateEnabledState recomputes which options are enabled. Listeners write
 * into the shared values map, and validate tells the PageSelectionListener to go forward or back
 * depending on getMissingFields.
 */
package fr.vallaro.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.config.LocaleManager;
import app.config.WalletManager;
import app.recipient.AppUtils;
import fr.vallaro.ui.inputs.views.AmountInputView;
import fr.vallaro.ui.util.SectionSeparatorBuilder;
import fr.vallaro.ui.widget.EllipsizedTextView;
import fr.vallaro.ui.widget.ValueItemView;
import fr.valvaren.model.Amount;
import fr.valvaren.model.Currency;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vallaro.mwallet.app.pepele.R;

public class FormBuilder
{
    private static Logger LOG = LoggerFactory.getLogger(FormBuilder.class);

    /**
     * Holds the common keys parsed from one form item; values and subtype are filled in later by
     * buildForm and addOptionsInput, not by fromJson.
     */
    private static class FieldSpec
    {
        public String id;
        public String label;
        public String outVarId;
        public String type;
        public String subtype;
        public boolean readonly;

        /**
         * The item's option list from its "values" key, read by addOptionsInput, or null when the
         * key is absent.
         */
        public JSONArray values;

        public FieldSpec(String id, String label, String outVarId, String type, boolean readonly)
        {
            this.id = id;
            this.label = label;
            this.outVarId = outVarId;
            this.type = type;
            this.readonly = readonly;
            this.values = null;
        }

        /**
         * id, label, out_var_id and type are required, and a missing one throws JSONException so
         * buildForm drops the item; readonly defaults to false.
         */
        public static FieldSpec fromJson(JSONObject buildFrom) throws JSONException {
            String id = buildFrom.getString("id");
            String label = buildFrom.getString("label");
            String outVarId = buildFrom.getString("out_var_id");
            String type = buildFrom.getString("type");
            boolean readonly = buildFrom.optBoolean("readonly", false);

            FieldSpec instance = new FieldSpec(id, label, outVarId, type, readonly);
            return instance;
        }
    }

    /**
     * Root view returned by getView; every header, widget and the validate button are appended to
     * it in item order.
     */
    private LinearLayout container = null;

    private JSONArray items = null;

    private PageSelectionListener listener = null;

    /**
     * Output var to current string value, kept in form order; the empty string means no value, and
     * getMissingFields treats it as missing.
     */
    private Map<String, String> values = new LinkedHashMap<>();
    /**
     * Output var to whether an empty value is accepted; its key order sets the order of
     * getMissingFields.
     */
    private Map<String, Boolean> nullableByVar = new LinkedHashMap<>();
    private Map<String, String> labelsByVar = new LinkedHashMap<>();
    /**
     * Field id to output var, used by listeners that only know their field id.
     */
    private Map<String, String> varByItemId = new HashMap<>();

    private Map<String, List<String>> itemIdsByGroup = new HashMap<>();
    /**
     * Option id to the string written into the field's var when that option is selected.
     */
    private Map<String, String> valueByItemId = new HashMap<>();
    /**
     * Option id to whether its dependents are disabled when it is checked (true) or when it is
     * unchecked (false or absent).
     */
    private Map<String, Boolean> disableDependentsState = new HashMap<>();
    /**
     * Option id to the ids of options that name it in their dependsOn, which is the reverse of
     * each dependsOn array.
     */
    private Map<String, List<String>> dependentsByItem = new HashMap<>();
    /**
     * Android view id to option id; only option and step views are registered here, so
     * updateEnabledState never touches text or amount inputs.
     */
    private Map<Integer, String> itemIdByViewId = new HashMap<>();

    /**
     * Builds the whole form eagerly, so items and listener must already be set when Builder.build
     * runs; small_margin serves as both top margin and padding on all sides.
     */
    private FormBuilder(Context context, JSONArray items, PageSelectionListener listener)
    {
        int margin = (int)context.getResources().getDimension(R.dimen.small_margin);

        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, margin, 0, 0);
        container.setLayoutParams(params);
        container.setPadding(margin, margin, margin, margin);

        this.items = items;
        this.listener = listener;

        buildForm(context);
    }

    /**
     * Currencies come from the item's embedded currencies array with defaultCurrency as the
     * preselected code. When that array is absent, they come from WalletManager, and its current
     * currency replaces any defaultCurrency given.
     */
    private void addAmountInput(final Context context, JSONObject buildFrom, final FieldSpec fieldSpec) throws JSONException {
        AmountInputView input = new AmountInputView(context);

        ArrayList<Currency> currencies = new ArrayList<>();
        String defaultCurrencyCode = buildFrom.optString("defaultCurrency");
        JSONArray embeddedCurrencies = buildFrom.optJSONArray("currencies");
        if (embeddedCurrencies == null) {
            currencies = WalletManager.getInstance().getCurrencies();
            defaultCurrencyCode = WalletManager.getInstance().getCurrentCurrency().getCodeText();
        }
        else {
            // Each embedded currency needs currencyId, code, point, decimal, symbol and
            // symbolIsFirst; a single missing key aborts the whole item.
            for(int i = 0; i < embeddedCurrencies.length(); ++i) {
                JSONObject item = embeddedCurrencies.getJSONObject(i);
                currencies.add(new Currency(
                        item.getInt("currencyId"),
                        item.getString("code"),
                        item.getString("point"),
                        item.getString("decimal"),
                        item.getString("symbol"),
                        item.getBoolean("symbolIsFirst")
                ));
            }
        }
        input.setCurrencies(currencies, defaultCurrencyCode);
        input.setActivated(true);

        int margin = (int)context.getResources().getDimension(R.dimen.small_margin);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(margin, margin, margin, margin);
        input.setLayoutParams(params);

        // The watcher attaches itself to the input in its constructor and from then on stores the
        // amount as JSON in the field's var.
        AmountFieldWatcher fieldWatcher = new AmountFieldWatcher(fieldSpec.id, input);

        // Now, let's check if we have a default value
        JSONObject defaultValue = buildFrom.optJSONObject("value");
        // A default applies only when it has a non-empty value string and a currency of zero or
        // more that matches a listed currency's numeric code. Example:
        // {"value":"1250","currency":5} selects the currency with numeric code 5 and passes 1250
        // as a long.
        if (defaultValue != null) {
            String sAmount = defaultValue.optString("value");
            int nCurrency = defaultValue.optInt("currency", -1);
            if (!"".equals(sAmount) && nCurrency >= 0) {
                // We can pre-fill the view
                LOG.trace("Amount input has a default value: {} {}", sAmount, nCurrency);
                for(Currency c: currencies)
                    if (c.getNumericCode() == nCurrency) {
                        input.setCurrency(c);
                        // Parsed with Long.valueOf, so the default must be written as a whole
                        // number.
                        input.setAmount(Long.valueOf(sAmount));
                    }
            }
        }

        // If and only if we are the only item being built, validate on 'done'
        if (items.length() == 1) {
            // Installed after AmountFieldWatcher has set its own editor-action listener on the
            // same input in its constructor.
            input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                    if (i == EditorInfo.IME_ACTION_DONE) {
                        validate();
                        return true;
                    }
                    return false;
                }
            });
        }
        container.addView(input);
    }

    /**
     * type_subclass picks the widget, ignoring case. "unique" gives a one-column SingleChoiceGroup
     * of radio options, and "multiple" gives a stack of toggleable checked rows that share one
     * click listener. Any other subclass adds no widget, although buildForm has already registered
     * the var.
     */
    private void addOptionsInput(final Context context, JSONObject buildFrom, final FieldSpec fieldSpec) throws JSONException {
        fieldSpec.subtype = buildFrom.getString("type_subclass");

        if ("unique".equalsIgnoreCase(fieldSpec.subtype)) {
            SingleChoiceGroup choiceGroup = new SingleChoiceGroup(context);
            choiceGroup.setColumnCount(1);
            choiceGroup.setOnCheckedChangeListener(new UniqueOptionListener(fieldSpec.id));

            for (int index =0; index < fieldSpec.values.length(); ++index) {
                JSONObject option = fieldSpec.values.getJSONObject(index);
                RadioButton option_id = new EllipsizedTextView(context);
                option_id.setText(option.getString("label"));
                option_id.setClickable(true);
                // The option is added before it is registered because SingleChoiceGroup gives an
                // id to a button that has none while adding it; registerItem must read that id
                // afterwards.
                choiceGroup.addView(option_id, index);

                registerItem(fieldSpec.id, fieldSpec.outVarId, option, option_id.getId());
            }

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, (int) context.getResources().getDimensionPixelSize(R.dimen.small_margin), 0, 0);
            choiceGroup.setLayoutParams(layoutParams);

            container.addView(choiceGroup);
        }
        else if ("multiple".equalsIgnoreCase(fieldSpec.subtype)) {
            // Required text placed between the values of the selected options in the output
            // string.
            String separator = buildFrom.getString("out_var_separator");
            // One listener serves every option of this field because it keeps the running
            // selection for the whole group.
            OptionsClickListener listener = new OptionsClickListener(fieldSpec.id, separator);
            JSONObject option;
            for (int i = 0; i < fieldSpec.values.length(); ++i) {
                option = fieldSpec.values.getJSONObject(i);
                int margin = (int)context.getResources().getDimension(R.dimen.small_margin);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(margin, margin, margin, margin);
                ToggleCheckTextView option_id = new ToggleCheckTextView(context);
                // An explicit id is needed because these rows go straight into the container,
                // where nothing else assigns one, and the id is the key in itemIdByViewId.
                option_id.setId(AppUtils.generateViewId());
                option_id.setText(option.getString("label"));
                option_id.setOnClickListener(listener);
                option_id.setLayoutParams(params);
                registerItem(fieldSpec.id, fieldSpec.outVarId, option, option_id.getId());
                container.addView(option_id);
            }
        }
    }

    /**
     * Records one option: its id under the field's group, its output value read from the option's
     * key named after the field's out_var_id, its view id, and its dependency settings. Example:
     * with out_var_id "size" and option {"id":"s2","label":"Medium","size":"M"}, valueByItemId
     * maps s2 to M. A repeated option id replaces the earlier value.
     */
    private void registerItem(String fieldSpecId, String fieldSpecOutVarId, JSONObject item, int uiId) throws JSONException {
        String option_id = item.getString("id");
        if (!itemIdsByGroup.containsKey(fieldSpecId))
            itemIdsByGroup.put(fieldSpecId, new ArrayList<String>());
        itemIdsByGroup.get(fieldSpecId).add(option_id);
        valueByItemId.put(option_id, item.getString(fieldSpecOutVarId));
        itemIdByViewId.put(uiId, option_id);
        registerDisableState(item);
        registerDependencies(item);
    }

    /**
     * min and max must both be present, or JSONException drops the item. Without a steps array no
     * widget is added. With steps, each step becomes a radio option in a one-column
     * SingleChoiceGroup, handled like a unique option.
     */
    private void addQuantityInput(Context context, JSONObject buildFrom, FieldSpec fieldSpec) throws JSONException {
        String min = buildFrom.getString("min");
        String max = buildFrom.getString("max");

        if (! buildFrom.has("steps")) {
            if (buildFrom.has("precision")) {
                // Continuous series with a defined precision...
                Double dblPrecision = Double.valueOf(buildFrom.getString("precision"));
                if (dblPrecision > 0.0) {
                    dblPrecision.doubleValue();
                }
            }
        }
        else {
            JSONArray steps = buildFrom.getJSONArray("steps");
            SingleChoiceGroup choiceGroup = new SingleChoiceGroup(context);
            choiceGroup.setColumnCount(1);
            choiceGroup.setOnCheckedChangeListener(new UniqueOptionListener(fieldSpec.id));

            for(int index = 0; index < steps.length(); ++index) {
                JSONObject option = steps.getJSONObject(index);
                RadioButton option_id = new EllipsizedTextView(context);
                option_id.setText(option.getString("label"));
                option_id.setClickable(true);
                choiceGroup.addView(option_id, index);

                // Each step is read like an option, so it needs an id and a value under the
                // field's out_var_id key.
                registerItem(fieldSpec.id, fieldSpec.outVarId, option, option_id.getId());
            }
            container.addView(choiceGroup);
        }
    }

    /**
     * Editable fields get a single-line AppCompatEditText whose watcher copies its text into the
     * field's var, and read-only fields get a plain TextView.
     */
    private void addTextInput(Context context, JSONObject buildFrom, FieldSpec fieldSpec) {
        TextView input;
        if (fieldSpec.readonly) {
            input = new TextView(context);
        }
        else {
            // Read-only fields render as plain text with no watcher; their value is set below.
            input = new androidx.appcompat.widget.AppCompatEditText(context);
            input.addTextChangedListener(new TextFieldWatcher(fieldSpec.id));
            input.setSingleLine(true);
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(
                (int)context.getResources().getDimensionPixelSize(R.dimen.small_margin),
                0,
                (int)context.getResources().getDimensionPixelSize(R.dimen.small_margin),
                0);
        input.setLayoutParams(layoutParams);
        // optString gives the empty string when value is absent, so no text is set. For editable
        // fields, the watcher attached above copies a set default into values. Read-only fields
        // store it directly below, replacing the empty seed from buildForm.
        String defaultValue = buildFrom.optString("value");
        if (!"".equals(defaultValue))
            input.setText(defaultValue);
        if (fieldSpec.readonly)
            values.put(fieldSpec.outVarId, defaultValue);

        container.addView(input);
    }

    /**
     * Each item is parsed inside its own try. A JSONException logs and drops the rest of that item
     * while later items are still built, and whatever was already added or registered for the
     * failing item stays.
     */
    private void buildForm(Context context) {
        for(int i = 0; i < items.length(); ++i) {
            try {
                JSONObject buildFrom = items.getJSONObject(i);
                FieldSpec fieldSpec = FieldSpec.fromJson(buildFrom);
                if (buildFrom.has("values")) {
                    fieldSpec.values = buildFrom.getJSONArray("values");
                }

                // An empty label adds no header, but the label is still recorded for
                // getMissingFields.
                if (fieldSpec.label.length() > 0) {
                    SectionSeparatorBuilder builder = SectionSeparatorBuilder.create(context);
                    builder.useDefaultColors();
                    builder.setLabel(fieldSpec.label);
                    builder.hideRule();

                    builder.setLayoutSize(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                    container.addView(builder.build());
                }

                // Register the value
                values.put(fieldSpec.outVarId, "");
                boolean isNullable = buildFrom.optBoolean("out_var_nullable", false);
                LOG.debug("{} var is {}", fieldSpec.outVarId, isNullable ? "nullable": "not nullable");
                nullableByVar.put(fieldSpec.outVarId, isNullable);
                labelsByVar.put(fieldSpec.outVarId, fieldSpec.label);
                varByItemId.put(fieldSpec.id, fieldSpec.outVarId);

                final int UI_COMPONENT_CHECKBOX = 0;
                final int UI_COMPONENT_QUANTITY = 1;
                final int UI_COMPONENT_AMOUNT = 2;
                final int UI_COMPONENT_TEXT = 3;

                int component = -1;
                // Maps the JSON type to a component code, and "checkbox" covers both unique and
                // multiple option lists. An unmatched type leaves component at -1 and reaches the
                // default branch, while its var stays registered as empty.
                switch (fieldSpec.type) {
                    case "checkbox": {
                        component = UI_COMPONENT_CHECKBOX;
                        break;
                    }
                    case "amount": {
                        component = UI_COMPONENT_AMOUNT;
                        break;
                    }
                    case "text": {
                        component = UI_COMPONENT_TEXT;
                        break;
                    }

                    case "limitedquantity": {
                        component = UI_COMPONENT_QUANTITY;
                        break;
                    }
                }

                switch(component) {
                    case UI_COMPONENT_TEXT: {
                        addTextInput(context, buildFrom, fieldSpec);
                        break;
                    }
                    case UI_COMPONENT_CHECKBOX: {
                        addOptionsInput(context, buildFrom, fieldSpec);
                        break;
                    }

                    case UI_COMPONENT_QUANTITY: {
                        addQuantityInput(context, buildFrom, fieldSpec);
                        break;
                    }

                    case UI_COMPONENT_AMOUNT: {
                        addAmountInput(context, buildFrom, fieldSpec);
                        break;
                    }

                    default: {
                        LOG.warn("Unknown form component: {}", fieldSpec.type);
                    }
                }
            } catch(JSONException e) {
                LOG.error("Malformed source JSON: ", e);
            }
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Places the validate button at the end and bottom, with half the large margin on left,
        // top and bottom and small_margin on the right.
        layoutParams.gravity = Gravity.END | Gravity.BOTTOM;
        int margin = (int)context.getResources().getDimension(R.dimen.large_margin) / 2;
        layoutParams.setMargins(margin, margin, (int)context.getResources().getDimension(R.dimen.small_margin), margin);

        RelativeLayout btnValidate = new ValueItemView(context, LocaleManager.getInstance().localize("button_validate"),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        validate();
                    }
                });

        btnValidate.setLayoutParams(layoutParams);

        container.addView(btnValidate);

        // Runs once after every option view exists, so the initial checked states decide which
        // dependents start disabled.
        updateEnabledState();
    }

    /**
     * dependsOn lists the option ids this option depends on; each is stored in reverse so a
     * changed option can find the options it controls. Example: option b with dependsOn ["a"] adds
     * b to the list for a.
     */
    private void registerDependencies(JSONObject item)  throws JSONException {
        String itemId = item.getString("id");

        if (item.has("dependsOn")) {
            JSONArray jsonDependencies = item.getJSONArray("dependsOn");
            for(int i = 0; i < jsonDependencies.length(); ++i) {
                String depId = jsonDependencies.getString(i);
                if (!dependentsByItem.containsKey(depId))
                    dependentsByItem.put(depId, new ArrayList<>());
                dependentsByItem.get(depId).add(itemId);
            }
        }
    }

    /**
     * Stores true only for the string "true" in any case; any other value stores false, and an
     * absent key stores nothing, which updateEnabledState reads as false.
     */
    private void registerDisableState(JSONObject item) throws JSONException {
        if (item.has("disableDependentsState"))
            disableDependentsState.put(item.getString("id"), ("true".equalsIgnoreCase(item.getString("disableDependentsState"))));
    }
    /**
     * Sends 1 to the listener given to Builder when no required var is empty, and -1 otherwise.
     */
    private void validate() {
        final int PAGE_FORWARD = 1;
        final int PAGE_BACKWARD = -1;

        listener.onPageSelected(
                (getMissingFields().isEmpty() ? PAGE_FORWARD : PAGE_BACKWARD));
    }
    /**
     * Returns the labels, in form order, of vars that are not nullable and still hold the empty
     * string; an empty list means the form is complete.
     */
    public List<String> getMissingFields() {
        List<String> missing = new ArrayList<>();

        for(Map.Entry<String, Boolean> field: nullableByVar.entrySet()) {
            if (! field.getValue() && "".equals(values.get(field.getKey()))) {
                missing.add(labelsByVar.get(field.getKey()));
            }
        }

        return missing;
    }

    /**
     * Visits each registered option view once, in HashMap order, and turns every controlling
     * option's checked state into enable or disable requests for its dependents. selectionState is
     * true when the checked state equals the option's disableDependentsState flag, and then its
     * dependents are disabled; otherwise they are enabled. Example: with the flag absent (false),
     * an unchecked option gives false == false, so its dependents are disabled, and checking it
     * enables them.
     */
    private void updateEnabledState() {
        LOG.debug("Will update enable/disable state of view");
        Map<String , Object> resolvedDependencies = new HashMap<>();
        Set<Integer> toDisable = new HashSet<>();
        Set<Integer> toEnable = new HashSet<>();
        // Holds requests for dependents the loop has not reached yet, true for enable and false
        // for disable; they are applied when the loop visits that dependent.
        Map<String, ArrayList<Boolean>> delayedDependents = new HashMap<>();

        for(Map.Entry<Integer, String> id: itemIdByViewId.entrySet()) {
            View uiElement = container.findViewById(id.getKey());
            if (uiElement != null) {
                if (delayedDependents.containsKey(id.getValue())) {
                    for (Boolean newState : delayedDependents.get(id.getValue())) {
                        // A dependent can receive several requests from different controllers;
                        // each goes into its set, and the enable set wins later.
                        if (newState)
                            toEnable.add(id.getKey());
                        else
                            toDisable.add(id.getKey());
                    }
                    delayedDependents.remove(id.getValue());
                }

                if (dependentsByItem.containsKey(id.getValue())) {
                    if (uiElement instanceof Checkable) {
                        Boolean disableOnCheck = disableDependentsState.get(id.getValue());
                        if (disableOnCheck == null)
                            disableOnCheck = false;
                        Boolean selectionState = ((Checkable) uiElement).isChecked() == disableOnCheck;
                        for (String disableable : dependentsByItem.get(id.getValue())) {
                            if (resolvedDependencies.containsKey(disableable)) {
                                // The dependent was visited earlier, so its view id is known and
                                // the request applies to it directly.
                                Integer disableableUiId = (Integer) resolvedDependencies.get(disableable);
                                if (selectionState)
                                    toDisable.add(disableableUiId);
                                else
                                    toEnable.add(disableableUiId);
                            } else {
                                if (!delayedDependents.containsKey(disableable))
                                    delayedDependents.put(disableable, new ArrayList<>());
                                // Stored negated because the delayed list records the enabled
                                // state the dependent should get, not the disable decision.
                                delayedDependents.get(disableable).add(!selectionState);
                            }
                        }
                    } else
                        LOG.warn("A View dependency relied on a non-Checkable object");
                }
                // Recorded after handling this view, so controllers visited later can target it
                // directly instead of delaying.
                resolvedDependencies.put(id.getValue(), id.getKey());
            } else {
                LOG.warn("Unknown View ID referenced in Dialog element views");
            }
        }

        LOG.trace("To disable: {} - To enable: {}", toDisable, toEnable);
        for(Integer uiId: toDisable) {
            if (toEnable.contains(uiId)) continue;   // If an element is requested to be both disabled AND enabled, let's keep it enabled

            LOG.debug("Disable view {} ({})", itemIdByViewId.get(uiId), uiId);
            View view = container.findViewById(uiId);
            view.setEnabled(false);
            if (view instanceof Checkable && ((Checkable) view).isChecked()) {
                // A multiple-choice option unchecks through its click, which also drops it from the value.
                if (view instanceof ToggleCheckTextView)
                    view.callOnClick();
                else
                    ((Checkable) view).setChecked(false);
            }
        }

        // Enables are applied after all disables, and any view in both sets was skipped above, so
        // enabling wins.
        for(Integer uiId: toEnable) {
            LOG.debug("Enable view {} ({})", itemIdByViewId.get(uiId), uiId);
            container.findViewById(uiId).setEnabled(true);
        }
    }

    /**
     * Resolves the checked view id from a SingleChoiceGroup to an option id and then to that
     * option's value, and writes the value into the field's var. A form with only one item
     * validates as soon as an option is selected.
     */
    private class UniqueOptionListener implements SingleChoiceGroup.OnOptionSelectedListener {
        private Logger logger = LoggerFactory.getLogger(UniqueOptionListener.class);

        private String itemId;
        public UniqueOptionListener(String itemId) {
            this.itemId = itemId;
        }

        @Override
        public void onOptionSelected(SingleChoiceGroup group, int checkedId) {
            if (itemIdByViewId.containsKey(checkedId)) {
                String option = itemIdByViewId.get(checkedId);
                String varName = FormBuilder.this.varByItemId.get(itemId);
                FormBuilder.this.values.put(varName, FormBuilder.this.valueByItemId.get(option));
                logger.debug("New var value: [{}] -> [{}]", varName, FormBuilder.this.values.get(varName));
                // Recomputed after the value changes so options that depend on the new choice are
                // enabled or disabled.
                updateEnabledState();
                if (items.length()==1)
                    validate();
            }
            else {
                logger.warn("Unknown unique checkbox selected");
            }
        }
    }

    /**
     * Keeps the ids of one multiple-choice field's selected options in click order and rebuilds
     * the joined output after every click. It reads the clicked view's checked state to decide
     * whether the option was added or removed.
     */
    private class OptionsClickListener implements View.OnClickListener {
        private Logger logger = LoggerFactory.getLogger(OptionsClickListener.class);

        private String itemId;
        private String separator;

        private List<String> selected = new ArrayList<>();

        public OptionsClickListener(String itemId, String separator) {
            this.itemId = itemId;
            this.separator = separator;
        }

        @Override
        public void onClick(View view) {
            if (view instanceof ToggleCheckTextView) {
                CheckedTextView textView = (ToggleCheckTextView) view;
                int viewId = textView.getId();
                if (itemIdByViewId.containsKey(viewId)) {
                    // This local holds the option's id; after the block, itemId again means the
                    // field id, which is used to find the output var.
                    String itemId = itemIdByViewId.get(viewId);
                    // Checking membership first keeps the list free of duplicates, and a click
                    // that leaves the state unchanged does nothing.
                    if (selected.contains(itemId) && !textView.isChecked())
                        selected.remove(itemId);
                    else if (!selected.contains(itemId) && textView.isChecked())
                        selected.add(itemId);
                }

                // With nothing selected the output is the empty string, which makes a non-nullable
                // var count as missing.
                StringBuilder output = new StringBuilder();
                for (String s: selected) {
                    if (output.length() > 0)
                        output.append(separator);
                    output.append(valueByItemId.get(s));
                }

                // The output joins the options' registered values in click order. Example: options
                // with values A then C and "," yield "A,C".
                String varId = varByItemId.get(itemId);
                values.put(varId, output.toString());
                logger.debug("New var value: [{}] -> [{}]", varId, values.get(varId));
                updateEnabledState();
            }
            else
                logger.warn("Unknown view clicked {}", view);
        }
    }

    /**
     * Mirrors one AmountInputView into its field's var as a JSON string, with "value" from
     * Amount.formatAmount and "currency" as the currency's numeric code.
     */
    private class AmountFieldWatcher implements TextWatcher, TextView.OnEditorActionListener {
        private Logger logger = LoggerFactory.getLogger(AmountFieldWatcher.class);
        private String itemId;
        private AmountInputView amountView;

        public AmountFieldWatcher(String itemId, AmountInputView amountView) {
            this.itemId = itemId;
            this.amountView = amountView;

            amountView.setContentWatcher(this);
            this.amountView.setOnEditorActionListener(this);
        }

        /**
         * If building the JSON fails, the var keeps the empty string set by beforeTextChanged and
         * is reported as missing.
         */
        private void storeAmount() {
            String varId = FormBuilder.this.varByItemId.get(itemId);
            try {
                JSONObject content = new JSONObject();
                content.put("value", Amount.formatAmount(amountView.getAmountIntegralValue(), amountView.getAmountValueCurrency(), false));
                content.put("currency", amountView.getAmountValueCurrency().getNumericCode());
                FormBuilder.this.values.put(varId, content.toString());
                logger.debug("New var value: [{}] -> [{}]", varId, values.get(varId));
            }
            catch(JSONException e) {
                logger.error("Failed to create an Amount JSON value: ", e);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            logger.trace("beforeTextChanged: erasing var");
            String varId = FormBuilder.this.varByItemId.get(itemId);
            FormBuilder.this.values.put(varId, "");
            logger.debug("Erasing var value: [{}] -> [{}]", varId, values.get(varId));
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            logger.trace("onTextChanged: nothing to do");
            // Nothing to do here
        }

        @Override
        public void afterTextChanged(Editable editable) {
            logger.trace("afterTextChanged: setting new var value");
            storeAmount();
        }

        @Override
        public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
            // Returns true for every action, marking it handled, but stores the amount only on
            // Done.
            if (i == EditorInfo.IME_ACTION_DONE)
                storeAmount();
            return true;
        }
    }

    /**
     * Copies a text field's content into its var: beforeTextChanged clears the var and
     * afterTextChanged writes the full new text.
     */
    private class TextFieldWatcher implements TextWatcher, TextView.OnEditorActionListener {
        private String itemId;

        public TextFieldWatcher(String itemId) {
            this.itemId = itemId;
        }

        private void storeValue(String value) {
            String varId = FormBuilder.this.varByItemId.get(itemId);
            FormBuilder.this.values.put(varId, value);
            LOG.debug("New var value: [{}] -> [{}]", varId, FormBuilder.this.values.get(varId));
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            LOG.trace("beforeTextChanged: erasing var");
            String varId = FormBuilder.this.varByItemId.get(itemId);
            FormBuilder.this.values.put(varId, "");
            LOG.debug("Erasing var value: [{}] -> [{}]", varId, FormBuilder.this.values.get(varId));
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Nothing to do here
        }

        @Override
        public void afterTextChanged(Editable editable) {
            LOG.trace("afterTextChanged: setting new var value");
            storeValue(editable.toString());
        }

        @Override
        public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
            if (i == EditorInfo.IME_ACTION_DONE)
                storeValue(textView.getText().toString());
            return true;
        }
    }

    /**
     * Returns the root layout that holds every field and the validate button.
     */
    public View getView() {
        return container;
    }
    /**
     * Returns the live map rather than a copy, so later edits in the form show up in it, and
     * changes made by a caller affect getMissingFields.
     */
    public Map<String, String> getValues() {
        return values;
    }

    /**
     * Forms with only one item skip this; otherwise the soft keyboard is hidden using the
     * container's window token.
     */
    public void hideKeyboard(Context context) {
        if (items.length() > 1) {
            // We MAY have a keyboard
            InputMethodManager keyboard = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (keyboard != null)
                keyboard.hideSoftInputFromWindow(container.getWindowToken(), 0);
        }
    }

    /**
     * Collects the context, item array and page listener; build then constructs the whole form at
     * once.
     */
    public static class Builder {
        private Context context = null;
        private JSONArray items = null;
        private PageSelectionListener listener = null;

        public Builder(Context context) {
            this.context = context;
        }

        public FormBuilder build() {
            return new FormBuilder(context, items, listener);
        }

        public Builder setListener(PageSelectionListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * A null array is ignored, which keeps whatever was set before.
         */
        public Builder setItems(JSONArray items) {
            if (items != null)
                this.items = items;
            return this;
        }
    }
}
