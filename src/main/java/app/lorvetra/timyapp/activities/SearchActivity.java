/*
 * Keeps the search history as a set loaded from shared preferences and lists it through
 * SearchHistoryAdapter. A submitted query is added, saved and searched, and tapping a history row
 * searches its text again. Each search opens MainWeb on the portal's search page, with the query
 * encoded in the URL and also passed as the SEARCH_HISTORY extra, which MainWeb shows in its
 * search bar.
 */
package app.lorvetra.timyapp.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.lorvetra.timyapp.R;
import app.lorvetra.timyapp.adapter.SearchHistoryAdapter;
import app.lorvetra.timyapp.utils.App;
import app.lorvetra.timyapp.utils.KeyWords;

import java.util.HashSet;

/**
 * Search field over the saved history; a query is saved and searched in MainWeb.
 */
public class SearchActivity extends AppCompatActivity {

    private HashSet<String> history;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.setLocal(this);
        setContentView(R.layout.activity_search);
        // Copied because the set returned by getStringSet must not be changed in place. The
        // adapter gets this same object.
        history = new HashSet<>(App.getShared().getStringSet(KeyWords.SEARCH_HISTORY.name(), new HashSet<>()));
        // The adapter lists the set in its iteration order, so a position is mapped back the same way.
        final SearchHistoryAdapter adapter = new SearchHistoryAdapter(history,
                position -> search((String) history.toArray()[position]));
        final RecyclerView recyclerView = findViewById(R.id.recycler_view_search_history);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        final EditText editSearch = findViewById(R.id.edit_search);
        editSearch.setOnEditorActionListener((v, actionId, event) -> {
            final String query = v.getText().toString().trim();
            // Blank or whitespace-only input is ignored, but true is still returned, so the editor
            // action is consumed either way.
            if (!query.isEmpty()) {
                adapter.setHistory(query);
                saveHistory();
                search(query);
            }
            return true;
        });
    }

    private void search(String query) {
        final Intent intent = new Intent(this, MainWeb.class);
        // Uri.encode escapes spaces and reserved characters, so "red shoes & bags" becomes
        // red%20shoes%20%26%20bags and the query stays one parameter.
        intent.putExtra(KeyWords.URL.name(), "https://www.portal.example/app/app-search.php?query=" + Uri.encode(query));
        intent.putExtra(KeyWords.SEARCH_HISTORY.name(), query);
        startActivity(intent);
    }

    private void saveHistory() {
        // A new copy is stored, so later changes to history do not touch the set the preferences
        // hold; apply writes in the background.
        App.getShared().edit().putStringSet(KeyWords.SEARCH_HISTORY.name(), new HashSet<>(history)).apply();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves again on leaving the screen.
        saveHistory();
    }
}
