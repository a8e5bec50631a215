/*
 * Shows a single message with an acknowledge button. onCreateView takes the text and an optional
 * next activity class from the fragment arguments. bindMessage shrinks the part after AppUtils'
 * separator, or shows a localized error text when there is no message. The acknowledge button uses
 * ackListener when it was set beforehand, otherwise starts the target class, and otherwise
 * finishes the host activity.
 */
package fr.vallaro.mwallet.input;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import app.config.LocaleManager;
import app.config.TagConfig;
import app.recipient.AppUtils;

import fr.vallaro.ui.Fonts;
import fr.vallaro.ui.listener.IntentClickListener;
import fr.vallaro.ui.util.ColorStateLists;

import vallaro.mwallet.app.pepele.R;

/**
 * Fragment displaying a message or a local error, with an acknowledge button.
 */
public class MessageFragment extends Fragment {
    /**
     * Must be set before onCreateView, because it is read only there through setupAckButton; when
     * set, it takes priority over any target class given in the arguments.
     */
    public View.OnClickListener ackListener = null;
    /**
     * TextView displaying the message
     */
    private TextView messageText;

    private void setupAckButton(final Button ackButton, final Class classTarget) {
        ViewCompat.setBackgroundTintList(ackButton, ColorStateLists.primaryEnabledColors());
        ackButton.setTextColor(TagConfig.getInstance().getSecondaryColorLuminance());

        // The local copy leaves the field unchanged when an IntentClickListener is created below,
        // so that listener is never stored on the fragment.
        View.OnClickListener ackListener = this.ackListener;
        if (ackListener == null) {
            if (classTarget == null) {
                ackButton.setOnClickListener(v -> requireActivity().finish());
            } else {
                ackListener = new IntentClickListener(getActivity(), new Intent(getContext(),
                        classTarget));
                ackButton.setOnClickListener(ackListener);
            }
        } else {
            ackButton.setOnClickListener(ackListener);
        }
    }

    /**
     * Text after the first separator is drawn at half size, while the separator itself keeps full
     * size. Example: "Paid" + separator + "ref 42" renders "ref 42" smaller. Without a separator
     * the whole message keeps its normal size.
     */
    private void bindMessage(final TextView messageView, final String message) {
        messageView.setTypeface(Fonts.getRegularTypeface(getContext()));
        if (message != null) {
            final int splitMarker = message.indexOf(AppUtils.getSeparator());
            final Spannable spannable = new SpannableString(message);
            if (splitMarker >= 0) {
                spannable.setSpan(new RelativeSizeSpan(0.5f),
                        splitMarker + AppUtils.getSeparator().length(), message.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            messageView.setText(spannable);
        } else {
            messageView.setText(LocaleManager.getInstance().localize("local_error_message"));
        }
        messageView.requestLayout();
    }

    /**
     * Update currently displayed message.
     *
     * @param message Message to display
     */
    public void setMessage(final String message) {
        // Valid only after onCreateView has assigned messageText; before that the view is null.
        bindMessage(messageText, message);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_message, container, false);

        // Without arguments the default error message and the finish-on-ack behaviour apply.
        final Bundle args = getArguments();

        messageText = rootView.findViewById(R.id.message_text);
        if (args != null && args.containsKey("arg.MessageFragment.MESSAGE_CONTENT")) {
            bindMessage(messageText, args.getString("arg.MessageFragment.MESSAGE_CONTENT"));
        } else {
            bindMessage(messageText, null);
        }

        final Button ackButton = rootView.findViewById(R.id.message_ack_button);
        if (args != null) {
            // A missing target key makes getSerializable return null, so the button falls back to
            // finishing the activity.
            setupAckButton(ackButton, (Class) args.getSerializable("arg.MessageFragment.NEXT_TARGET"));
        } else {
            setupAckButton(ackButton, null);
        }

        return rootView;
    }
}
