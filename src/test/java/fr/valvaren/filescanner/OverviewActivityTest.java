/*
 * Runs the document scanner's start screen end to end under Robolectric: it starts the screen with
 * template JSON, drives each child screen the app launches, and hands each child's result back by
 * hand, as the system would. The helpers build on one another: start() opens the scanner and keeps
 * its controller, next() opens whatever screen the app starts, capturePage() and shoot() drive the
 * camera screen, and giveBack() returns a finished screen's result. The camera is a shadow whose
 * picture and preview frames each test sets before or during a capture. Tests end by reading the
 * scanner's result code and the JSON document extras it returns.
 */
package fr.valvaren.filescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.pdf417.PDF417Writer;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import vallaro.backend.Backend;
import vallaro.mwallet.app.pepele.R;
import vallaro.phone.PhoneLauncher;

/**
 * The document scanner as a host app starts it: templates in, documents' JSON out. The camera is
 * the phone's (PictureCamera): the test sets the picture it takes and the preview frames it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PictureCamera.class)
public class OverviewActivityTest {
    /**
     * Two templates: an identity card that must have exactly two pages (indices 0 and 1), and a
     * selfie with no page list. The labels are the texts the tests tap on.
     */
    private static final String TEMPLATES = "[{\"label\":\"Identity card\",\"size\":{\"width\":85.6,\"height\":54},"
            + "\"minPagesCount\":2,\"maxPagesCount\":2,\"pages\":[{\"label\":\"Front\",\"index\":0},{\"label\":\"Back\",\"index\":1}]},"
            + "{\"label\":\"Selfie\",\"selfie\":true,\"size\":{\"width\":3,\"height\":4}}]";

    /**
     * Booted in setUp and stopped in tearDown, so each test gets its own.
     */
    private Backend backend;

    /** The scanner's screen, closed after each test as the system ends it. */
    private static ActivityController<OverviewActivity> scanner;

    @Before
    public void setUp() {
        // The registered camera 0 is back-facing with a sensor orientation of 90, and every
        // picture the shadow takes is an 800x600 light grey JPEG.
        backend = PhoneLauncher.boot("");
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        PictureCamera.picture = jpeg(Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888), Color.LTGRAY);
    }

    @After
    public void tearDown() {
        // Each test calls start() first, so the controller belongs to this test's scanner, and it
        // has been resumed by setup().
        scanner.pause().stop().destroy();
        backend.stop();
    }

    private static byte[] jpeg(Bitmap bitmap, int color) {
        // eraseColor fills every pixel, so the JPEG (quality 90) is one flat colour.
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static Activity start(String templates, int maxDocs) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OverviewActivity.class)
                .putExtra("intent.extra.filescanning.DOC_TEMPLATES", templates);
        // With 0 the MAX_DOC_COUNT extra is left out entirely, not sent as zero.
        if (maxDocs > 0) {
            intent.putExtra("intent.extra.filescanning.MAX_DOC_COUNT", maxDocs);
        }
        // setup() takes the screen through create, start and resume; the controller is kept in the
        // static field so giveBack() and tearDown() can drive its lifecycle.
        scanner = Robolectric.buildActivity(OverviewActivity.class, intent).setup();
        return scanner.get();
    }

    /** Runs the app until it starts the next screen, opens it. */
    private static Activity next(Class<? extends Activity> expected) throws Exception {
        Intent intent = PhoneLauncher.waitForNextScreen(3000);
        // Fails with the expected class's name if the app starts no screen within 3 s; the opened
        // screen must then be exactly that class, not a subclass.
        assertNotNull("no " + expected.getSimpleName(), intent);
        Activity screen = PhoneLauncher.open(intent);
        assertEquals(expected, screen.getClass());
        return screen;
    }

    /** Hands a finished screen's result back to the screen that started it, as the system does. */
    private static void giveBack(Activity child, Activity parent) throws Exception {
        // The returned intent is ignored here; the wait only lets pending work run so the child
        // can finish.
        PhoneLauncher.waitForNextScreen(200);
        assertTrue(child.isFinishing());
        // the scanner's screen was left while the child showed, and comes back with its result
        boolean scannerScreen = parent == scanner.get();
        if (scannerScreen) {
            // Pausing first and resuming after mirrors the order the system uses when a result
            // comes back to a screen that was left.
            scanner.pause();
        }
        Shadows.shadowOf(parent).receiveResult(child.getIntent(), Shadows.shadowOf(child).getResultCode(),
                Shadows.shadowOf(child).getResultIntent());
        // A scanner that finished while handling the result is not resumed again.
        if (scannerScreen && !parent.isFinishing()) {
            scanner.resume();
        }
        PhoneLauncher.waitForNextScreen(200);
    }

    private static void answer(int button) {
        // Only the most recent dialog is answered. The cast fails if that dialog is not an
        // AppCompat AlertDialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(button).performClick();
        // Idling the main looper runs the click's handlers before the test goes on.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** The system gives the camera preview its surface, as it does once the screen shows. */
    private static void showSurface(Activity scan) {
        SurfaceView preview = scan.findViewById(R.id.camera_preview);
        ShadowSurfaceView.FakeSurfaceHolder holder = Shadows.shadowOf(preview).getFakeSurfaceHolder();
        // Every registered callback gets surfaceCreated before surfaceChanged, using the preview
        // view's own size.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.OPAQUE, preview.getWidth(), preview.getHeight());
        }
    }

    /** Takes the picture of the page shown (manual capture); the camera fails to focus. */
    private static void shoot(Activity scan) throws Exception {
        PhoneLauncher.waitForNextScreen(300);
        showSurface(scan);
        View button = scan.findViewById(R.id.capture_acquire);
        // The capture button must already be showing; the test fails here rather than clicking a
        // hidden view.
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        // The pending autofocus callback is called with success false.
        PictureCamera.current.invokeAutoFocusCallback(false, null);
        PhoneLauncher.waitForNextScreen(300);
    }

    /** Captures one page from the document's list of pages, its first picture rejected at validation. */
    private static void capturePage(Activity document, int row, boolean rejectFirst) throws Exception {
        ListView pages = document.findViewById(R.id.document_pages_list);
        // getChildAt counts visible rows, so row matches the page index only while the list is
        // scrolled to its top.
        pages.getChildAt(row).findViewById(R.id.page_action_button).performClick();
        Activity scan = next(PageScanActivity.class);
        shoot(scan);
        if (rejectFirst) {
            // "all corners visible?" no: back to the camera
            scan.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
            PhoneLauncher.waitForNextScreen(300);
            shoot(scan);
        }
        // Two presses of the same button answer the two validation questions in turn; the wait
        // between them lets the second step show.
        scan.findViewById(R.id.validation_fabutton).performClick();   // corners visible
        PhoneLauncher.waitForNextScreen(300);
        scan.findViewById(R.id.validation_fabutton).performClick();   // texts clear
        giveBack(scan, document);
    }

    @Test
    public void sessionReturnsTheCapturedDocuments() throws Exception {
        Activity overview = start(TEMPLATES, 0);
        PhoneLauncher.tap(overview.getWindow().getDecorView(), "Identity card");
        Activity document = next(DocumentOverviewActivity.class);

        capturePage(document, 0, true);
        capturePage(document, 1, false);
        // The validation menu item asks for confirmation, answered yes.
        document.onOptionsItemSelected(new RoboMenuItem(R.id.document_validate_button));
        answer(DialogInterface.BUTTON_POSITIVE);
        giveBack(document, overview);
        // the phone is turned: the scanner's screen is made again, and keeps the card
        overview = scanner.recreate().get();

        // then a selfie: no face is found live, so the capture button shows after 7 s
        overview.findViewById(R.id.capture_new_document_button).performClick();
        PhoneLauncher.waitForNextScreen(300);
        PhoneLauncher.tap(overview.getWindow().getDecorView(), "Selfie");
        // Picking the selfie opens its document screen, which then starts the page capture by
        // itself, so two screens are opened here.
        document = next(DocumentOverviewActivity.class);
        Activity scan = next(PageScanActivity.class);
        PhoneLauncher.waitForNextScreen(300);
        showSurface(scan);
        // A frame of all-zero bytes, with the NV21 size of a 640x480 preview (460800 bytes).
        PictureCamera.current.invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        // 7.5 s leaves half a second beyond the 7 s delay before the capture button has to be
        // visible.
        PhoneLauncher.waitForNextScreen(7500);
        shoot(scan);
        scan.findViewById(R.id.validation_fabutton).performClick();
        PhoneLauncher.waitForNextScreen(300);
        scan.findViewById(R.id.validation_fabutton).performClick();
        PhoneLauncher.waitForNextScreen(500);
        giveBack(scan, document);
        giveBack(document, overview);

        // The screen is described before validating, to check later that each returned document id
        // was listed on it.
        String screen = PhoneLauncher.describe(overview);
        overview.onOptionsItemSelected(new RoboMenuItem(R.id.validate_capture));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(overview.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(overview).getResultCode());
        Intent result = Shadows.shadowOf(overview).getResultIntent();
        // One extra per document, keyed by its id: the card and the selfie.
        assertEquals(2, result.getExtras().size());
        int pages = 0;
        for (String id : result.getExtras().keySet()) {
            assertTrue("listed: " + screen, screen.contains(id));
            JSONObject doc = new JSONObject(result.getStringExtra(id));
            assertEquals(id, doc.getString("documentId"));
            JSONObject captured = doc.getJSONObject("pages");
            // Pages are counted across both documents; each must name a non-empty file on disk.
            for (java.util.Iterator<String> it = captured.keys(); it.hasNext(); pages++) {
                File file = new File(captured.getJSONObject(it.next()).getString("localFile"));
                assertTrue(file + " on disk", file.length() > 0);
            }
        }
        assertEquals("ID card front and back, selfie", 3, pages);
    }

    @Test
    public void cancellingReturnsNothing() throws Exception {
        Activity overview = start(TEMPLATES, 0);
        PhoneLauncher.tap(overview.getWindow().getDecorView(), "Identity card");
        Activity document = next(DocumentOverviewActivity.class);

        // the user leaves the document and confirms its loss: the session goes on without it
        document.onBackPressed();
        answer(DialogInterface.BUTTON_POSITIVE);
        giveBack(document, overview);
        // Only the document was dropped; the scanner itself is still running.
        assertTrue(!overview.isFinishing());

        overview.onBackPressed();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(overview.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(overview).getResultCode());
        // A cancelled session returns no intent at all, not an empty one.
        assertEquals(null, Shadows.shadowOf(overview).getResultIntent());
    }

    @Test
    public void invalidTemplatesShowTheErrorAndCancel() throws Exception {
        // a template without its label
        Activity overview = start("[{\"size\":{\"width\":85.6,\"height\":54},\"pages\":[{\"label\":\"Front\",\"index\":0}]}]", 0);
        // The error dialog shows as soon as the scanner starts, without any tap.
        String screen = PhoneLauncher.describe(overview);
        assertTrue(screen, screen.contains("The documents to scan are not valid."));

        // The dialog's only answer is its neutral button, which ends the session as cancelled.
        answer(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(overview.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(overview).getResultCode());
    }

    @Test
    public void barcodeOfAPageIsRead() throws Exception {
        String licence = "ANSI 636014040002DL00410278ZC03190008DLDAQD1234562";
        // A single template with a single page, and a maximum of one document.
        Activity overview = start("[{\"label\":\"Driving licence\",\"size\":{\"width\":85.6,\"height\":54},\"maxPagesCount\":1,"
                + "\"pages\":[{\"label\":\"Back\",\"index\":0,\"scan\":\"pdf417\"}]}]", 1);
        // one template, one page: its capture starts at once
        Activity document = next(DocumentOverviewActivity.class);
        Activity scan = next(PageScanActivity.class);

        // the camera shows the back of the licence: a PDF417 barcode on a 640x480 NV21 preview frame
        PhoneLauncher.waitForNextScreen(300);
        showSurface(scan);
        // The code is requested at 560x200. Placed at (40,140), at that size it covers columns 40
        // to 599 and rows 140 to 339, inside the 640x480 frame.
        BitMatrix code = new PDF417Writer().encode(licence, BarcodeFormat.PDF_417, 560, 200);
        byte[] frame = new byte[640 * 480 * 3 / 2];
        // 128 fills the chroma half with neutral values; the loop below writes only the first
        // 640*480 bytes, the luma plane.
        java.util.Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                boolean black = x >= 40 && x < 40 + code.getWidth() && y >= 140 && y < 140 + code.getHeight()
                        && code.get(x - 40, y - 140);
                // Row-major luma: pixel (x, y) is at y*640+x, black for a set module and white
                // elsewhere.
                frame[y * 640 + x] = (byte) (black ? 0 : 255);
            }
        }
        PictureCamera.current.invokePreviewCallback(frame);
        PhoneLauncher.waitForNextScreen(500);
        shoot(scan);
        scan.findViewById(R.id.validation_fabutton).performClick();
        PhoneLauncher.waitForNextScreen(300);
        scan.findViewById(R.id.validation_fabutton).performClick();
        giveBack(scan, document);
        giveBack(document, overview);

        // The scanner finishes with RESULT_OK without the validate menu, once its only allowed
        // document comes back.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(overview).getResultCode());
        Intent result = Shadows.shadowOf(overview).getResultIntent();
        // The result has a single extra; its page at index 0 is stored under the key "0".
        JSONObject page = new JSONObject(result.getStringExtra(result.getExtras().keySet().iterator().next()))
                .getJSONObject("pages").getJSONObject("0");
        assertEquals(licence, page.getJSONObject("metadata").getJSONObject("scan").getString("content"));
    }
}
