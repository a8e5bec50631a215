/*
 * Gates the search screen behind a one-time storage permission request. onCreate reads a stored
 * flag and the current permission state: if the flag is unset and the permission is missing, it
 * shows an explanation with continue and cancel buttons; otherwise it opens the search screen at
 * once. Continue requests the permission, and the result callback records the flag and opens
 * search whatever the answer.
 */
package fr.vallaro.mwallet.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import app.location.PermissionHelper;
import app.config.LocaleManager;
import fr.vallaro.ui.TitleBar;

import vallaro.mwallet.app.pepele.R;

public class SearchPermissionsHandlingActivity extends AppCompatActivity {
    private void startSearchActivity () {
        startActivity(new Intent(this, SearchActivity.class));
        // finish() drops this screen, so pressing back from the search screen does not return
        // here.
        finish();
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.search_permissions_layout);
        TitleBar.showTitleIcon(this);

        // The flag is only set in onRequestPermissionsResult, so it stays false until the user has
        // answered a request.
        boolean needAsk = !getSharedPreferences("MyPrefsFile", MODE_PRIVATE).getBoolean(
                "search_permission_storage", false
        );
        if (needAsk && !PermissionHelper.hasStoragePermission(this)) {
            TextView v = findViewById(R.id.search_permissions_explain);
            v.setText(LocaleManager.getInstance().localize("search_permissions_explanation"));

            Button b = findViewById(R.id.search_permissions_continue_button);
            b.setText(LocaleManager.getInstance().localize("button_continue"));
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PermissionHelper.requestStoragePermission(
                            SearchPermissionsHandlingActivity.this
                    );
                }
            });

            Button cb = findViewById(R.id.search_permissions_cancel_button);
            cb.setText(LocaleManager.getInstance().localize("button_cancel"));
            cb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling leaves without setting the flag, so the explanation appears again
                    // on the next visit.
                    finish();
                }
            });
        } else {
            startSearchActivity();
        }
    }

    /**
     * Neither the request code nor the grant results are checked, so a denial also continues to
     * search, and the explanation is not shown again.
     */
    @Override
    public void onRequestPermissionsResult (
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults
    ) {
        // Do not ask again, whatever the answer
        getSharedPreferences("MyPrefsFile", MODE_PRIVATE).edit().putBoolean(
                "search_permission_storage", true
        ).apply();
        startSearchActivity();
    }
}
