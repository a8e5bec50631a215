/*
 * Shows the sorted results of the SearchManager singleton as list rows, asking the manager on each
 * call instead of holding the results. getView inflates the row layout only when no view is
 * recycled and sets fonts and clickability once in initRowViews. bindView then refills every child
 * view on each call, recycled rows included, with the name, category, tinted marker, distance,
 * address and action buttons. Row taps go to the SearchCallbacks given through setListener, which
 * is read when the tap happens, so a listener set after binding still receives them.
 */
package fr.vallaro.ui;

import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.config.LocaleManager;

import fr.vallaro.mwallet.search.SearchCallbacks;
import fr.vallaro.mwallet.search.SearchManager;

import fr.vallaro.ui.listener.DialClickListener;
import fr.vallaro.ui.listener.MapClickListener;

import vallaro.mwallet.app.pepele.R;

public class SearchResultAdapter extends BaseAdapter {

    private static Logger logger = LoggerFactory.getLogger(SearchResultAdapter.class);

    /**
     * Null until setListener is called; while it is null, row taps do nothing.
     */
    private SearchCallbacks listener;

    @Override
    public int getCount() {
        return SearchManager.getInstance().getSortedResults().size();
    }

    @Override
    public Object getItem(int i) {
        return SearchManager.getInstance().getSortedResults().get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final SearchManager.SearchResult result = (SearchManager.SearchResult) SearchManager.getInstance().getSortedResults().get(i);
        if (result != null) {
            if (view != null) {
                // A recycled row already has its fonts and click setting from initRowViews, so it
                // only gets a redraw request before being rebound.
                view.postInvalidate();
            }
            else {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.search_result_list_item, viewGroup, false);
                initRowViews(view);
            }

            bindView(result, view);

            return view;
        }
        // A null entry in the results produces no row view.
        return null;
    }

    private void applyRegularFont(TextView textView) {
        Typeface regularFont = Fonts.getRegularTypeface(textView.getContext());
        textView.setTypeface(regularFont);
    }

    private void initRowViews(View view) {
        view.setClickable(true);
        // apply fonts on texts
        applyRegularFont((TextView) view.findViewById(R.id.list_item_title));
        applyRegularFont((TextView) view.findViewById(R.id.list_item_subtitle));
        applyRegularFont((TextView) view.findViewById(R.id.list_item_info));
        applyRegularFont((TextView) view.findViewById(R.id.list_item_description));
    }

    private void bindView(final SearchManager.SearchResult result, View view) {
        ((TextView)view.findViewById(R.id.list_item_title)).setText(result.name);

        ((TextView)view.findViewById(R.id.list_item_subtitle)).setText(result.category.getName());

        ImageView iconView = (ImageView)view.findViewById(R.id.list_item_subtitle_icon);
        // mutate gives this row its own drawable state, so the category colour filter does not
        // tint markers in other rows that were loaded from the same resource.
        Drawable icon = view.getContext().getResources().getDrawable(R.drawable.ic_marker_48dp).mutate();
        // MULTIPLY scales each marker pixel by the category colour, so white areas take that
        // colour and transparent areas stay clear.
        icon.setColorFilter(result.category.getColor(), PorterDuff.Mode.MULTIPLY);
        iconView.setImageDrawable(icon);

        float distance = result.getDistance();
        TextView infoView = (TextView)view.findViewById(R.id.list_item_info);
        // Only a positive distance is shown, passed as the single argument of the localized
        // distance_desc_generic format; a distance of zero or less hides the line, and GONE also
        // removes the space it takes in the row.
        if (distance > 0) {
            infoView.setVisibility(View.VISIBLE);
            String formatedDistance = String.format(LocaleManager.getInstance().localize("distance_desc_generic"), distance);
            infoView.setText(formatedDistance);
        }
        else {
            infoView.setVisibility(View.GONE);
        }

        TextView descView = (TextView)view.findViewById(R.id.list_item_description);
        // Visibility is set in both branches because a recycled row may still show the previous
        // result's description.
        if (!"".equals(result.address)) {
            descView.setVisibility(View.VISIBLE);
            descView.setText(result.address);
        }
        else {
            descView.setVisibility(View.GONE);
        }

        final Button callButton = (Button)view.findViewById(R.id.list_item_call_action_button);
        // The call button appears only for a non-empty phone, and its listener is replaced on
        // every bind so that a recycled row dials the current result's number.
        if (!"".equals(result.contactPhone)) {
            callButton.setVisibility(View.VISIBLE);
            callButton.setText(LocaleManager.getInstance().localize("button_call"));
            callButton.setOnClickListener(new DialClickListener(view.getContext(), result.contactPhone));
        }
        else {
            callButton.setVisibility(View.GONE);
        }

        Button navButton = (Button)view.findViewById(R.id.list_item_nav_action_button);
        navButton.setText(LocaleManager.getInstance().localize("button_goto"));
        // Label and listener are set again on every bind, so the button always targets this
        // result's name and coordinates.
        navButton.setOnClickListener(new MapClickListener(result.name, result.position.getLatitude(), result.position.getLongitude()));

        // The handler captures this result, but it reads the listener field only at click time.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    logger.debug("Selected item is result -> {}", result);
                    listener.onResultSelected(result);
                }
            }
        });
    }

    public void setListener(SearchCallbacks listener) {
        this.listener = listener;
    }
}
