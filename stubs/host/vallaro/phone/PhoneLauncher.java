// The start command's phone: it starts the back-end stand-in on 127.0.0.1, points the app's
// "valvaren_url" preference at it, boots the app in Robolectric from its manifest and launches
// MainSplashScreen as a phone's launcher would. The screens the app starts follow until one waits for
// the user; each screen's activity and visible text are printed and a PNG of it is written to target/.
// Run it with the README's start command; -Dphone=<number> starts an activated phone of that user.
package vallaro.phone;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.config.TagConfig;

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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import vallaro.backend.Backend;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class PhoneLauncher {

    /** How long a screen may stay without starting another before it counts as waiting for the user. */
    private static final long QUIET_MILLIS = 8000;

    private int screens = 0;

    @Test
    public void start() throws Exception {
        Backend backend = Backend.start();
        try {
            // the system starts the providers the manifest declares when the app's process starts
            Robolectric.setupContentProvider(FirebaseInitProvider.class,
                    "vallaro.mwallet.app.pepele.firebaseinitprovider");
            TagConfig config = TagConfig.getInstance();
            config.init(RuntimeEnvironment.getApplication());
            config.setHostUrl(backend.url());
            String phone = System.getProperty("phone", "");
            if (!phone.isEmpty()) {
                // what the app itself stores during an activation: the server's protocol and
                // version (as the stand-in's init reply gives them), the number, the private key
                config.setSpadPaVersion(1);
                config.setSpadPiVersion(1);
                config.setPlatformVersion("5.1");
                config.setPlatformRevision("6000");
                config.setPhoneNumber(phone);
                config.setPrivateKey(backend.activate(phone, config.getPublicKey()));
            }

            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            Activity screen = Robolectric.buildActivity(MainSplashScreen.class, launch).setup().get();
            while (screen != null) {
                Intent next = waitForNextScreen();
                show(screen);
                screen = next == null ? null : Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup().get();
            }
        } finally {
            backend.stop();
        }
    }

    private Intent waitForNextScreen() throws InterruptedException {
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < QUIET_MILLIS) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    private void show(Activity activity) throws Exception {
        screens++;
        String name = activity.getClass().getSimpleName();
        StringBuilder text = new StringBuilder();
        View root = activity.getWindow().getDecorView();
        collectText(root, text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            text.append(" | dialog:");
            collectText(dialog.getWindow().getDecorView(), text);
        }
        System.out.println("SCREEN " + screens + " " + activity.getClass().getName() + ":" + text);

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

    private static void collectText(View view, StringBuilder text) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
