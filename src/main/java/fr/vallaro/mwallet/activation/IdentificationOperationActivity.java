/*
 * Runs the client identification operation started by ActivationPasscode. A valid TextValueResult
 * ends activation by opening Home as a fresh task with the first-connection flag. Any other result
 * is left to the default handling of SpadOperationActivity.
 */
package fr.vallaro.mwallet.activation;

import android.content.Intent;

import fr.vallaro.mwallet.Home;
import fr.valvaren.SpadOperationActivity;
import fr.valvaren.result.Result;
import fr.valvaren.result.TextValueResult;
import fr.valvaren.operation.Operation;

public class IdentificationOperationActivity extends SpadOperationActivity {

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onResponse(Operation operation, Result response) {
        if( response instanceof TextValueResult && response.isValid() ){
            Intent intent = new Intent(getApplicationContext(), Home.class);
            // Clearing the task removes the activation screens from the back stack, so Back from
            // Home cannot return to them.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("firstConnection", true);
            startActivity(intent);
            finish();
        }
        else {
            super.onResponse(operation, response);
        }
    }
}
