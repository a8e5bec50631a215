/*
 * Base fragment for validation screens: it inflates a shared layout whose floating action button
 * calls the subclass's runValidation on click. It also keeps the host context as the
 * PageScanListener when it implements that interface. Subclasses add their content inside this
 * layout and use runOnUi to post work to the activity's UI thread.
 */
package fr.valvaren.filescanner.capture;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import fr.valvaren.filescanner.PageScanListener;
import vallaro.mwallet.app.pepele.R;

public abstract class ValidationFragment extends Fragment {
    protected FloatingActionButton fabButton;
    /**
     * Stays null when the host context is not a PageScanListener.
     */
    protected PageScanListener callbacks;

    protected abstract void runValidation();

    /**
     * Drops the action without running it when the fragment has no activity.
     */
    protected void runOnUi(Runnable action) {
        final Activity activity = getActivity();
        if(activity != null) {
            activity.runOnUiThread(action);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if(context instanceof PageScanListener) {
            callbacks = (PageScanListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View layout = inflater.inflate(R.layout.fragment_validation, container, false);

        fabButton = layout.findViewById(R.id.validation_fabutton);
        fabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runValidation();
            }
        });

        return layout;
    }
}
