/*
 * Displays a ticket's text in a monospaced font, offers a share action in the title bar and closes
 * the host activity on request. ticket must be assigned before the view is created, because
 * onCreateView and onViewCreated both read it. onCreateView also stores ticketLayout, which
 * onStart animates each time the fragment starts, while a background thread plays a vibration
 * pattern.
 */
package fr.vallaro.mwallet.input;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import app.config.LocaleManager;
import app.config.TagConfig;
import app.payment.input.TicketContentInput;

import fr.vallaro.ui.Fonts;
import fr.vallaro.ui.TitleBar;
import fr.vallaro.ui.listener.ShareIbanListener;
import fr.vallaro.ui.util.ColorStateLists;

import vallaro.mwallet.app.pepele.R;

public class TicketFragment extends Fragment {

    public TicketContentInput ticket;

    private ConstraintLayout ticketLayout;


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The share action uses the ticket text together with "Share" followed by the ticket
        // label.
        TitleBar.showHelpIcon(requireActivity(),R.drawable.ic_share_24dp, new ShareIbanListener("",ticket.getValue(),"Share" + ticket.getLabel()));
    }

    @Override
    public void onStart() {
        super.onStart();

        new Thread(() -> {
            Vibrator vibrator = (Vibrator) requireActivity().getSystemService(Context.VIBRATOR_SERVICE);
            if (null != vibrator){
                // The first value is the delay before starting, and the rest alternate between on
                // and off durations. This gives three 300 ms pulses separated by 500 ms pauses,
                // and -1 plays the pattern once without repeating.
                vibrator.vibrate(new long[]{0, 300, 500, 300, 500, 300, 500},-1);
            }
        }).start();

        Animation animation = AnimationUtils.loadAnimation(requireActivity(),R.anim.move);
        ticketLayout.startAnimation(animation);



    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ticketView = inflater.inflate(R.layout.fragment_ticket,container,false);
        ticketLayout =ticketView.findViewById(R.id.ticketGlobal);
        TextView ticketData = ticketView.findViewById(R.id.ticketData);
        // The ticket text, not the label, fills the ticket body.
        ticketData.setText(ticket.getValue());
        ticketData.setTypeface(Fonts.getCourierTypeface(requireContext()));

        Button closeButton = ticketView.findViewById(R.id.ticketCloseButton);
        closeButton.setText(LocaleManager.getInstance().localize("button_close"));
        closeButton.setOnClickListener(v -> {
            // Closing finishes the whole host activity, not just this fragment.
            requireActivity().finish();
        });
        ViewCompat.setBackgroundTintList(closeButton, ColorStateLists.primaryEnabledColors());
        closeButton.setTextColor(TagConfig.getInstance().getSecondaryColorLuminance());

        TagConfig.getInstance().resetLastConnection();

        return ticketView;
    }



}
