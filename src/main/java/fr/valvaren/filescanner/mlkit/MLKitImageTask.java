/*
 * Checks a captured page image against its template with the ML Kit (Firebase Vision) detectors.
 * Document pages get text recognition and, if the template has a face, a plain face pass; selfies
 * get a single accurate face pass with eye classification. execute only starts the asynchronous
 * detectors, and their callbacks fill the public result fields. For document pages, the text and
 * face sides each report their end through onTextDetectionEnded or onFaceDetectionEnded, and
 * finalizeIfReady calls succeed or fail once both are done under lock. Callback success means a
 * detector ran, not that the page matched; isDocumentValid judges the collected results
 * afterwards, and saveContent writes the image and copies those results into a page.
 */
package fr.valvaren.filescanner.mlkit;

import android.graphics.RectF;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.face.FirebaseVisionFace;
import com.google.firebase.ml.vision.face.FirebaseVisionFaceDetector;
import com.google.firebase.ml.vision.face.FirebaseVisionFaceDetectorOptions;
import com.google.firebase.ml.vision.text.FirebaseVisionText;
import com.google.firebase.ml.vision.text.FirebaseVisionTextRecognizer;

import fr.valvaren.filescanner.document.DocumentPage;
import fr.valvaren.filescanner.document.MrzDescriptor;
import fr.valvaren.filescanner.document.MrzDetector;
import fr.valvaren.filescanner.document.PageTemplate;
import fr.valvaren.filescanner.imaging.FileUtils;
import fr.valvaren.filescanner.imaging.ImageHolder;

