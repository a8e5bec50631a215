/*
 * Shows an amount entry screen configured through its public fields, which are set before the view
 * is created: an optional header, the currencies with the first one preselected, a prefilled
 * amount, and the listeners. The keyboard Done action and the validate button both copy the view's
 * current amount into lastAmount before calling the caller's listener. This lets a callback read
 * lastAmount directly.
 */
package fr.vallaro.mwallet.input;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import app.config.TagConfig;

import fr.vallaro.ui.Fonts;
import fr.vallaro.ui.inputs.views.AmountInputView;
import fr.vallaro.ui.util.ColorStateLists;
import fr.valvaren.model.Amount;
import fr.valvaren.model.Currency;

import java.util.ArrayList;
import java.util.List;

import vallaro.mwallet.app.pepele.R;

public class AmountInputFragment extends Fragment {

    /**
     * Prefilled amount, shown only if it is set before onCreateView runs.
     */
    public Amount amountValue = null;
    public List<Currency> currencies = new ArrayList<>();
    public String headMessage = null;

    public View.OnClickListener validateListener = null;
    public TextView.OnEditorActionListener editorListener = null;
    /**
     * Amount captured at the most recent Done action or validate tap. It stays null until one of
     * them happens.
     */
    public Amount lastAmount = null;

    public AmountInputFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ConstraintLayout v = (ConstraintLayout) inflater.inflate(R.layout.fragment_amount_base, container, false);

        final InputMethodManager imm = (InputMethodManager) inflater.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        TextView messageView = v.findViewById(R.id.head_message);
        if (messageView != null && this.headMessage != null ) {
            messageView.setText(this.headMessage);
            messageView.setTypeface(Fonts.getRegularTypeface(inflater.getContext()));
        }

        final AmountInputView amountInputView = v.findViewById(R.id.amount_input);
        if (amountInputView != null) {
            if (this.editorListener != null) {
                // The editor handler is replaced only when editorListener is set. Done hides the
                // keyboard, stores the amount and returns the caller's result. Any other action
                // returns false so the default handling still runs.
                amountInputView.setOnEditorActionListener((textView, i, keyEvent) -> {

                    if (i == EditorInfo.IME_ACTION_DONE) {
                        if (imm != null) { imm.hideSoftInputFromWindow(textView.getWindowToken(), 0); }

                        lastAmount = amountInputView.getAmount();
                        return editorListener.onEditorAction(textView, i, keyEvent);
                    }
                    return false;
                });
            }

            // With no currencies, the view keeps whatever currency setup its layout gives it.
            // Otherwise the first entry's code text becomes the selected currency.
            if (this.currencies != null && !this.currencies.isEmpty()) {
                amountInputView.setCurrencies(this.currencies, this.currencies.get(0).getCodeText());
            }
            if (amountValue != null) {
                amountInputView.displayAmount(amountValue.getAmount(), amountValue.getCurrency());
            }
        }

        Button button = v.findViewById(R.id.amount_validate_button);
        // The button is tinted and wired only when validateListener is set. Without a listener it
        // keeps its layout look and does nothing on tap.
        if (button != null && this.validateListener != null) {
            ViewCompat.setBackgroundTintList(button, ColorStateLists.primaryEnabledColors());
            button.setTextColor(TagConfig.getInstance().getSecondaryColorLuminance());
            button.setOnClickListener(view -> {
                // If the input view is missing from the layout, lastAmount keeps its previous
                // value.
                if (amountInputView != null) { lastAmount = amountInputView.getAmount(); }
                validateListener.onClick(view);
            });
        }

        return v;
    }
}
