/*
 * Feeds a list with one row per document page, mixing pages already captured in the Document with
 * empty slots that the document's template defines. getCount sizes the list from the template's
 * page bounds, its page list and its last page index, or from the document's page count. getView
 * then decides for each position whether it is a captured page, an empty template slot or out of
 * range, and binds the row's label, marker icon and action button to match. Each row button
 * reports to the PageSelectionListener either a selection or a change request for a page still to
 * capture.
 */
package fr.valvaren.filescanner.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import fr.valvaren.filescanner.PageSelectionListener;
import vallaro.mwallet.app.pepele.R;
import fr.valvaren.filescanner.core.LocaleManager;
import fr.valvaren.filescanner.document.Document;
import fr.valvaren.filescanner.document.DocumentPage;

/**
 * Adapts documents pages for use in a list.
 */

public class PageAdapter extends BaseAdapter {

    private Document document;
    private PageSelectionListener listener;
    /**
     * When true, a button click always reports a selection, even for pages with no file.
     */
    private boolean readOnly;

    public PageAdapter(Document document, boolean readOnly, PageSelectionListener listener) {
        this.document = document;
        this.readOnly = readOnly;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // base the list size from either the document or the template
        int firstIndex = this.document.getTemplate().getMinPages();
        int lastIndex = this.document.getTemplate().getMaxPages();
        boolean singlePage = false;
        if (firstIndex < 0 && lastIndex < 0) {
            // both indexes less than 0, meaning only single page
            singlePage = true;
        }

        // With an empty template page list, a single-page template follows the document's own page
        // count; otherwise the minimum page count is the size.
        if (this.document.getTemplate().getPages().isEmpty() && singlePage) {
            // empty single-page template: use the document page count
            return document.getPageCount();
        } else if (this.document.getTemplate().getPages().isEmpty()) {
            // no template pages: count from the first index
            return firstIndex;
        } else {
            // Example: a last page index of 2 with one captured page gives 3 rows, and with 5
            // captured pages the list grows to 5.
            int anchor = this.document.getTemplate().getLastPageIndex();
            if (document.getPageCount() > anchor) {
                // use document dimensions for count
                return document.getPageCount();
            } else {
                // use template next index for count
                return anchor + 1;
            }
        }
    }

    @Override
    public Object getItem(int position) {
        return this.document.getPage(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Falls back to the 1-based position: position 2 formats the number 3 into the localized
     * pattern.
     */
    private String pageLabel(String name, int position, String format) {
        if (name == null || "".equals(name)) {
            return String.format(format, position + 1);
        }

        return name;
    }

    /**
     * Used both for out-of-range positions and for a null page. The drawable is cleared so a
     * recycled row doesn't keep an old icon.
     */
    private void showNoContent(TextView label, TextView noContent, ImageView marker, ImageButton button) {
        // hide label, marker and button, show the index error text
        label.setVisibility(View.GONE);
        noContent.setVisibility(View.VISIBLE);
        noContent.setText(LocaleManager.getInstance().getString("text_page_index_error"));
        marker.setVisibility(View.GONE);
        marker.setImageDrawable(null);
        button.setVisibility(View.GONE);
    }

    /**
     * Each visibility is set explicitly because a recycled row may have been hidden earlier by
     * showNoContent.
     */
    private void bindEmptyPage(String name, TextView label, TextView noContent,
                               ImageView marker, ImageButton button) {
        // draw capture marker and set label
        label.setText(name);
        noContent.setVisibility(View.GONE);
        marker.setVisibility(View.VISIBLE);
        marker.setImageResource(R.drawable.baseline_close_black_24);
        button.setVisibility(View.VISIBLE);
        button.setImageResource(R.drawable.baseline_add_black_24);
    }

    private void bindCapturedPage(DocumentPage dPage, String name, TextView label, TextView noContent,
                                  ImageView marker, ImageButton button) {
        if (dPage != null) {
            // draw capture marker and set label
            label.setText(name);
            noContent.setVisibility(View.GONE);
            marker.setVisibility(View.VISIBLE);
            button.setVisibility(View.VISIBLE);

            // A page with a file shows its manual or auto capture icon and a view button. Without
            // a file it shows the same close and add icons as an empty slot.
            if (dPage.hasFile()) {
                noContent.setVisibility(View.GONE);
                marker.setImageResource(dPage.isManual() ? R.drawable.ic_capture_manual_24dp : R.drawable.ic_capture_auto_24dp);
                button.setImageResource(R.drawable.baseline_remove_red_eye_black_24);
            } else {
                marker.setImageResource(R.drawable.baseline_close_black_24);
                button.setImageResource(R.drawable.baseline_add_black_24);
            }
        } else {
            showNoContent(label, noContent, marker, button);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ConstraintLayout result = null;
        // Reuses the recycled row when one is given. It inflates with attachToRoot false because
        // the list attaches the row itself.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            result = (ConstraintLayout) inflater.inflate(R.layout.item_page, parent, false);
        } else {
            result = (ConstraintLayout) convertView;
        }

        // assign fields for next operations
        TextView label = (TextView) result.findViewById(R.id.page_label);
        TextView noContent = (TextView) result.findViewById(R.id.page_no_content_text);
        ImageView marker = (ImageView) result.findViewById(R.id.page_capture_marker);
        ImageButton button = (ImageButton) result.findViewById(R.id.page_action_button);

        // hide on index error
        int firstIndex = this.document.getTemplate().getMinPages();
        int nextIndex = this.document.getTemplate().getLastPageIndex();
        // The row is shown if the template defines the page, the page is captured, the position is
        // below the minimum page count, or it is at or below the last page index. Example: min 2,
        // last index 3 shows positions 0 to 3; position 4 needs a template page or a capture.
        if (this.document.getTemplate().hasPage(position) || this.document.isPageCaptured(position) ||
                position + 1 <= firstIndex || position <= nextIndex) {
            String name = null;
            DocumentPage documentPage = null;
            // A captured page wins over the template slot, and its name comes from the page's own
            // template.
            if (this.document.isPageCaptured(position)) {
                // got a captured page
                documentPage = this.document.getPage(position);
                name = documentPage.getTemplate().getName();
            } else if (this.document.getTemplate().hasPage(position)) {
                // got an empty page from a template
                name = this.document.getTemplate().getPages().get(position).getName();
            }

            String placeholder = LocaleManager.getInstance().getString("text_page_with_number");
            name = pageLabel(name, position, placeholder);
            // A null page covers both template slots and bare positions inside the range.
            if (documentPage == null) {
                // draw capture marker
                bindEmptyPage(name, label, noContent, marker, button);
            } else {
                // draw capture marker
                bindCapturedPage(documentPage, name, label, noContent, marker, button);
            }

            // A new listener is set on every bind so a recycled row never keeps the previous
            // position.
            button.setOnClickListener(new PageClickListener(position));
        } else {
            // hide elements, draw no capture marker
            showNoContent(label, noContent, marker, button);
        }

        return result;
    }

    /**
     * Remembers the position fixed when the row was bound.
     */
    private class PageClickListener implements View.OnClickListener {
        private int position;

        public PageClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // select page to capture
            DocumentPage page = PageAdapter.this.document.getPage(position);
            // Pages that already have a file, and any page in read-only mode, are selected; other
            // pages are sent as changes so they can be captured.
            if (page.hasFile() || PageAdapter.this.readOnly) {
                PageAdapter.this.listener.onPageSelected(position);
            } else {
                PageAdapter.this.listener.onPageChanged(this.position, page);
            }
        }
    }

}
