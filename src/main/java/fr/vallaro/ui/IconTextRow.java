/*
 * Builds a clickable row with a text label and, optionally, a trailing icon or a leading image.
 * When the row is hosted in a BaseActivity, a click calls that activity's onPageSelected with the
 * row number given at construction. loadImage adds a leading image that Picasso fetches from a URL
 * carrying the default params and the private key, then moves the label to its right. Both
 * constructors run setup, which makes the row clickable and gives it a generated id.
 */
package fr.vallaro.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import app.recipient.AppUtils;
import app.recipient.http.Request;

import app.config.TagConfig;

import fr.vallaro.mwallet.BaseActivity;
import fr.vallaro.ui.util.ColorStateLists;
import fr.vallaro.ui.util.ViewFades;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vallaro.mwallet.app.pepele.R;

public class IconTextRow extends RelativeLayout {

    private static final Logger log = LoggerFactory.getLogger(IconTextRow.class);

    /**
     * Receives click callbacks; it is null when the context is not a BaseActivity, and clicks then
     * do nothing.
     */
    private BaseActivity listener;
    private TextView label;
    private ImageView trailingIcon;
    /**
     * Row number passed to listener.onPageSelected on each click.
     */
    private int index;
    private ImageView flagView;

    private View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null)
                listener.onPageSelected(index);
        }
    };

    public IconTextRow(Context context, String text, int rowNumber) {
        this(context, text, rowNumber, -1);
    }


    public IconTextRow(Context context, String text, int rowNumber, int iconRes) {
        super(context);

        // The text size is a dimension resource id, not pixels; setup resolves it.
        setup(context, text, R.dimen.large_text_size, rowNumber);

        // -1 means no trailing icon, so trailingIcon stays null and setTrailingSize must not be
        // called on such a row.
        if (iconRes != -1) {
            trailingIcon = new ImageView(getContext());
            trailingIcon.setImageResource(iconRes);
            trailingIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // Tints the drawable just set, so the icon follows the default color list.
            DrawableCompat.setTintList(trailingIcon.getDrawable(), ColorStateLists.defaultColorList());

            setTrailingSize(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            addView(trailingIcon);
        }
    }

    private void setup(Context context, String text, int textSize, int rowNumber) {

        if (context instanceof BaseActivity) {
            listener = (BaseActivity)context;
        } else {
            listener = null;
        }

        index = rowNumber;

        setBackgroundResource(R.drawable.rounded_rect_selector);

        label = new TextView(getContext());
        label.setText(text);
        label.setTextColor(Color.BLACK);
        label.setPadding(getResources().getDimensionPixelSize(R.dimen.small_margin), 0, 0, 0);
        label.setTypeface(Fonts.getRegularTypeface(getContext()));
        label.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(textSize));

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // -1 equals RelativeLayout.TRUE, so this turns vertical centering on.
        params.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        label.setLayoutParams(params);

        addView(label);

        setId(AppUtils.generateViewId());

        setOnClickListener(clickListener);
        enableClick();
    }

    public void loadImage(String url)
    {
        // Each call creates and adds a new image view.
        flagView = new ImageView(getContext());
        flagView.setId(AppUtils.generateViewId());

        // For a null or empty URL, nothing is fetched; a help icon at 20% opacity is shown
        // instead.
        if (url != null && ! "".equals(url)) {
            // The final URL comes from Request.buildUrl after the default params and the private
            // key have been added.
            final Request request = Request.create("GET");
            request.setUrl(url);
            request.addDefaults();
            request.addParam("privatekey", TagConfig.getInstance().getPrivateKey());
            url = request.buildUrl();

            Picasso.with(getContext())
                    .load(url)
                    .into(flagView, new Callback() {
                        @Override
                        public void onError() {
                            // On load failure, the image view is set to GONE.
                            flagView.setVisibility(GONE);
                        }


                        @Override
                        public void onSuccess() {
                        }
                    });

        } else {
            flagView.setImageResource(R.drawable.ic_help_48dp);
            flagView.setAlpha(0.2f);
        }

        // The image is a square sized to the row's layout height, so the row must already have
        // layout params when this runs.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getLayoutParams().height, getLayoutParams().height);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
                RelativeLayout.TRUE);
        flagView.setLayoutParams(params);

        addView(flagView);

        // Copies the label's params and adds RIGHT_OF, so the text starts after the image instead
        // of under it.
        params = new RelativeLayout.LayoutParams(label.getLayoutParams());
        params.addRule(RelativeLayout.RIGHT_OF, flagView.getId());
        label.setLayoutParams(params);
    }

    /**
     * Restores clickability and full opacity.
     */
    public void enableClick() {
        setClickable(true);
        ViewFades.setViewAlpha(this, 1f);
    }

    /**
     * Valid only for rows built with an icon resource; pins the icon to the end edge, centered
     * vertically.
     */
    public void setTrailingSize(int width, int height) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
        trailingIcon.setLayoutParams(params);
    }
}
