/*
 * Drives the loans screen end to end. Each test boots a backend for one number before it runs and
 * stops it afterwards, then reaches the loan management screen through Home's LOANS button. The
 * tests check the screen's text, the terms list and the request the app sent. The tall screen
 * qualifier lays out every row, so findViewHolderForAdapterPosition finds a holder for each term.
 * A test that changes the backend state does so before loans() opens the screen, so the list is
 * built from the changed state.
 */
package fr.vallaro.mwallet.accounts.loan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.config.LocaleManager;
import app.config.TagConfig;

import fr.vallaro.mwallet.Home;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import vallaro.backend.Backend;
import vallaro.mwallet.app.pepele.R;
import vallaro.phone.PhoneLauncher;

/**
 * The loans screen as Home's loans button opens it, on a phone tall enough to show every row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class LoanManagementActivityTest {

    /**
     * Booted before each test and stopped after it, so no test sees another's backend.
     */
    private Backend backend;

    @Before
    public void setUp() {
        backend = PhoneLauncher.boot("+33612345678");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Home is followed from the launch intent, its LOANS label is tapped from the window's root
     * view, and follow then waits for the loan screen that Home starts.
     */
    private Activity loans() throws Exception {
        Activity home = PhoneLauncher.follow(PhoneLauncher.launch(), Home.class);
        PhoneLauncher.tap(home.getWindow().getDecorView(), "LOANS");
        return PhoneLauncher.follow(home, LoanManagementActivity.class);
    }

    @Test
    public void listShowsEachSection() throws Exception {
        String screen = PhoneLauncher.describe(loans());

        // Each section title is localized through the same LocaleManager the app uses, so the
        // check holds in whichever language is set.
        for (String section : new String[] {"late_terms", "overdue_terms", "pending_loan", "next_terms", "ongoing_loan"}) {
            assertTrue(section + " in " + screen,
                    screen.contains(LocaleManager.getInstance().localize("loans_list_section_title_" + section)));
        }
        assertTrue(screen, screen.contains("LN-2026-002"));
        assertTrue(screen, screen.contains("LN-2025-014"));
    }

    @Test
    public void termsOfALoanPageInEachRowShowingTheTermAtItsPosition() throws Exception {
        Activity loans = loans();

        // Tapping the loan's reference opens its terms, and the wait gives the page time to load.
        PhoneLauncher.tap(loans.getWindow().getDecorView(), "LN-2026-001");
        PhoneLauncher.waitForNextScreen(1000);

        RecyclerView terms = loans.findViewById(R.id.loan_terms_list);
        // The terms list holds 8 rows, and the body of the last terms request must carry "pa":2.
        assertEquals(8, terms.getAdapter().getItemCount());
        assertTrue(backend.lastBody("/spad/Loan/terms.json"), backend.lastBody("/spad/Loan/terms.json").contains("\"pa\":2"));
        // each row shows the due date of the loan's term at its position, first due first
        JSONArray loanTerms = backend.state().getJSONArray("users").getJSONObject(0).getJSONArray("loans").getJSONObject(0).getJSONArray("terms");
        // Short date style with no time part ("S-"), in the app's configured locale.
        DateTimeFormatter format = DateTimeFormat.forStyle("S-").withLocale(TagConfig.getInstance().getLocale());
        for (int i = 0; i < loanTerms.length(); i++) {
            TextView date = terms.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.loan_next_term_date);
            // dueInDays is turned into milliseconds at 86400000 per day, so a term due in 3 days
            // is expected at now plus 259200000 ms. The long literal keeps the product from
            // overflowing an int beyond about 24 days.
            assertEquals("row " + i, format.print(System.currentTimeMillis() + loanTerms.getJSONObject(i).getInt("dueInDays") * 86400000L),
                    date.getText().toString());
        }
    }

    @Test
    public void userWithoutLoansIsTold() throws Exception {
        // Emptying the first user's loans before the screen opens leaves the app nothing to list.
        backend.state().getJSONArray("users").getJSONObject(0).put("loans", new JSONArray());

        String screen = PhoneLauncher.describe(loans());

        assertTrue(screen, screen.contains(LocaleManager.getInstance().localize("no_loans_found_message")));
    }
}
