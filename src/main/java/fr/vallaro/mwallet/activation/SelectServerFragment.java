/*
 * Lists each Label in Label.instances as a row with an icon, so the user can pick a server during
 * activation. The label key is the row text, and the icon is loaded from the label text followed
 * by the icon path. A tap hands the chosen Label to the host activity. When no labels exist, an
 * error dialog is shown instead and closes the activity once dismissed.
 */
package fr.vallaro.mwallet.activation;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import app.config.Label;
import app.config.LocaleManager;
import app.recipient.AppUtils;

import fr.vallaro.ui.Fonts;
import fr.vallaro.ui.IconTextRow;

import vallaro.mwallet.app.pepele.R;

public class SelectServerFragment extends Fragment {

    private OnServerSelectedListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnServerSelectedListener, otherwise this cast throws
        // ClassCastException.
        this.listener = (OnServerSelectedListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ConstraintLayout rootView = (ConstraintLayout) inflater.inflate(R.layout.activation_mobile_select_server_fragment, container, false);

        TextView tv = (TextView) rootView.findViewById(R.id.activation_select_server_why_text);
        tv.setTypeface(Fonts.getRegularTypeface(getContext()));
        tv.setText(LocaleManager.getInstance().localize("activationselectservermessage"));

        if (!Label.instances.isEmpty()) {
            LinearLayout scrollView = (LinearLayout) rootView.findViewById(R.id.activation_select_server_list);

            for (Label label : Label.instances) {

                // Each row gets full width, a fixed height and a top gap from dimension resources,
                // so rows stack evenly in the list.
                IconTextRow row = new IconTextRow(getContext(), label.getKey(), -1);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.base_menu_entry_height));
                layoutParams.setMargins(0, getResources().getDimensionPixelSize(R.dimen.menu_entry_interspace), 0, 0);
                row.setLayoutParams(layoutParams);
                // The label text is treated as a base address and the icon path is appended to it.
                row.loadImage(label.getText() + "/spad/img/icon.png");
                row.setOnClickListener(new ServerClickListener(label));
                scrollView.addView(row);
            }
        }
        else {
            // Confirming the dialog finishes the host activity, since activation cannot continue
            // without a server.
            AppUtils.createLoggedMessageDialog(getContext(), LocaleManager.getInstance().localize(  "local_error_message"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    requireActivity().finish();
                }
            }, "ActivationSelectServerWarning").show();
        }

        AppUtils.AnalyticsHelper.getInstance(getContext()).logEvent("ActivationSelectServer");

        return rootView;
    }

    public interface OnServerSelectedListener {
        void selectServer(Label label);
    }

    /**
     * Binds one Label to its row, so the click reports that row's server to the fragment's
     * listener.
     */
    private class ServerClickListener implements View.OnClickListener {

        private Label server;

        ServerClickListener(Label server) {
            this.server = server;
        }

        @Override
        public void onClick(View v) {
            listener.selectServer(server);
        }
    }
}
