package fr.valvaren.filescanner.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatImageView;

import vallaro.mwallet.app.pepele.R;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Overlay component displaying objects frames above the camera preview view.
 */

public class ObjectsFramesOverlay extends AppCompatImageView {

    public enum ObjectType {
        FACE_FRAME, BARCODE_FRAME, DETAILS_FRAME, OTHER_FRAME
    }

    public enum ObjectState {
        INSIDE, OUTSIDE
    }

    // paint for rendering each object type in each state
    private static final EnumMap<ObjectType, EnumMap<ObjectState, Paint>> framePaints;
    private static final EnumMap<ObjectState, Integer> stateColors = new EnumMap<>(ObjectState.class);
    private static final Paint textPaint;

    static {
        // define paints for frame objects
        stateColors.put(ObjectState.INSIDE, Color.GREEN);
        stateColors.put(ObjectState.OUTSIDE, Color.RED);
        framePaints = new EnumMap<>(ObjectType.class);

        // Each type gets its own Paint objects, so a change to one type's paint leaves the others
        // as they are.
        EnumMap<ObjectState, Paint> stateToPaints = new EnumMap<>(ObjectState.class);
        stateToPaints.put(ObjectState.INSIDE, new Paint(Paint.ANTI_ALIAS_FLAG));
        stateToPaints.put(ObjectState.OUTSIDE, new Paint(Paint.ANTI_ALIAS_FLAG));
        framePaints.put(ObjectType.FACE_FRAME, stateToPaints);

        stateToPaints = new EnumMap<>(ObjectState.class);
        stateToPaints.put(ObjectState.INSIDE, new Paint(Paint.ANTI_ALIAS_FLAG));
        stateToPaints.put(ObjectState.OUTSIDE, new Paint(Paint.ANTI_ALIAS_FLAG));
        framePaints.put(ObjectType.BARCODE_FRAME, stateToPaints);

        stateToPaints = new EnumMap<>(ObjectState.class);
        stateToPaints.put(ObjectState.INSIDE, new Paint(Paint.ANTI_ALIAS_FLAG));
        stateToPaints.put(ObjectState.OUTSIDE, new Paint(Paint.ANTI_ALIAS_FLAG));
        framePaints.put(ObjectType.OTHER_FRAME, stateToPaints);

        stateToPaints = new EnumMap<>(ObjectState.class);
        stateToPaints.put(ObjectState.INSIDE, new Paint(Paint.ANTI_ALIAS_FLAG));
        stateToPaints.put(ObjectState.OUTSIDE, new Paint(Paint.ANTI_ALIAS_FLAG));
        framePaints.put(ObjectType.DETAILS_FRAME, stateToPaints);

        // define paint for message text
        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(40f);
    }

    // frames to display on preview surface
    private EnumMap<ObjectState, EnumMap<ObjectType, List<Rect>>> frames = new EnumMap<>(ObjectState.class);
    // message to display on preview surface
    private String message = null;
    // when paused, new frames are ignored
    private boolean paused;

    public ObjectsFramesOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Colour, style and width are set on the shared static paints, so each new overlay
        // rewrites them all with the same values; the width comes from a dimension resource, which
        // is why this needs an instance.
        initPaints();
    }

    private void initPaints() {
        for (Map.Entry<ObjectType, EnumMap<ObjectState, Paint>> typePaints : framePaints.entrySet()) {
            for (Map.Entry<ObjectState, Paint> statePaint : typePaints.getValue().entrySet()) {
                Log.d("ObjectsFramesOverlay", "Initialize Paint object for type " +
                        typePaints.getKey().name() + " in state " + statePaint.getKey().name() +
                        " with color 0x" + Integer.toHexString(stateColors.get(statePaint.getKey())));

                statePaint.getValue().setColor(stateColors.get(statePaint.getKey()));
                statePaint.getValue().setStyle(Paint.Style.STROKE);
                statePaint.getValue().setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.overlay_object_border_width));
            }
        }
    }

    /**
     * Empties every state and type and drops the message. Unlike setFrames, it works even when
     * paused.
     */
    public void clearFrames() {
        this.frames.clear();
        this.message = null;
        postInvalidate();
    }

    /**
     * Enable the pause mode, in which the overlay ignores new objects.
     */
    public void pause() {
        this.paused = true;
    }

    /**
     * Update the list of managed frames, to display on each call to onDraw().
     */
    public void setFrames(ObjectType type, ObjectState state, List<RectF> objects) {
        if (this.paused) {
            // do not process new frames when paused
            return;
        }

        if (type == null) {
            throw new IllegalArgumentException("object type must not be null");
        }

        if (state == null) {
            throw new IllegalArgumentException("object state must not be null");
        }

        // Creates the inner map on first use so the lookups below cannot meet a missing state.
        if (!frames.containsKey(state)) {
            frames.put(state, new EnumMap<>(ObjectType.class));
        }

        // Replaces the list for this type and state, not appending to it. Rectangles are rounded
        // to whole pixels.
        if (objects != null && !objects.isEmpty()) {
            // replace all rectangles of current objects type by this new set
            Log.d("ObjectsFramesOverlay", "Adding " + objects.size() + " objects of type " +
                    type.name() + " in state " + state.name());
            List<Rect> iRects = new ArrayList<>();
            for (RectF objectFrame : objects) {
                Rect origin = new Rect();
                objectFrame.round(origin);
                iRects.add(origin);
            }
            frames.get(state).put(type, iRects);
        } else {
            // no object = remove all rectangles of current type
            Log.d("ObjectsFramesOverlay", "Remove all objects of type " + type.name() +
                    " in state " + state.name());
            // An empty or null list clears the stored list but keeps the entry, so onDraw just
            // meets an empty list.
            if (frames.get(state).containsKey(type)) {
                frames.get(state).get(type).clear();
            }
        }
    }

    /**
     * Disable the pause mode, to accept new objects again.
     */
    public void resume() {
        this.paused = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // render message if not null
        String renderedText = this.message;
        if (renderedText != null) {
            // Each line is drawn at x 10, starting 50 pixels down, one every 50 pixels.
            String[] lines = renderedText.split("\n");
            float offset = 50f;
            for (String line : lines) {
                canvas.drawText(line, 10f, offset, textPaint);
                offset += 50f;
            }
        }

        // Frames of the same state and type all share one paint; setFrames does not redraw, so new
        // frames only show at the next invalidation.
        for (Map.Entry<ObjectState, EnumMap<ObjectType, List<Rect>>> statePaints : this.frames.entrySet()) {
            for (Map.Entry<ObjectType, List<Rect>> typeObjects : statePaints.getValue().entrySet()) {
                Paint paint = framePaints.get(typeObjects.getKey()).get(statePaints.getKey());

                // render each associated rectangle
                for (Rect objectFrame : typeObjects.getValue()) {
                    canvas.drawRect(objectFrame, paint);
                }
            }
        }
    }

    /**
     * Define a text message to show on the preview surface.
     * Use '\n' (escaped) to define sub-lines in the message.
     */
    public void setMessage(String newText) {
        this.message = newText;
        // An empty string is stored as null, so onDraw draws no text.
        if (newText != null && newText.length() == 0) {
            this.message = null;
        }
    }

}
