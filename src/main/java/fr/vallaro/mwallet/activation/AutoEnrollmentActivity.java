/*
 * The activity is its own RequestTask listener, so every reply reaches onResponse, and pendingUrl,
 * set by send just before each request, decides whether the reply is read as the form, the submit
 * answer or the confirmation. The steps run as a chain. The form reply builds one adapter per
 * page, and next walks the pages and then sends the whole form. A successful submit opens the PIN
 * screen, and onActivityResult chains the PIN screen to the code screen and then to CONFIRM_URL.
 * pincode and otpLength carry values from one step to the next, and a successful confirmation
 * opens Home.
 */
package fr.vallaro.mwallet.activation;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config.LocaleManager;
import app.config.TagConfig;
import app.payment.input.InputManager;
import app.recipient.ApiRequest;
import app.recipient.AppUtils;
import app.recipient.http.RequestTask;
import app.recipient.http.Response;

import fr.vallaro.mwallet.BaseActivity;
import fr.vallaro.mwallet.Home;
import fr.vallaro.ui.input.InputCollectionAdapter;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vallaro.mwallet.app.pepele.R;

/**
 * Self enrollment, opened after the locale download when the number lookup succeeded only as a
 * self enrollment. The platform describes the form (an input collection, one page per
 * sub-collection); once the filled form is accepted, the PIN is chosen (twice) and the OTP sent
 * to the phone is entered, and the enrollment key the platform gave becomes the private key.
 * Going back returns to the number input as a plain activation.
 */
public class AutoEnrollmentActivity extends BaseActivity implements RequestTask.Listener {

    private static final Logger LOG = LoggerFactory.getLogger(AutoEnrollmentActivity.class);

    /**
     * These paths are also the case labels of the switch in onResponse, which is why they must
     * stay compile-time constants.
     */
    private static final String FORM_URL = "/spad/SelfEnrollment/form.json";
    private static final String SUBMIT_URL = "/spad/SelfEnrollment/submit.json";
    private static final String CONFIRM_URL = "/spad/SelfEnrollment/confirm.json";

    /**
     * Request codes read back in onActivityResult; they must differ from each other and from
     * CAMERA_REQUEST.
     */
    private static final int PINCODE_REQUEST = 1;
    private static final int OTP_REQUEST = 2;
    // FileInputHolder starts the camera capture with this code
    private static final int CAMERA_REQUEST = 169;

    private RecyclerView formView;
    /**
     * One adapter per page, in the order createAdapters returns them; it stays null until a
     * successful form reply.
     */
    private List<InputCollectionAdapter> adapters;
    /**
     * Index into adapters of the page on screen; showPage is the only method that changes it.
     */
    private int page = 0;
    /**
     * The PIN from ActivationPasscode, kept until the code is entered and then sent with it to
     * CONFIRM_URL.
     */
    private String pincode;
    /**
     * Passed to ActivationCode; the submit reply's otpLength replaces it when that reply has one.
     */
    private int otpLength = 5;
    // The path of the request under way: its reply is read accordingly
    private String pendingUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showToast(LocaleManager.getInstance().localize("screen_title_self_enrollment_confirm"));

        formView = new RecyclerView(this);
        formView.setId(R.id.se_items_recyclerview);
        formView.setLayoutManager(new LinearLayoutManager(this));
        formView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        addView(formView);

