package fr.vallaro.mwallet.accounts.loan;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import app.config.LocaleManager;
import app.config.WalletManager;
import app.recipient.ApiRequest;
import app.recipient.ApiResponseParser;
import app.recipient.AppUtils;
import app.recipient.http.RequestTask;
import app.recipient.http.Response;

import fr.vallaro.ui.TitleBar;
import fr.valvaren.loan.Loan;
import fr.valvaren.loan.LoanTerm;

import org.json.JSONException;
import org.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vallaro.mwallet.app.pepele.R;

/**
 * Loans screen opened from Home: loads the user's loans into WalletManager and shows them, then
 * the terms of the loan the user picks, a page at a time.
 */
public class LoanManagementActivity extends FragmentActivity implements LoanNavigator {
    private static final Logger logger = LoggerFactory.getLogger(LoanManagementActivity.class);

    /**
     * Terms come five per page. The page asked for is derived from the number of terms the loan
     * already holds.
     */
    private static final int TERMS_PAGE_SIZE = 5;

    private LoanTermsListFragment termsFragment;

    /**
     * Sends an ApiRequest and hands the "data" array of a successful reply on; any failure shows
     * the server's message or the server error.
     */
    private abstract class DataListener implements RequestTask.Listener {
        /**
         * Runs only on a successful reply. A JSONException thrown here shows the generic server
         * error dialog.
         */
        abstract void onData(JSONObject reply) throws JSONException;

        @Override
        public void onResponse(Response response) {
            try {
                // A reply that is not JSON lands in the catch and shows the generic server error.
                JSONObject reply = new JSONObject(response.getContentAsString());
                // Both the HTTP outcome and the reply's result field must pass. Otherwise the
                // reply's message, or the generic server error when it has none, is shown.
                if (ApiResponseParser.isSuccess(response) && ApiResponseParser.parseResultField(reply)) {
                    onData(reply);
                    return;
                }
                showError(reply.optString("message", LocaleManager.getInstance().localize("server_error_message")));
            } catch (JSONException e) {
                logger.warn("Invalid loans reply", e);
                showError(LocaleManager.getInstance().localize("server_error_message"));
            }
        }

        @Override
        public void onProgress(long length, long progress) {
        }

        private void showError(String message) {
            AppUtils.createMessageDialog(LoanManagementActivity.this, message, null).show();
        }
    }

    private void send(String url, ApiRequest request, DataListener listener) {
        request.setUrl(url);
        new RequestTask(AppUtils.createProgressDialog(this,
                LocaleManager.getInstance().localize("operation_in_progress_message")), listener).execute(request);
    }

    @Override
    public void showLoanDetails(Loan loan) {
        logger.trace("Show terms of loan #{}", loan.getLoanId());
        // A new fragment for each loan. termsFragment is kept so that term pages loaded later
        // update the fragment on screen.
        termsFragment = new LoanTermsListFragment();
        termsFragment.updateTerms(loan);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Added to the back stack so Back returns to the loan list.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.replace(R.id.bodyView, termsFragment);
        fragmentTransaction.commit();
    }

    /**
     * Hands the loan's terms, as the loan now holds them, to the terms list, which shows the ones
     * added since its last update.
     */
    @Override
    public void loadLoanTerms(final Loan loan) {
        logger.trace("Terms of loan #{}: {}/{}", loan.getLoanId(), loan.getTerms().size(), loan.getTermsCount());
        ApiRequest request = new ApiRequest();
        request.addString("loanId", loan.getLoanId());
        // With 0 terms held this asks for page 1. With 10 held, 10 / 5 + 1 = 3.
        request.setPaging(loan.getTerms().size() / TERMS_PAGE_SIZE + 1, TERMS_PAGE_SIZE);
        send("/spad/Loan/terms.json", request, new DataListener() {
            @Override
            public void onResponse(Response response) {
                super.onResponse(response);
                // Also after a failure, so that the list asks for the page again on the next scroll.
                if (termsFragment != null) {
                    termsFragment.updateTerms(loan);
                }
            }

            @Override
            void onData(JSONObject reply) throws JSONException {
                // Appends to the loan, so the next page number grows with the terms it holds.
                loan.addTerms(LoanTerm.fromJsonArray(reply.getJSONArray("data")));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_layout);
        TitleBar.setTitleText(this, LocaleManager.getInstance().localize("loans_list_title"));
        TitleBar.showTitleIcon(this);
        // A recreated activity gets its fragments back from the fragment manager.
        if (savedInstanceState == null) {
            // The body stays empty until the loan list arrives. On a failure only the error dialog
            // is shown.
            send("/spad/Loan/list.json", new ApiRequest(), new DataListener() {
                @Override
                void onData(JSONObject reply) throws JSONException {
                    // Stored before the list fragment is added, so the loans are in place when it
                    // is created.
                    WalletManager.getInstance().setLoans(Loan.parseLoans(reply.getJSONArray("data")));
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.add(R.id.bodyView, new LoanListFragment());
                    fragmentTransaction.commit();
                }
            });
        }
    }
}
