/*
 * Builds a passcode entry screen. onCreate reads an optional length and a variable-length flag
 * from the launching intent, passes them to a new PasscodeFragment and adds the fragment to the
 * shared body view. When the fragment's validate action fires, the entered code is copied into
 * pinList if the fragment produced a digit list, otherwise into pinText. onPageSelected(0) then
 * hands control to the subclass.
 */
package fr.vallaro.mwallet;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import fr.vallaro.mwallet.input.PasscodeFragment;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vallaro.mwallet.app.pepele.R;

/**
 * Base for screens that collect a passcode through a PasscodeFragment placed in the body view;
 * subclasses read the result from pinList or pinText in onPageSelected.
 */
public abstract class PasscodeActivity extends BaseActivity {

    private static Logger LOG = LoggerFactory.getLogger(PasscodeActivity.class);

    /**
     * Created in onCreate, so showMessage and showMessageDetailed work only after that.
     */
    protected PasscodeFragment fragment;
    protected Bitmap bitmap = null;
    /**
     * Whichever of pinText or pinList the validate handler does not fill keeps its default here.
     */
    protected String pinText = "";
    protected List<String> pinList = null;

    public void showMessage(String msg) {
        showMessageDetailed(msg, null, null);
    }

    public void showMessageDetailed(String head, String img, String label) {
        // showMessage passes null for the image and the label.
        fragment.setHeadMessageText(head, img, label);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stops when BaseActivity is restarting from a saved state and has already finished this
        // screen.
        if (isFinishing()) return;

        // Length 4 applies when the launching intent gives none.
        int maxMask = 4;
        if (getIntent().hasExtra("valvaren.extra.pincode.length")) {
            maxMask = getIntent().getIntExtra("valvaren.extra.pincode.length", maxMask);
            LOG.trace("Passcode max length={}", maxMask);
        }

        boolean isVariable = false;
        if (getIntent().hasExtra("valvaren.extra.pincode.length.isVariable")) {
            isVariable = getIntent().getBooleanExtra("valvaren.extra.pincode.length.isVariable", isVariable);
            LOG.trace("Passcode variable length={}", isVariable);
        }

        fragment = new PasscodeFragment();
        fragment.validateListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The digit list takes precedence; pinText is written only when passcodeDigits is
                // null.
                if (fragment.passcodeDigits != null) {
                    pinList = fragment.passcodeDigits;
                } else {
                    pinText = fragment.typedCode;
                }

                // Index 0, unlike the -1 that BaseActivity's Done key and buttons pass.
                onPageSelected(0);
            }
        };
        fragment.passcodeLength = maxMask;
        // maskDigits receives the variable-length flag read above.
        fragment.maskDigits = isVariable;
        // bitmap is read at this point, so a subclass must set it before super.onCreate runs for
        // the fragment to get it.
        fragment.backgroundImage = bitmap == null ? null : bitmap;
        FragmentTransaction trn = getSupportFragmentManager().beginTransaction();
        // Places the fragment in bodyView, the same container BaseActivity's addView fills.
        trn.add(R.id.bodyView, fragment);
        trn.commit();
    }
}
