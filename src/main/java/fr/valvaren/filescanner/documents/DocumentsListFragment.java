/*
 * Shows the documents held by the shared scan session in a vertical list, with a floating button
 * to start a new scan. The adapter reads the session's document list on every count and bind and
 * keeps no copy of its own, so onResume forces a full rebind to show documents added while the
 * fragment was away. Taps go outward: the button calls the attached host's onStartScan, and a row
 * opens the overview activity for its document in read-only mode. onCreateView must run before
 * onResume, which uses the views it looks up.
 */
package fr.valvaren.filescanner.documents;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import fr.valvaren.filescanner.DocumentOverviewActivity;
import fr.valvaren.filescanner.OverviewListener;
import vallaro.mwallet.app.pepele.R;
import fr.valvaren.filescanner.document.Document;
import fr.valvaren.filescanner.core.ScanSession;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class DocumentsListFragment extends Fragment {
    private FloatingActionButton addDocumentButton;
    private RecyclerView documentsList;
    private TextView startHelper;

    @Override
    public void onResume() {
        super.onResume();

        // Rebinds every row because the adapter tracks no changes itself; the session list may
        // have grown or shrunk while another screen was in front.
        this.documentsList.getAdapter().notifyDataSetChanged();
        // An empty session shows the helper text and always offers the add button.
        if (ScanSession.getInstance().getDocuments().isEmpty()) {
            this.startHelper.setVisibility(View.VISIBLE);
            this.addDocumentButton.show();
        } else {
            // With documents present the helper is hidden but keeps its layout space (INVISIBLE,
            // not GONE).
            this.startHelper.setVisibility(View.INVISIBLE);
            // When the session is not full, the button is shown again so documents can be added.
            if (ScanSession.getInstance().isFull()) {
                this.addDocumentButton.hide();
            } else {
                this.addDocumentButton.show();
            }
        }
    }


    /**
     * Set only when the attaching context implements OverviewListener; it stays null otherwise,
     * which is why the button handler checks it.
     */
    private OverviewListener host;

    public DocumentsListFragment() {
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OverviewListener) {
            this.host = (OverviewListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_documents_list, container, false);

        this.documentsList = view.findViewById(R.id.documents_list_view);
        LinearLayoutManager llm = new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false);


        this.documentsList.setLayoutManager(llm);
        // The adapter is created once per view and holds no data; it reads ScanSession each time.
        this.documentsList.setAdapter(new DocumentAdapter());
        // Décoration de séparation
        this.documentsList.addItemDecoration(new DividerItemDecoration(inflater.getContext(), DividerItemDecoration.VERTICAL));

        // Ajout du bouton d'action flottante
        this.addDocumentButton = view.findViewById(R.id.capture_new_document_button);
        this.addDocumentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a listening host the button tap does nothing.
                if (host != null) {
                    host.onStartScan();
                }
            }
        });

        this.startHelper = view.findViewById(R.id.start_helper);

        return view;
    }

    /**
     * Position n maps to the n-th document of ScanSession's list, so getItemCount and
     * onBindViewHolder must both see the same list.
     */
    private class DocumentAdapter extends RecyclerView.Adapter<DocumentViewHolder> {
        private DateFormat dateFormat;

        DocumentAdapter() {
            // Locale-default date and time format, built once and reused for every row.
            this.dateFormat = SimpleDateFormat.getDateTimeInstance();
        }

        @Override
        public DocumentsListFragment.DocumentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DocumentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_document, parent, false));
        }

        @Override
        public int getItemCount() {
            return ScanSession.getInstance().getDocuments().size();
        }

        @Override
        public void onBindViewHolder(DocumentsListFragment.DocumentViewHolder holder, int position) {
            // Final so the click listener below captures the document bound now; the listener is
            // replaced on each bind, so a recycled row opens its current document.
            final Document document = ScanSession.getInstance().getDocuments().get(position);

            holder.labelView.setText(document.getTemplate().getLabel());
            holder.dateView.setText(dateFormat.format(document.getDate()));
            holder.idView.setText(document.getDocumentId());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("DocumentsListFragment", "Going to view document");
                    Intent intent = new Intent(view.getContext(), DocumentOverviewActivity.class);
                    // The id goes under "docId" with "ro" set to true, the same key names
                    // BasePagesFragment reads from its arguments.
                    intent.putExtra("docId", document.getDocumentId());
                    intent.putExtra("ro", true);
                    view.getContext().startActivity(intent);
                }
            });
        }
    }

    /**
     * Holds the three text views of one row, looked up once at inflation so binding avoids
     * repeated findViewById calls.
     */
    private class DocumentViewHolder extends RecyclerView.ViewHolder {
        private TextView idView;
        private TextView labelView;
        private TextView dateView;

        DocumentViewHolder(View view) {
            super(view);

            idView = view.findViewById(R.id.document_id);
            labelView = view.findViewById(R.id.document_label);
            dateView = view.findViewById(R.id.document_date);
        }
    }
}
