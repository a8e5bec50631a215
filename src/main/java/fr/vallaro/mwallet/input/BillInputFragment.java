/*
 * Builds a form from the "dialog" array of billJson and, on a forward page change, writes its
 * values and the JSON "outputs" into the shared billState. The form is created once, in the first
 * onResume, then attached to the ScrollView. addFormView also runs in onCreateView, so a recreated
 * view reattaches the existing form. This fragment is the form's page listener: a positive page
 * stores everything and runs onComplete, while any other page lists the missing fields in a
 * dialog.
 */
package fr.vallaro.mwallet.input;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.config.LocaleManager;

import fr.vallaro.ui.FormBuilder;
import fr.vallaro.ui.PageSelectionListener;
import fr.valvaren.operation.PaybillServiceOperation;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vallaro.mwallet.app.pepele.R;

/**
 * A simple {@link Fragment} subclass.
 */
public class BillInputFragment extends Fragment implements PageSelectionListener {

    private static Logger LOG = LoggerFactory.getLogger(BillInputFragment.class);

    private ScrollView scrollView = null;
    private FormBuilder dialogForm = null;

    public JSONObject billJson;
    public Runnable onComplete;
    public PaybillServiceOperation billState;

    public BillInputFragment() {
        // Required empty public constructor
    }

    /**
     * Does nothing until the form exists. The form view is removed from any previous parent first,
     * because a view can have only one parent and addView would throw otherwise.
     */
    private void addFormView() {
        if (this.dialogForm != null) {
            View formView = this.dialogForm.getView();
            if (formView.getParent() instanceof ViewGroup) {
                ((ViewGroup) formView.getParent()).removeView(formView);
            }
            this.scrollView.addView(formView);
            this.dialogForm.hideKeyboard(requireContext());
        }
    }

    /**
     * Stores each output after passing its value through billState.replaceAllVariables.
     * _BILL_REFERENCE sets the reference and _BILL_INPUT sets the route input. Every other key
     * becomes a route variable under its own name. Missing billJson or "outputs" is a no-op.
     */
    private void applyOutputs() {
        if (billJson != null) {
            JSONObject outputs = billJson.optJSONObject("outputs");
            if (outputs != null) {
                // Read out output variables
                Iterator<String> keyIterator = outputs.keys();
                while (keyIterator.hasNext()) {
                    String key = keyIterator.next();
                    LOG.trace("output var: {}", key);
                    if ("_BILL_REFERENCE".equals(key)) {
                        billState.setReference(billState.replaceAllVariables(outputs.optString(key)));
                        LOG.debug("New Bill Reference: {}", billState.getReferenceValue());
                    } else if ("_BILL_INPUT".equals(key)) {
                        billState.setRouteInput(billState.replaceAllVariables(outputs.optString(key)));
                    } else {
                        billState.putRouteVariable(key, billState.replaceAllVariables(outputs.optString(key)));
                    }
                }
            } else {
                LOG.trace("no output vars to handle");
            }
        }
    }

    /**
     * getJSONArray throws JSONException when "dialog" is missing or not an array. Registering this
     * fragment as listener routes the form's page changes to onPageSelected.
     */
    private void initForm(JSONObject jsonObject) throws JSONException {
        FormBuilder.Builder builder = new FormBuilder.Builder(requireContext());
        builder.setItems(jsonObject.getJSONArray("dialog"));
        builder.setListener(this);
        dialogForm = builder.build();
        addFormView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check keeps the form from being rebuilt on every resume.
        if (this.dialogForm == null) {
            try { initForm(billJson); } catch (JSONException e) {
                LOG.error("Failed to initialize route from JSON object: ", e);
                // A form that cannot be built ends the whole hosting activity rather than showing
                // an empty page.
                requireActivity().finish();
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_bill_input, container, false);
        scrollView = (ScrollView)v;
        addFormView();
        return v;
    }

    @Override
    public void onPageSelected(int selectedPage) {
        // The keyboard is hidden before the values are read and the flow moves on.
        if (selectedPage > 0) {
            InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) imm.hideSoftInputFromWindow(scrollView.getWindowToken(), 0);

            Map<String, String> values = dialogForm.getValues();
            for (Map.Entry<String, String> entry : values.entrySet()) {
                billState.putRouteVariable(entry.getKey(), entry.getValue());
            }
            // Form values are written before the outputs, so an output key with the same name as a
            // form field is written last.
            applyOutputs();
            if (onComplete != null) { onComplete.run(); }
        } else {
            // show dialog to user
            StringBuilder stringBuilder = new StringBuilder(LocaleManager.getInstance().localize("bill_incomplete_form"));
            stringBuilder.append("\n\n");
            for (String field : dialogForm.getMissingFields()) {
                // Empty field names are skipped so they do not add blank lines to the message.
                if (!"".equals(field)) { stringBuilder.append(field).append("\n"); }
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder
                    .setTitle(LocaleManager.getInstance().localize("bill_incomplete_form_title"))
                    .setMessage(stringBuilder)
                    .setNeutralButton(android.R.string.ok, null);
            // The dialog is posted to the UI thread, so showing it does not depend on which thread
            // the form calls back on.
            requireActivity().runOnUiThread(builder::show);
        }
    }
}