import java.io.File;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MLKitImageTask extends DocumentImageTask
{
    /**
     * Document frame, in the same coordinates as the detected bounding boxes; when null, every box
     * counts as both touching and inside it.
     */
    public RectF frame = null;
    /**
     * Set by classifyBounds to the unionBounds object itself, not a copy, when the union lies
     * inside the frame; insideFrameOk treats any non-null value as good framing.
     */
    public RectF insideBounds = null;
    /**
     * Set instead when the union crosses the frame; it is also the unionBounds object.
     */
    public RectF outsideBounds = null;
    public boolean hasFace = false;
    /**
     * Faces fully inside the frame; FaceCallback sorts them by descending width, and saveContent
     * reads index 0.
     */
    public List<RectF> facesInFrame = new ArrayList<RectF>();
    /**
     * Faces that cross the frame edge; faces entirely outside are only logged.
     */
    public List<RectF> facesOutside = new ArrayList<RectF>();
    public boolean leftEyeOpen = false;
    /**
     * Stays -1 until a selfie face is read, then holds the detector's raw probability even when
     * the eye counts as closed.
     */
    public float leftEyeProbability = -1;
    public boolean rightEyeOpen = false;
    public float rightEyeProbability = -1;
    /**
     * Text blocks longer than one character that lie fully inside the frame.
     */
    public List<TextBlockInfo> textBlocks = new ArrayList<TextBlockInfo>();
    /**
     * One entry per template detail that was matched; the same block can appear more than once if
     * it holds several details.
     */
    public List<TextBlockInfo> foundTexts = new ArrayList<TextBlockInfo>();
    /**
     * Filled by checkMrz from the last block the detector accepts.
     */
    public boolean mrzFound = false;
    public RectF mrzBounds = null;
    public MrzDetector mrzValidator = null;

    /**
     * Starts empty; Android's RectF.union replaces an empty rectangle with the first box, then
     * grows to cover each text block touching the frame and the first in-frame face.
     */
    private RectF unionBounds = new RectF();

    private boolean intersectsFrame(RectF bounds)
    {
        // A box only partly inside passes here but fails containsInFrame.
        return frame == null || RectF.intersects(frame, bounds);
    }

    @Override
    protected void execute()
    {
        Log.d("MLKitImageTask", "Starting task on " + page.toString() +
                " with overlay " + frame + " " +
                android.os.Process.getThreadPriority(android.os.Process.myTid()) + " " +
                Thread.currentThread().getName());
        // The selfie path runs no text pass, so textDone is set by hand; SelfieCallback calls
        // succeed or fail itself instead of going through finalizeIfReady.
        if (page.getTemplate().isSelfie())
        {
            detectFacesAccurate();
            textDone = true;
        }
        else
        {
            detectText();
            if (page.getTemplate().hasFace())
            {
                detectFaces();
            }
            else
            {
                // With no face pass, the face side is marked done and successful up front so the
                // text callback alone can finalize the task.
                faceDone = true;
                faceSuccess = true;
            }
        }
    }

    /**
     * Handles the plain face pass of document pages. Both outcomes feed onFaceDetectionEnded, and
     * true means only that the detector ran; whether a face was needed and found is judged later
     * by faceOk.
     */
    private class FaceCallback implements OnSuccessListener<List<FirebaseVisionFace>>,
            OnFailureListener
    {
        @Override
        public void onSuccess(List<FirebaseVisionFace> firebaseVisionFaces)
        {
            // An empty or null result ends the face side at once, and the task is completed
            // through finalizeIfReady.
            if (firebaseVisionFaces == null || firebaseVisionFaces.isEmpty())
            {
                Log.w("MLKitImageTask", "No face detected");
                hasFace = false;
                onFaceDetectionEnded(true);
                return;
            }
            // addFace sorts each face into facesInFrame or facesOutside, or drops it; hasFace
            // counts only faces fully inside the frame.
            for (FirebaseVisionFace face : firebaseVisionFaces)
            {
                addFace(face);
            }
            hasFace = !facesInFrame.isEmpty();
            if (hasFace)
            {
                // Sorted by descending width, so facesInFrame.get(0), used by saveContent, is the
                // widest face in the frame.
                Collections.sort(facesInFrame, new Comparator<RectF>()
                {
                    @Override
                    public int compare(RectF rectF, RectF rectF1)
                    {
                        // Arguments are reversed for descending order: widths 80 and 120 give
                        // compare(80,120) = Float.compare(120,80) = 1, so the 120-wide face comes
                        // first.
                        return Float.compare(rectF1.width(), rectF.width());
                    }
                });
                Log.w("MLKitImageTask", "Face detected, operation succeed");
            }
            else
            {
                Log.w("MLKitImageTask", "End of operation: face needed, no face detected");
            }
            onFaceDetectionEnded(true);
        }

        @Override
        public void onFailure(Exception e)
        {
            Log.e("MLKitImageTask", "Error during face detection: " + Log.getStackTraceString(e));
            // A failed pass ends the face side with false, so finalizeIfReady calls fail once the
            // text side has also ended.
            reportFailure(e);
            onFaceDetectionEnded(false);
        }
    }

    /**
     * Handles the accurate selfie pass and completes the task directly through succeed or fail,
     * without touching the done flags.
     */
    private class SelfieCallback implements OnSuccessListener<List<FirebaseVisionFace>>,
            OnFailureListener
    {
        private void readEyes(FirebaseVisionFace face)
        {
            leftEyeOpen = isLeftEyeOpen(face);
            rightEyeOpen = isRightEyeOpen(face);
        }

        private void handleFace(FirebaseVisionFace face)
        {
            addFace(face);
            classifyBounds();
        }

        private boolean isLeftEyeOpen(FirebaseVisionFace face)
        {
            if (face == null) return false;
            leftEyeProbability = face.getLeftEyeOpenProbability();
            // An eye counts as open only above 0.9, e.g. 0.95 is open and 0.9 is closed; the -1
            // unset value is excluded explicitly.
            return leftEyeProbability != -1 && leftEyeProbability > 0.9f;
        }

        private boolean isRightEyeOpen(FirebaseVisionFace face)
        {
            if (face == null) return false;
            rightEyeProbability = face.getRightEyeOpenProbability();
            return rightEyeProbability != -1 && rightEyeProbability > 0.9f;
        }

        @Override
        public void onFailure(Exception e)
        {
            Log.e("MLKitImageTask", "Error during accurate face detection: " + Log.getStackTraceString(e));
            reportFailure(e);
            fail();
        }

        @Override
        public void onSuccess(List<FirebaseVisionFace> firebaseVisionFaces)
        {
            // Only a result with exactly one face is used; with two or more faces, face stays
            // null, nothing is recorded and the eye flags keep their previous values.
            if (firebaseVisionFaces != null && !firebaseVisionFaces.isEmpty())
            {
                FirebaseVisionFace face = null;
                if (firebaseVisionFaces.size() == 1)
                {
                    face = firebaseVisionFaces.get(0);
                }
                if (face != null)
                {
                    // Eyes are read before handleFace so the probability fields are set even if
                    // the face turns out to lie outside the frame.
                    readEyes(face);
                    handleFace(face);
                }
                else
                {
                    Log.w("MLKitImageTask", "Detected faces count is not valid: " + firebaseVisionFaces.size());
                }
                hasFace = !facesInFrame.isEmpty();
            }
            else
            {
                Log.w("MLKitImageTask", "No face detected for selfie");
                hasFace = false;
            }
            // Completes successfully even without a usable face; callers read hasFace to judge the
            // selfie.
            succeed();
        }
    }

    /**
     * Handles text recognition for document pages. It collects framed blocks, then checks template
     * details and the MRZ band only for logging, and always ends the text side through
     * onTextDetectionEnded.
     */
    private class TextCallback implements OnSuccessListener<FirebaseVisionText>,
            OnFailureListener
    {
        private void collectTextBlocks(FirebaseVisionText text)
        {
            List<FirebaseVisionText.TextBlock> blocks = text.getTextBlocks();
            for (FirebaseVisionText.TextBlock block : blocks)
            {
                RectF bounds = new RectF(block.getBoundingBox());
                // For a frame (0,0,100,100), a block at (90,10,120,20) touches the frame, so it
                // widens unionBounds past the frame and classifyBounds marks bad framing; it is
                // not fully inside, so it is not kept in textBlocks.
                if (block.getText().length() <= 1 || !intersectsFrame(bounds))
                {
                    continue;
                }
                unionBounds.union(bounds);
                if (containsInFrame(bounds))
                {
                    Log.d("MLKitImageTask", "Found text '" + block.getText() + "' at " + bounds);
                    TextBlockInfo info = new TextBlockInfo(block);
                    textBlocks.add(info);
                }
            }
            // Classified once, after all blocks have widened the union.
            classifyBounds();
        }

        private boolean checkMrz()
        {
            if (page.getTemplate().hasMrz())
            {
                MrzDescriptor descriptor = page.getTemplate().getMrz();
                if (descriptor == null)
                {
                    Log.w("MLKitImageTask", "No MRZ descriptor found");
                }
                else
                {
                    MrzDetector detector = new MrzDetector(descriptor);
                    // There is no break, so a later matching block overrides the bounds and
                    // detector kept from an earlier one.
                    for (TextBlockInfo block : textBlocks)
                    {
                        if (detector.detect(block))
                        {
                            Log.d("MLKitImageTask", "MRZ found");
                            mrzFound = true;
                            mrzBounds = block.getBounds();
                            mrzValidator = detector;
                        }
                    }
                }
                return mrzFound;
            }
            else
            {
                Log.i("MLKitImageTask", "No MRZ band to detect, operation succeed");
                // A template without an MRZ band counts as MRZ found for this check.
                return true;
            }
        }

        private String normalize(String input)
        {
            // NFD splits accented letters into base letter plus mark, and the marks are then
            // stripped, so "Préfecture" becomes "Prefecture"; matching stays case-sensitive.
            return Normalizer.normalize(input, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
        }

        private boolean matchKnownTexts()
        {
            Log.d("MLKitImageTask", "Searching for known texts: " +
                    page.getTemplate().getDetails().size() + " " + textBlocks.size());

            for (String text : page.getTemplate().getDetails())
            {
                String input = normalize(text);
                for (TextBlockInfo info : textBlocks)
                {
                    String search = normalize(info.getText());
                    Log.d("MLKitImageTask", "Searching '" + input + "' " +
                            "in '" + search + "'");
                    if (search.contains(input))
                    {
                        Log.d("MLKitImageTask", "Found '" + input + "'");
                        foundTexts.add(info);
                        break;
                    }
                }
            }

            return foundTexts.size() == page.getTemplate().getDetails().size();
        }

        @Override
        public void onSuccess(FirebaseVisionText firebaseVisionText)
        {
            // An empty or null result still ends the text side with true; textOk and insideFrameOk
            // later reject the page.
            if (firebaseVisionText == null || firebaseVisionText.getTextBlocks().isEmpty())
            {
                Log.w("MLKitImageTask", "No text detected");
            }
            else
            {
                collectTextBlocks(firebaseVisionText);
                if (textBlocks.isEmpty())
                {
                    Log.w("MLKitImageTask", "End of operation: no text detected inside document frame");
                }
                else if (matchKnownTexts())
                {
                    if (checkMrz())
                    {
                        Log.i("MLKitImageTask", "Operation succeed");
                    }
                    else
                    {
                        Log.w("MLKitImageTask", "Failed to detect MRZ band");
                    }
                }
                else
                {
                    Log.w("MLKitImageTask", "Unable to find all texts");
                }
            }
            // True means recognition ran; matching and MRZ results are only logged here and are
            // rechecked by isDocumentValid.
            onTextDetectionEnded(true);
        }

        @Override
        public void onFailure(Exception e)
        {
            Log.e("MLKitImageTask", "Error during face detection: " + Log.getStackTraceString(e));
            reportFailure(e);
            // A failed recognition ends the text side with false, leading to fail once the face
            // side has ended.
            onTextDetectionEnded(false);
        }
    }

    /**
     * Meant for after completion: the page is valid only when framing, face, known texts and MRZ
     * all pass, and each failing check is logged.
     */
    public boolean isDocumentValid()
    {
        boolean result = insideFrameOk() && faceOk() && textOk() && mrzOk();

        if (!result) logFailures();

        return result;
    }

    private void logFailures()
    {
        if (!insideFrameOk())
        {
            Log.d("MLKitImageTask", "Detected elements are not all in the frame, document framing is not good");
        }
        if (!faceOk())
        {
            Log.d("MLKitImageTask", "Target has face, but none detected");
        }
        if (!textOk())
        {
            Log.d("MLKitImageTask", "Target has details, but only " +
                    textBlocks.size() + "/" + page.getTemplate().getDetails().size() + " detected");
        }
        if (!mrzOk())
        {
            Log.d("MLKitImageTask", "Target has MRZ band, but detection failed");
        }
    }

    private boolean insideFrameOk()
    {
        // Non-null only once classifyBounds has found the union inside the frame.
        return insideBounds != null;
    }

    private boolean containsInFrame(RectF bounds)
    {
        return frame == null || frame.contains(bounds);
    }

    private boolean faceOk()
    {
        return !page.getTemplate().hasFace() || hasFace;
    }

    private boolean textOk()
    {
        PageTemplate template = page.getTemplate();
        // With details, every detail must have found a block; the count comparison relies on one
        // entry per matched detail.
        return !template.hasDetails() || foundTexts.size() == template.getDetails().size();
    }

    private boolean mrzOk()
    {
        return !page.getTemplate().hasMrz() || mrzFound;
    }

    public MLKitImageTask(DocumentPage page, ImageTask.ImageTaskCallback callback,
                          Handler callbackHandler, ImageHolder document)
    {
        super(page, callback, callbackHandler, document);
    }

    /**
     * Writes the image as JPEG to the cache directory under the given page's image path, and only
     * on success copies the capture file, face, eye and MRZ results into that page; returns false
     * if the write fails.
     */
    public boolean saveContent(DocumentPage page)
    {
        File dest = new File(FileUtils.getCacheDir(), page.getImagePath());
        if (FileUtils.saveJpeg(dest, getDocument()))
        {
            Log.d("MLKitImageTask", "Initializing elements content data");
            page.setCaptureFile(dest, getDocument().getDetectionSize());
            if (hasFace)
            {
                // Index 0 is the widest in-frame face after sorting in FaceCallback. In the
                // selfie flow, the list holds at most the single face.
                page.setFaceBounds(facesInFrame.get(0));
                page.setEyeOpenProbabilities(leftEyeOpen, leftEyeProbability, rightEyeOpen, rightEyeProbability);
            }
            if (mrzFound)
            {
                page.setMrzData(mrzBounds, mrzValidator);
            }
            return true;
        }
        else
        {
            Log.wtf("MLKitImageTask", "Unable to save image file");
            return false;
        }
    }

    private void detectFaces()
    {
        FaceCallback callback = new FaceCallback();
        // Null options select the detector's default settings.
        runFaceDetector(null, callback, callback);
    }

    private void detectFacesAccurate()
    {
        // Accurate mode with classification, needed for the eye-open probabilities
        FirebaseVisionFaceDetectorOptions options =
                new FirebaseVisionFaceDetectorOptions.Builder()
                        .setPerformanceMode(FirebaseVisionFaceDetectorOptions.ACCURATE)
                        .setLandmarkMode(FirebaseVisionFaceDetectorOptions.NO_LANDMARKS)
                        .setContourMode(FirebaseVisionFaceDetectorOptions.NO_CONTOURS)
                        .setClassificationMode(FirebaseVisionFaceDetectorOptions.ALL_CLASSIFICATIONS)
                        .setMinFaceSize(0.5F)
                        .build();
        SelfieCallback callback = new SelfieCallback();
        runFaceDetector(options, callback, callback);
    }

    private void runFaceDetector(FirebaseVisionFaceDetectorOptions options,
            OnSuccessListener<List<FirebaseVisionFace>> onSuccess,
            OnFailureListener onFailure)
    {
        // With options, a detector built for those settings; otherwise the default detector.
        FirebaseVisionFaceDetector detector =
                options != null ?
                        FirebaseVision.getInstance().getVisionFaceDetector(options) :
                        FirebaseVision.getInstance().getVisionFaceDetector();
        Task<List<FirebaseVisionFace>> task = detector.detectInImage(getDocument().getVisionImage());
        task.addOnSuccessListener(onSuccess);
        task.addOnFailureListener(onFailure);
        // The face side is marked pending only after the listeners are attached.
        synchronized(lock)
        {
            faceDone = false;
        }
    }

    private void detectText()
    {
        FirebaseVisionTextRecognizer recognizer = FirebaseVision.getInstance().getOnDeviceTextRecognizer();
        TextCallback callback = new TextCallback();
        com.google.android.gms.tasks.Task<FirebaseVisionText> task = recognizer.processImage(getDocument().getVisionImage());
        task.addOnSuccessListener(callback);
        task.addOnFailureListener(callback);
        synchronized(lock)
        {
            textDone = false;
        }
    }

    private void classifyBounds()
    {
        // The whole union must fit in the frame; one straddling box is enough to send it to
        // outsideBounds.
        if (containsInFrame(unionBounds))
        {
            insideBounds = unionBounds;
        }
        else
        {
            outsideBounds = unionBounds;
        }
    }

    private void addFace(FirebaseVisionFace face)
    {
        RectF bounds = new RectF(face.getBoundingBox());
        if (containsInFrame(bounds))
        {
            facesInFrame.add(bounds);
        }
        else if (intersectsFrame(bounds))
        {
            facesOutside.add(bounds);
        }
        else
        {
            Log.d("MLKitImageTask", "Face outside of frame: frame=" + frame + " face=" + bounds);
        }
        // Sorting happens later in FaceCallback, so index 0 here is the first face that landed in
        // the frame; re-adding it on each call leaves the union unchanged.
        if (!facesInFrame.isEmpty())
        {
            unionBounds.union(facesInFrame.get(0));
        }
    }

    private void onTextDetectionEnded(boolean success)
    {
        Log.d("MLKitImageTask", "Text detection ended: " + success);
        synchronized(lock)
        {
            // The flags change under lock, and finalizeIfReady takes the same lock again to read
            // them.
            textDone = true;
            textSuccess = success;
        }
        finalizeIfReady();
    }

    private void onFaceDetectionEnded(boolean success)
    {
        Log.d("MLKitImageTask", "Face detection ended: " + success);
        synchronized(lock)
        {
            faceDone = true;
            faceSuccess = success;
        }
        finalizeIfReady();
    }

    /**
     * Guards the four done and success flags shared between execute and the detector callbacks.
     */
    private final Object lock = new Object();
    private boolean faceDone = false;
    private boolean faceSuccess = false;
    private boolean textDone = false;
    private boolean textSuccess = false;

    // Completes the task once both the text and the face detection have ended
    private void finalizeIfReady()
    {
        synchronized (lock)
        {
            Log.d("MLKitImageTask", "Task finalization: " + textDone + " " + faceDone);
            // Whichever side ends second finalizes: if text ends first, only "not finalizing" is
            // logged, and when the face side ends, succeed runs only if both sides reported true.
            if (textDone && faceDone)
            {
                Log.d("MLKitImageTask", "Finalizing task");
                if (textSuccess && faceSuccess)
                {
                    succeed();
                }
                else
                {
                    fail();
                }
                // Reset after finalizing, so a later end call cannot finalize the same run a
                // second time.
                textDone = false;
                textSuccess = false;
                faceDone = false;
                faceSuccess = false;
            }
            else
            {
                Log.d("MLKitImageTask", "Not finalizing task");
            }
        }
    }

    /**
     * Wraps a recognized text block and copies its bounding box once into a RectF at construction.
     */
    public static class TextBlockInfo
    {
        private FirebaseVisionText.TextBlock block;
        private RectF bounds;

        TextBlockInfo(FirebaseVisionText.TextBlock block)
        {
            this.block = block;
            this.bounds = new RectF(block.getBoundingBox());
        }

        public RectF getBounds()
        {
            return bounds;
        }

        public String getText()
        {
            return block.getText();
        }

        public FirebaseVisionText.TextBlock getBlock()
        {
            return block;
        }
    }

}
