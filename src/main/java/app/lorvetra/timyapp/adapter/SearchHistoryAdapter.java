/*
 * Lists search-history strings from a HashSet, each row showing the text, a search icon and a
 * clear icon. Row order follows the set's iteration order, rebuilt into an array on every bind.
 * Taps on the text or the search icon report that index through RecyclerViewOnItemClickListener.
 * The adapter keeps the set it was given rather than a copy, so adds and removals here are visible
 * to any other holder of that set.
 */
package app.lorvetra.timyapp.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.collection.ArraySet;
import androidx.recyclerview.widget.RecyclerView;

import app.lorvetra.timyapp.R;
import app.lorvetra.timyapp.utils.App;
import app.lorvetra.timyapp.utils.KeyWords;

import java.util.HashSet;

public class SearchHistoryAdapter extends RecyclerView.Adapter<SearchHistoryAdapter.SearchHistoryViewHolder> {
    private final HashSet<String> history;
    private final RecyclerViewOnItemClickListener recyclerViewOnItemClickListener;


    public SearchHistoryAdapter(HashSet<String> history, RecyclerViewOnItemClickListener recyclerViewOnItemClickListener) {
        this.history = history;

        this.recyclerViewOnItemClickListener = recyclerViewOnItemClickListener;
        notifyDataSetChanged();
    }

    /**
     * Adds one entry, and the set drops duplicates. Nothing notifies the list here, so the caller
     * must refresh it before a new row appears.
     */
    public void setHistory(String history) {
        this.history.add(history);

    }

    @NonNull
    @Override
    public SearchHistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recyclerview_search_history_item, parent, false);
        return new SearchHistoryViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull SearchHistoryViewHolder holder, final int position) {

        // Position indexes the set's current iteration order: with {"a","b"} iterated as b, a,
        // position 0 shows "b".
        final String currentHistory = (String) history.toArray()[position];
        holder.txtHistory.setText(currentHistory);

        holder.imageView_clearIcon.setOnClickListener(v -> {
            // Removes the entry this row shows. Removal changes only this in-memory set, not the
            // saved preference.
            history.remove(currentHistory);
            Log.i("testSearch", "Adapter: onClick: " + history.size());
            Log.i("testSearch", "Adapter: onClick: SP" +
                    App.getShared().getStringSet(KeyWords.SEARCH_HISTORY.name(), new ArraySet<String>()).size());
            notifyDataSetChanged();
        });

        holder.txtHistory.setOnClickListener(v -> {
            // Passes the index captured at bind time; the listener must read the set in the same
            // iteration order to get the matching string.
            recyclerViewOnItemClickListener.onItemClickListener(position);
        });

        holder.imageView_searchIcon.setOnClickListener(l -> recyclerViewOnItemClickListener.onItemClickListener(position));

    }

    @Override
    public int getItemCount() {

        // An empty set gives zero rows.
        return history.isEmpty() ? 0 : history.size();
    }


    public static class SearchHistoryViewHolder extends RecyclerView.ViewHolder {

        private final TextView txtHistory;
        private final ImageView imageView_clearIcon;
        private final ImageView imageView_searchIcon;

        public SearchHistoryViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView_clearIcon = itemView.findViewById(R.id.imageView_clear_icon);
            imageView_searchIcon = itemView.findViewById(R.id.imageView_search_icon);
            txtHistory = itemView.findViewById(R.id.textView_history);

        }
    }
}
