/*
 * Walks a new phone through self enrollment. form() boots a backend that allows self enrollment
 * and clears what an earlier test left in the app's singletons. It then gives the phone a camera
 * app and the camera permission, and types a number the backend doesn't know, which leads to
 * AutoEnrollmentActivity. Helpers fill the form's RecyclerView rows, answer the camera capture
 * with a generated JPEG, press the app's keypad keys and type the OTP. Screens started for a
 * result are opened by hand, so nextScreen notes each one's request code and returnResult hands
 * the finished screen's result back; nextScreen must see the caller before its result is returned.
 * Native graphics mode lets the picture be decoded and scaled.
 */
package fr.vallaro.mwallet.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.config.TagConfig;
import app.payment.input.FileInput;
import app.payment.input.Input;
import app.payment.input.InputManager;

import fr.vallaro.mwallet.Home;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.InflaterInputStream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import vallaro.backend.Backend;
import vallaro.mwallet.app.pepele.R;
import vallaro.phone.PhoneLauncher;

/**
 * Self enrollment of a number the platform doesn't know, from the launcher of a new phone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AutoEnrollmentTest {

    /**
     * NUMBER is typed on the French entry, and PHONE is the international form under which the
     * backend files the new user.
     */
    private static final String NUMBER = "0611223355";
    private static final String PHONE = "+33611223355";

    private Backend backend;
    /**
     * Request codes by started intent, filled by nextScreen and read by returnResult, looked up by
     * object identity.
     */
    private final Map<Intent, Integer> requestCodes = new IdentityHashMap<>();

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * A new phone with a camera, on a platform that allows self enrollment: the number is typed
     * on the activation screen, which leads to the enrollment form.
     */
    private AutoEnrollmentActivity form() throws Exception {
        backend = PhoneLauncher.boot("");
        // The state is changed under the backend's lock, as the final check also reads it.
        synchronized (backend) {
            backend.state().put("selfEnrollment", true);
        }
        // a new phone: nothing of the previous test's phone stays in the app's memory
        TagConfig.getInstance().clearActivation(true);
        TagConfig.getInstance().setPrivateKey("");
        TagConfig.getInstance().setFallbackToSelfEnroll(false);
        InputManager.getInstance().removeCollection("identity");
        InputManager.getInstance().removeCollection("documents");
        // The camera feature, an app that resolves ACTION_IMAGE_CAPTURE and the granted CAMERA
        // permission are set together, so the capture intent has somewhere to go.
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new ActivityInfo();
        cameraApp.activityInfo.packageName = "com.android.camera2";
        cameraApp.activityInfo.name = "com.android.camera.CaptureActivity";
        shadowOf(pm).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        Activity welcome = PhoneLauncher.follow(PhoneLauncher.launch(), WelcomeCarousel.class);
        welcome.findViewById(R.id.welcome_continue_button).performClick();
        Activity activation = PhoneLauncher.follow(welcome, ActivationActivity.class);
        Spinner countries = activation.findViewById(R.id.activation_mobile_countries_spinner);
        // Each spinner item is compared with "FR". The last match is selected, and if there is
        // none the default stays.
        for (int i = 0; i < countries.getCount(); i++) {
            if ("FR".equals(countries.getItemAtPosition(i))) {
                countries.setSelection(i);
            }
        }
        // A short wait lets the selection settle before the number is typed.
        PhoneLauncher.waitForNextScreen(200);
        ((EditText) activation.findViewById(R.id.activation_mobile_phone)).setText(NUMBER);
        activation.findViewById(R.id.activation_mobile_button_validate).performClick();
        // follow waits until the app opens the enrollment form for the unknown number.
        return (AutoEnrollmentActivity) PhoneLauncher.follow(activation, AutoEnrollmentActivity.class);
    }

    /** The row of the form's input at a position. */
    private static View row(Activity form, int position) throws Exception {
        RecyclerView rows = form.findViewById(R.id.se_items_recyclerview);
        // A RecyclerView has holders only for rows that are laid out, so the list is scrolled
        // first and given time to lay out. The assertion prints the screen if the row is still
        // missing.
        rows.scrollToPosition(position);
        PhoneLauncher.waitForNextScreen(100);
        assertNotNull(PhoneLauncher.describe(form), rows.findViewHolderForAdapterPosition(position));
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void type(Activity form, int position, String text) throws Exception {
        ((EditText) row(form, position).findViewById(R.id.input_text_edittext)).setText(text);
    }

    private static void next(Activity form) throws Exception {
        RecyclerView rows = form.findViewById(R.id.se_items_recyclerview);
        // The Next button sits in the last row, so the list is scrolled to its end before the tap.
        PhoneLauncher.tap(row(form, rows.getAdapter().getItemCount() - 1), "Next");
    }

    /** The identity page: names, the date from its picker, the document type from its list. */
    private static void fillIdentity(Activity form, String lastName) throws Exception {
        type(form, 0, "Claire");
        type(form, 1, lastName);
        row(form, 2).findViewById(R.id.input_date_hint).performClick();
        PhoneLauncher.waitForNextScreen(200);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from zero, so 4 is May, and the backend later records
        // 1990-05-12.
        picker.updateDate(1990, 4, 12);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PhoneLauncher.waitForNextScreen(200);
        // Tapping the row's current label opens the document type list, and item 1 is picked,
        // which the backend records as PASSPORT.
        PhoneLauncher.tap(row(form, 3), "Identity card");
        PhoneLauncher.waitForNextScreen(200);
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        PhoneLauncher.waitForNextScreen(200);
    }

    /** The next screen the app starts, noting the request code its caller started it with. */
    private Intent nextScreen(Activity caller) throws Exception {
        Intent next = PhoneLauncher.waitForNextScreen(1000);
        // Every start-for-result the caller made is drained, so a request code is at hand for each
        // intent, whatever order the results return in.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(caller).getNextStartedActivityForResult()) != null; ) {
            requestCodes.put(started.intent, started.requestCode);
        }
        return next;
    }

    /** Hands the result of a finished screen back to the one that started it, as the system does. */
    private void returnResult(Activity caller, Intent started, Activity finished) {
        // A result is returned only from a screen that finished itself.
        assertTrue(finished.isFinishing());
        shadowOf(caller).callOnActivityResult(requestCodes.get(started), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    /**
     * "Take a picture": the phone's camera app answers the capture with a picture file it made,
     * written where the app asked.
     */
    private void takePicture(Activity form) throws Exception {
        PhoneLauncher.tap(row(form, 1), "Take a picture");
        Intent captureScreen = nextScreen(form);
        Activity capture = PhoneLauncher.open(captureScreen);
        Intent camera = PhoneLauncher.waitForNextScreen(1000);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

        // A 64 by 48 RGB image with an orange rectangle is written as a JPEG. Its bytes are then
        // registered at the EXTRA_OUTPUT uri the app passed, as a camera app would write them
        // there.
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(Color.ORANGE);
        g.fillRect(8, 8, 32, 24);
        File picture = File.createTempFile("capture", ".jpg");
        ImageIO.write(image, "jpg", picture);
        byte[] bytes = Files.readAllBytes(picture.toPath());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(output, new ByteArrayInputStream(bytes));
        // The capture screen gets RESULT_OK with no data, since the picture is at the uri, and its
        // own result then goes back to the form.
        shadowOf(capture).receiveResult(camera, Activity.RESULT_OK, null);

        returnResult(form, captureScreen, capture);
        PhoneLauncher.waitForNextScreen(500);
    }

    /** Keys of the app's own keypad, pressed as a finger does (they answer touches). */
    private static void pressKeys(Activity screen, String digits) throws Exception {
        for (char digit : digits.toCharArray()) {
            View key = PhoneLauncher.find(screen.getWindow().getDecorView(), String.valueOf(digit));
            // Down and up at the same instant, at point (1,1) inside the key, make a tap that the
            // keypad's touch handling sees.
            long now = SystemClock.uptimeMillis();
            key.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
            key.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        }
    }

    /**
     * Collects the shown EditTexts depth first, in layout order, skipping hidden ones so that the
     * indexes follow the visible fields.
     */
    private static List<EditText> fields(View view, List<EditText> into) {
        if (view instanceof EditText && view.isShown()) {
            into.add((EditText) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            fields(((ViewGroup) view).getChildAt(i), into);
        }
        return into;
    }

    @Test
    public void newNumberIsEnrolledWithItsFormPhotoPinAndOtpThenHomeOpens() throws Exception {
        AutoEnrollmentActivity form = form();
        fillIdentity(form, "Dupont");
        next(form);
        takePicture(form);
        next(form);

        // the PIN, twice
        Intent pinScreen = nextScreen(form);
        Activity pin = PhoneLauncher.open(pinScreen);
        // The PIN screen starts its confirmation for a result. Results go back innermost first:
        // the confirmation to the PIN screen, then the PIN screen to the form.
        pressKeys(pin, "2468");
        Intent confirmScreen = nextScreen(pin);
        Activity confirm = PhoneLauncher.open(confirmScreen);
        pressKeys(confirm, "2468");
        returnResult(pin, confirmScreen, confirm);
        returnResult(form, pinScreen, pin);

        // the code the platform sent to the phone
        Intent otpScreen = nextScreen(form);
        Activity otp = PhoneLauncher.open(otpScreen);
        String code = backend.lastOtp(PHONE);
        // One digit per visible field, in order.
        List<EditText> digits = fields(otp.getWindow().getDecorView(), new ArrayList<>());
        for (int i = 0; i < code.length(); i++) {
            digits.get(i).setText(code.substring(i, i + 1));
        }
        PhoneLauncher.tap(otp.getWindow().getDecorView(), "Validate");
        // The form, given the OTP result, goes on to Home.
        returnResult(form, otpScreen, otp);

        String home = PhoneLauncher.describe(PhoneLauncher.follow(form, Home.class));
        assertTrue(home, home.contains("Claire Dupont"));
        synchronized (backend) {
            JSONArray users = backend.state().getJSONArray("users");
            // The last user in the array is the one the enrollment added.
            JSONObject user = users.getJSONObject(users.length() - 1);
            assertEquals(PHONE, user.getString("phone"));
            assertEquals("2468", user.getString("pin"));
            JSONObject enrollment = user.getJSONObject("enrollment");
            assertEquals("1990-05-12", enrollment.getString("birthDate"));
            assertEquals("PASSPORT", enrollment.getString("documentType"));
            // The picture was taken as a JPEG but is stored as PNG, because the app re-encodes it.
            assertEquals("image/png", enrollment.getJSONObject("documentPhoto").getString("fileType"));
            assertTrue(enrollment.getJSONObject("documentPhoto").getInt("size") > 0);
        }
        // After enrollment the app's private key is the self-enrollment key.
        assertEquals(TagConfig.getInstance().getSelfEnrollPrivateKey(), TagConfig.getInstance().getPrivateKey());
    }

    @Test
    public void formErrorsShowOnTheirFields() throws Exception {
        AutoEnrollmentActivity form = form();
        fillIdentity(form, "");

        // a required field left empty: the page stays, with the input's error
        next(form);
        // No screen opens within 500 ms, and the describe text shows the error under the empty
        // last name.
        assertNull(PhoneLauncher.waitForNextScreen(500));
        String screen = PhoneLauncher.describe(form);
        assertTrue(screen, screen.contains("[Your identity] [First name *] [Claire] [Last name *] [This field is required.]"));
        assertNull(backend.lastBody("/spad/SelfEnrollment/submit.json"));

        // an e-mail address the platform refuses: its error on the field
        type(form, 1, "Dupont");
        // With the last name filled, Next moves on to the documents page, where row 0 takes the
        // e-mail and row 1 the picture.
        next(form);
        type(form, 0, "claire.dupont");
        takePicture(form);
        next(form);
        // The backend refuses the address, so no screen opens, and both the field's error and a
        // summary message show.
        assertNull(PhoneLauncher.waitForNextScreen(1000));
        screen = PhoneLauncher.describe(form);
        assertTrue(screen, screen.contains("[E-mail] [claire.dupont] [This e-mail address is not valid."));
        assertTrue(screen, screen.contains("Some information is missing or wrong"));
    }

    @Test
    public void cameraPictureReachesItsInput() throws Exception {
        AutoEnrollmentActivity form = form();
        fillIdentity(form, "Dupont");
        next(form);

        takePicture(form);

        // The photo input is found by its key in the "documents" collection of the InputManager
        // singleton, which the form fills.
        FileInput input = null;
        for (Input i : InputManager.getInstance().getInputList("documents")) {
            if ("documentPhoto".equals(i.getKey())) {
                input = (FileInput) i;
            }
        }
        assertNotNull(input.getFileName());
        String screen = PhoneLauncher.describe(form);
        assertTrue(screen, screen.contains("[Photo of the document *] [" + input.getFileName() + "]"));
        // The input's value is Base64 with no line wraps of deflate-compressed bytes, and
        // inflating it gives the PNG file.
        byte[] sent = new InflaterInputStream(new ByteArrayInputStream(
                android.util.Base64.decode(input.getValue(), android.util.Base64.NO_WRAP))).readAllBytes();
        // the picture, its longer side scaled to 600 pixels, sent as PNG
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(sent));
        assertEquals("image/png", input.getFileType());
        // The 64 by 48 capture has 64 as its longer side, so scaling it to 600 gives 600 by 450.
        assertEquals(600, Math.max(image.getWidth(), image.getHeight()));
    }
}
