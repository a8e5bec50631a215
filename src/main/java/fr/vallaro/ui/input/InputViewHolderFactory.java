/*
 * Maps input type names from the form JSON to integer view types and builds the matching view
 * holder for each. The position of a name in the fixed list is its view type: `indexOfType` turns
 * a name into that index for the adapter's `getItemViewType`, and `createViewHolder` turns it back
 * into the name to choose a view and holder. Several names share one holder, and names with no
 * dedicated view get a hidden holder built on a plain `TextView`.
 */
package fr.vallaro.ui.input;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.vallaro.ui.inputs.views.DateTimeInputView;
import fr.vallaro.ui.inputs.views.FileInputView;
import fr.vallaro.ui.inputs.views.InputCollectionView;
import fr.vallaro.ui.inputs.views.SelectInputView;
import fr.vallaro.ui.inputs.views.TextInputView;
import fr.vallaro.ui.input.holder.DateInputHolder;
import fr.vallaro.ui.input.holder.FileInputHolder;
import fr.vallaro.ui.input.holder.HiddenInputHolder;
import fr.vallaro.ui.input.holder.InputCollectionHolder;
import fr.vallaro.ui.input.holder.InputHolder;
import fr.vallaro.ui.input.holder.SelectInputHolder;
import fr.vallaro.ui.input.holder.TextInputHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InputViewHolderFactory {

    private static final Logger logger = LoggerFactory.getLogger(InputViewHolderFactory.class);

    /**
     * Because view types are list indexes, reordering or inserting entries changes the number of
     * every type after them; the list is wrapped as unmodifiable so it cannot change at run time.
     */
    private static final List<String> INPUT_TYPES;
    static {
        List<String> list = new ArrayList<>();
        // The index of each type is used as the view type
        list.add("AMOUNT");
        list.add("TEXT");
        list.add("BOOL");
        list.add("DATE");
        list.add("DATE_TIME");
        list.add("DURATION");
        list.add("EMAIL");
        list.add("FILE");
        list.add("COLLECTION");
        list.add("INT");
        list.add("IP");
        list.add("MULTI_SELECT");
        list.add("NUMBER");
        list.add("FLOAT");
        list.add("PERCENT");
        list.add("PASSWORD");
        list.add("PHONE");
        list.add("PINCODE");
        list.add("RATE");
        list.add("SELECT");
        list.add("IMAGE");

        INPUT_TYPES = Collections.unmodifiableList(list);
    }

    public static InputHolder createViewHolder(Activity activity, InputCollectionAdapter adapter, ViewGroup parent, int viewType) {
        // `viewType` must be a valid index into the list; the adapter's reserved -2 is handled
        // before this method is called.
        String inputType = INPUT_TYPES.get(viewType);
        logger.debug("Creating view holder: {} -> {}", viewType, inputType);
        switch (inputType) {
            case "COLLECTION":
                InputCollectionView v = new InputCollectionView(parent.getContext());
                return new InputCollectionHolder(v);

            // These plain-value types all share the text input view and holder; the type name
            // itself is not passed on, so the holder has to learn any difference between them from
            // the bound input.
            case "EMAIL":
            case "INT":
            case "IP":
            case "NUMBER":
            case "FLOAT":
            case "PERCENT":
            case "PHONE":
            case "PASSWORD":
            case "PINCODE":
            case "TEXT":
                return new TextInputHolder(
                        new TextInputView(parent.getContext())
                );

            case "DATE":
            case "DATE_TIME":
                DateTimeInputView dateInputView = new DateTimeInputView(parent.getContext());
                // The date view receives the hosting activity in addition to its context.
                dateInputView.setHostingActivity(activity);
                return new DateInputHolder(dateInputView);

            case "SELECT":
            case "MULTI_SELECT":
                SelectInputView inputView = null;
                // SELECT gets single selection; only when no view was created above does the
                // MULTI_SELECT path create one with multiple selection.
                if ("SELECT".equals(inputType)) {
                    inputView = new SelectInputView(parent.getContext());
                    inputView.setSingleSelection();
                }
                if (inputView == null) {
                    inputView = new SelectInputView(parent.getContext());
                    inputView.setMultipleSelection();
                }
                return new SelectInputHolder(inputView);

            case "FILE":
            case "IMAGE":
                // FILE and IMAGE share the file view, and the holder is given the activity.
                FileInputView fileInputView = new FileInputView(parent.getContext());
                FileInputHolder fileInputHolder = new FileInputHolder(fileInputView);
                fileInputHolder.setActivity(activity);
                return fileInputHolder;

            case "AMOUNT":
            case "BOOL":
            case "DURATION":
            // These types fall through to the default branch on purpose, so each is logged and
            // given a hidden holder instead of failing.
            case "RATE":
                // Not supported
            default:
                logger.error("Unsupported input type: {}", inputType);
                return new HiddenInputHolder(
                        new TextView(parent.getContext())
                );
        }
    }

    /**
     * Returns the type's index, which becomes its view type, or -1 when the name is not in the
     * list.
     */
    public static int indexOfType(String type) {
        if (INPUT_TYPES.contains(type))
            return INPUT_TYPES.indexOf(type);
        else
            return -1;
    }
}
