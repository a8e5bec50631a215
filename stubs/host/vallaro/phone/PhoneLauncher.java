// The start command's phone: it starts the back-end stand-in on 127.0.0.1, points the app's
// "valvaren_url" preference at it, boots the app in Robolectric from its manifest and launches
// MainSplashScreen as a phone's launcher would. The screens the app starts follow until one waits for
// the user; each screen's activity and visible text are printed and a PNG of it is written to target/.
// Run it with the README's start command; -Dphone=<number> starts an activated phone of that user,
// -DbackendStopped=true a phone whose platform doesn't answer.
package vallaro.phone;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.config.TagConfig;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import fr.vallaro.mwallet.MainSplashScreen;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import vallaro.backend.Backend;
import vallaro.mwallet.app.pepele.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class PhoneLauncher {

    /** How long a screen may stay without starting another before it counts as waiting for the user. */
    private static final long QUIET_MILLIS = 8000;

    private static int screens = 0;

    @Test
    public void start() throws Exception {
        Backend backend = boot(System.getProperty("phone", ""));
        if (Boolean.getBoolean("backendStopped")) {
            backend.stop();
        }
        try {
            Activity screen = launch();
            while (screen != null) {
                Intent next = waitForNextScreen(QUIET_MILLIS);
                show(screen);
                screen = next == null ? null : open(next);
            }
        } finally {
            backend.stop();
        }
    }

    /**
     * Starts the back-end stand-in and gets the phone ready as its system would: the providers the
     * manifest declares are started, and the app's "valvaren_url" preference points at the stand-in.
     * With a phone number, the phone holds what the app itself stores during an activation.
     */
    public static Backend boot(String phone) {
        Backend backend = Backend.start();
        // a new process: Firebase starts anew from the provider
        FirebaseApp.clearInstancesForTest();
        Robolectric.setupContentProvider(FirebaseInitProvider.class,
                "vallaro.mwallet.app.pepele.firebaseinitprovider");
        TagConfig config = TagConfig.getInstance();
        config.init(RuntimeEnvironment.getApplication());
        config.setHostUrl(backend.url());
        if (!phone.isEmpty()) {
            // the server's protocol and version (as the stand-in's init reply gives them), the
            // number and the private key
            config.setSpadPaVersion(1);
            config.setSpadPiVersion(1);
            config.setPlatformVersion("5.1");
            config.setPlatformRevision("6000");
            config.setPhoneNumber(phone);
            config.setPrivateKey(backend.activate(phone, config.getPublicKey()));
        }
        return backend;
    }

    /** Gives the phone a fingerprint sensor with one enrolled finger; returns it, to touch it. */
    public static ShadowFingerprintManager fingerprintSensor() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager sensor = Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        return sensor;
    }

    /** Launches the app as the phone's launcher does. */
    public static Activity launch() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(MainSplashScreen.class, launch).setup().get();
    }

    /** Creates and shows the activity an intent that the app started names, as the system does. */
    public static Activity open(Intent intent) throws ClassNotFoundException {
        return control(intent).get();
    }

    /** As open, keeping the activity's controller, to take it through the system's later steps (leave, come back). */
    public static ActivityController<? extends Activity> control(Intent intent) throws ClassNotFoundException {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup();
    }

    /**
     * Lets the app run, its clock in step with the real one, until it starts another activity or
     * none has been started for the given time.
     *
     * @return the intent of the started activity, or null
     */
    public static Intent waitForNextScreen(long quietMillis) throws InterruptedException {
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < quietMillis) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /**
     * Follows the screens the app starts until one of the given class shows, then lets it run
     * until it waits for the user.
     */
    public static Activity follow(Activity screen, Class<? extends Activity> until) throws Exception {
        while (!until.isInstance(screen)) {
            Intent next = waitForNextScreen(QUIET_MILLIS);
            if (next == null) {
                throw new AssertionError(describe(screen) + " waits for the user; no " + until.getSimpleName());
            }
            screen = open(next);
        }
        Intent next = waitForNextScreen(1000);
        if (next != null) {
            throw new AssertionError(describe(screen) + " went on to " + next.getComponent().getClassName());
        }
        return screen;
    }

    /** The activity and the text it shows, with the text of a dialog it shows. */
    public static String describe(Activity activity) {
        StringBuilder text = new StringBuilder(activity.getClass().getName()).append(':');
        collectText(activity.getWindow().getDecorView(), text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            text.append(" | dialog:");
            collectText(dialog.getWindow().getDecorView(), text);
        }
        return text.toString();
    }

    private static void show(Activity activity) throws Exception {
        screens++;
        String name = activity.getClass().getSimpleName();
        View root = activity.getWindow().getDecorView();
        System.out.println("SCREEN " + screens + " " + describe(activity));

        File png = new File("target/screens/" + screens + "-" + name + ".png");
        png.getParentFile().mkdirs();
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    /** Taps the view that shows the given text (or its clickable parent), as a finger does. */
    public static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("nothing shows " + text);
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /**
     * Types a PIN as the user reads it: on the platform's keypad image, the cells that show its
     * digits (the cell in column a, row b is button_ab); else on the app's own keypad, whose keys
     * type on touch.
     */
    public static void typePin(Activity screen, Backend backend, String pin) throws InterruptedException {
        if (screen.findViewById(R.id.passcode_input_with_image).isShown()) {
            for (int cell : backend.keypadCells(pin)) {
                screen.findViewById(screen.getResources().getIdentifier("button_" + cell % 4 + cell / 4, "id",
                        screen.getPackageName())).performClick();
            }
        } else {
            for (char digit : pin.toCharArray()) {
                View key = find(screen.findViewById(R.id.passcode_input), String.valueOf(digit));
                key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
                key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            }
        }
        // the request the PIN sends gets its answer; a screen it starts stays for the caller
        for (int i = 0; i < 20; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** The first view of the given class, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return (T) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The shown view that shows the given text, or null. */
    public static View find(View view, String text) {
        if (view.isShown() && view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void collectText(View view, StringBuilder text) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(" [").append(((TextView) view).getText().toString().replace('\n', ' ')).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
