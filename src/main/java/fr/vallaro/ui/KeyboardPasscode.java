/*
 * Draws a passcode keypad of 4 rows by 3 buttons, with the digit labels reshuffled each time the
 * view is constructed. The first eleven buttons take the shuffled labels. The twelfth becomes an
 * "X" key drawn with the secondary color. bindEditText must be called afterwards to connect every
 * button to one EditText through KeyboardTouchListener.
 */
package fr.vallaro.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.config.TagConfig;

import fr.vallaro.ui.listener.KeyboardTouchListener;
import fr.vallaro.ui.util.ColorStateLists;

import java.util.ArrayList;
import java.util.List;

import vallaro.mwallet.app.pepele.R;

public class KeyboardPasscode extends LinearLayout {

    private List<TextView> buttons = new ArrayList<>();
    /**
     * Ten digits plus one empty label give eleven entries, one for each of the first eleven keys.
     */
    private String[] labels = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "" };


    public KeyboardPasscode(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Shuffled before any button exists, so every new instance gets its own order.
        shuffleLabels();
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        int labelIndex = 0;

        // Initialize and add all the GridRows
        for (int j = 0; j < 4; j++)
        {
            LinearLayout row = new LinearLayout(getContext());
            row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setGravity(Gravity.CENTER);

            for (int i = 0; i < 3; i++)
            {

                TextView button = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.keyboard_button_layout, row, false);
                button.setTypeface(Fonts.getRegularTypeface(getContext()));



                // labelIndex reaches 11 after the eleventh button, so only the last key (row 4,
                // column 3) takes this branch.
                if (labelIndex < labels.length) {
                    button.setText(labels[labelIndex]);
                    labelIndex++;
                } else {
                    button.setBackground(ColorStateLists.createStateDrawable(
                            getResources(),
                            R.drawable.rounded_rect_no_padding,
                            isInEditMode() ?
                                    ContextCompat.getColor(getContext(), R.color.colorSecondary) :
                                    TagConfig.getInstance().getSecondaryColorInt()));
                    button.setTextColor(ContextCompat.getColor(getContext(), R.color.keyboardButtonTextInverse));
                    button.setText("X");
                }

                buttons.add(button);
                row.addView(button);
            }

            addView(row);
        }


    }

    private void shuffleLabels() {
        // Twenty swaps. Position i mod 10 cycles through 0 to 9 twice, e.g. i=13 gives 3, and each
        // swaps with a random index from 0 to 10, so the empty label can land in any of the eleven
        // slots.
        for (int i = 0; i < 20; i++) {
            String item = labels[i % (labels.length - 1)];
            int j = (int)(Math.random() * labels.length);
            labels[i % (labels.length - 1)] = labels[j];
            labels[j] = item;
        }
    }

    public void bindEditText(EditText editText) {
        for (TextView button : buttons) {
            button.setOnTouchListener(new KeyboardTouchListener(editText));
        }
    }
}