        LOG.debug("Self enrollment for {}", TagConfig.getInstance().getPhoneNumber());
        // The form request has no parameters of its own, only the phone number and session that
        // send adds.
        send(FORM_URL, new ApiRequest());
    }

    private void send(String url, ApiRequest request) {
        request.setUrl(url);
        // Every request carries these two values; the session is emptied only after a successful
        // confirmation.
        request.addParam("phonenumber", TagConfig.getInstance().getPhoneNumber());
        request.addParam("session", TagConfig.getInstance().getTagSession());
        // onResponse routes the reply by this value, so only one request may be under way at a
        // time.
        pendingUrl = url;
        showProgress();
        // RequestTask gets no progress dialog; showProgress here and hideProgress in onResponse
        // take its place.
        new RequestTask(null, this).execute(request);
    }

    private void showPage(int index) {
        page = index;
        InputCollectionAdapter adapter = adapters.get(page);
        showToast(adapter.getTitle());
        // The first page gets no Previous listener. The lambda reads page when it is tapped, so it
        // always moves back from the page then shown.
        adapter.setPreviousListener(page > 0 ? v -> showPage(page - 1) : null);
        adapter.setNextListener(v -> next());
        formView.setAdapter(adapter);
    }

    /**
     * The page's required inputs must be filled; the last page sends the whole form.
     */
    private void next() {
        InputCollectionAdapter adapter = adapters.get(page);
        try {
            // Called here only for its checks: the built JSON is dropped, and an InputException is
            // shown on the page's inputs.
            InputManager.getInstance().buildJson(adapter.getCollectionId());
            // Clears the errors left on the page by an earlier attempt.
            adapter.showValidationErrors(null);
        } catch (InputManager.InputException e) {
            adapter.showValidationErrors(e);
            return;
        } catch (JSONException e) {
            LOG.error("Failed to read the inputs: ", e);
            // A JSON failure leaves the page as it is, and the error is only logged.
            return;
        }

        // With 3 pages, Next on page 0 or 1 moves forward; on page 2, 2 + 1 is not below 3, so the
        // form is sent.
        if (page + 1 < adapters.size()) {
            showPage(page + 1);
            return;
        }
        JSONObject values = new JSONObject();
        try {
            for (InputCollectionAdapter collection : adapters) {
                String id = collection.getCollectionId();
                // Each collection is built again, and only the value under its own id is kept. For
                // collections "a" and "b", values becomes {"a": ..., "b": ...}.
                values.put(id, InputManager.getInstance().buildJson(id).get(id));
            }
        } catch (Exception e) {
            LOG.error("Failed to build the enrollment document: ", e);
            return;
        }
        send(SUBMIT_URL, new ApiRequest().setData(values));
    }

    private void askOtp() {
        Intent intent = new Intent(getApplicationContext(), ActivationCode.class);
        intent.putExtra("valvaren.extra.otp.length", otpLength);
        startActivityForResult(intent, OTP_REQUEST);
    }

    private void showDialog(String key) {
        AppUtils.createLoggedMessageDialog(this, LocaleManager.getInstance().localize(key), null, "self_enrollment").show();
    }

    @Override
    public void onResponse(Response response) {
        hideProgress();
        JSONObject json = null;
        try {
            json = new JSONObject(response.getContentAsString());
        } catch (Exception e) {
            LOG.warn("Unreadable self enrollment reply: ", e);
        }
        // Whatever the step, an unreadable reply ends at the same "unavailable" dialog.
        if (json == null) {
            showDialog("dialog_message_self_enrollment_unavailable");
            return;
        }
        // Only the exact string "OK" counts as success. data may be null; only the submit failure
        // branch checks for that.
        boolean ok = "OK".equals(json.optString("result"));
        JSONObject data = json.optJSONObject("data");

        switch (pendingUrl) {
            case FORM_URL:
                if (ok) {
                    adapters = InputCollectionAdapter.createAdapters(this, data);
                    showPage(0);
                } else {
                    showDialog("dialog_message_self_enrollment_unavailable");
                }
                break;
            case SUBMIT_URL:
                if (ok) {
                    // Kept apart from the device key; setPrivateKey takes it over only after
                    // CONFIRM_URL succeeds.
                    TagConfig.getInstance().setSelfEnrollPrivateKey(data.optString("privatekey"));
                    // When the reply has no otpLength, the current length (5 by default) is kept.
                    otpLength = data.optInt("otpLength", otpLength);
                    // The PIN screen's result continues in onActivityResult, which then asks for
                    // the code.
                    startActivityForResult(new Intent(getApplicationContext(), ActivationPasscode.class), PINCODE_REQUEST);
                } else {
                    for (InputCollectionAdapter adapter : adapters) {
                        // Every page gets the same errors object, or null when the reply has none.
                        adapter.showErrors(data == null ? null : data.optJSONObject("errors"));
                    }
                    showDialog("dialog_message_self_enrollment_invalid_content");
                }
                break;
            case CONFIRM_URL:
                if (ok) {
                    // The enrollment key is now the key of this device
                    TagConfig.getInstance().setPrivateKey(TagConfig.getInstance().getSelfEnrollPrivateKey());
                    TagConfig.getInstance().promoteActivationUrl();
                    // Empties the session that send has added to every enrollment request.
                    TagConfig.getInstance().setTagSession("");

                    Intent intent = new Intent(getApplicationContext(), Home.class);
                    // NEW_TASK with CLEAR_TASK removes this activity and everything below it, so
                    // Back from Home cannot return to enrollment.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("firstConnection", true);
                    startActivity(intent);
                    finish();
                } else {
                    // The code is asked again
                    AppUtils.createLoggedMessageDialog(this, LocaleManager.getInstance().localize(json.optString("message", "errorserver")),
                            (dialog, which) -> askOtp(), "self_enrollment").show();
                }
                break;
        }
    }

    @Override
    public void onProgress(long expected, long transferred) {
        LOG.trace("Transfer: {}/{}", transferred, expected);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled PIN, code or camera screen does nothing more; the user stays where they
        // were.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == CAMERA_REQUEST) {
            // The file goes to the page on screen, which finds its input by the input_id extra.
            adapters.get(page).onFileSelected(data.getStringExtra("input_id"),
                    data.getStringExtra(MediaStore.Images.Media.DISPLAY_NAME),
                    (Uri) data.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        } else if (requestCode == PINCODE_REQUEST) {
            pincode = data.getStringExtra("valvaren.extra.input.pincode");
            askOtp();
        } else if (requestCode == OTP_REQUEST) {
            ApiRequest request = new ApiRequest();
            // The PIN from the first screen and the code just entered are sent together.
            request.addParam("pincode", pincode);
            request.addParam("activationcode", data.getStringExtra("valvaren.extra.input.otp"));
            send(CONFIRM_URL, request);
        }
    }

    @Override
    public void onBackPressed() {
        // The fallback flag is cleared before ActivationActivity starts, and finish removes this
        // screen so Back cannot reach it.
        TagConfig.getInstance().setFallbackToSelfEnroll(false);
        Intent intent = new Intent(getApplicationContext(), ActivationActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onPageSelected(int position) {
    }
}
