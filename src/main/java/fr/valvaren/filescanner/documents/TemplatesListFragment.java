/*
 * Lists the document templates held by the DocumentManager singleton and reports a tapped template
 * to the attached host. The adapter reads the manager's list on each count and bind, and each
 * row's click listener captures the template bound to that row. Nothing here refreshes the list
 * after the view is created; onResume only calls the superclass.
 */
package fr.valvaren.filescanner.documents;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fr.valvaren.filescanner.OverviewListener;
import vallaro.mwallet.app.pepele.R;
import fr.valvaren.filescanner.document.DocumentTemplate;
import fr.valvaren.filescanner.core.DocumentManager;

public class TemplatesListFragment extends Fragment {
    public TemplatesListFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Taken from the context in onAttach when it implements OverviewListener, otherwise null.
     */
    private OverviewListener host;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OverviewListener) {
            this.host = (OverviewListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_templates_list, container, false);

        RecyclerView documentsList = (RecyclerView) view.findViewById(R.id.document_templates_list_view);
        LinearLayoutManager llm = new LinearLayoutManager(view.getContext(), RecyclerView.VERTICAL, false);
        documentsList.setLayoutManager(llm);
        documentsList.setAdapter(new TemplatesListFragment.TemplateAdapter());
        // Décoration de séparation
        documentsList.addItemDecoration(new DividerItemDecoration(documentsList.getContext(), llm.getOrientation()));

        return view;
    }

    private class TemplateAdapter extends RecyclerView.Adapter<TemplateViewHolder> {
        @Override
        public TemplateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TemplateViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_document_template, parent, false));
        }

        @Override
        public int getItemCount() {
            // The count comes straight from the manager on every call and must stay in step with
            // the list used in onBindViewHolder.
            return DocumentManager.getInstance().getDocuments().size();
        }

        @Override
        public void onBindViewHolder(TemplateViewHolder holder, int position) {
            // Final so the listener below captures this row's template; it is set again on every
            // bind so a recycled row reports its current template.
            final DocumentTemplate template = DocumentManager.getInstance().getDocuments().get(position);
            holder.labelView.setText(template.getLabel());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps are dropped when no OverviewListener host is attached.
                    if (host != null) {
                        host.onTemplateSelected(template);
                    }
                }
            });
        }
    }

    /**
     * Keeps the label view of one row so binding does not search the layout again.
     */
    private class TemplateViewHolder extends RecyclerView.ViewHolder {
        public TextView labelView;

        public TemplateViewHolder(View view) {
            super(view);

            this.labelView = view.findViewById(R.id.template_label);
        }
    }
}
