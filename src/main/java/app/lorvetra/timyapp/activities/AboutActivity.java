/*
 * Shows a list of five text items and, on a tap, opens MainWeb with the portal page for that item,
 * passed as the URL extra. ITEMS and PAGES are read in parallel by index, so both arrays must keep
 * the same length and order.
 */
package app.lorvetra.timyapp.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.lorvetra.timyapp.R;
import app.lorvetra.timyapp.utils.App;
import app.lorvetra.timyapp.utils.KeyWords;

/**
 * Lists the shop's about, terms, legal notice, complaint and contact pages; each opens in MainWeb.
 */
public class AboutActivity extends AppCompatActivity {

    private static final int[] ITEMS = {R.id.text_about, R.id.text_terms, R.id.text_legal_notice,
            R.id.text_complaint, R.id.text_contact};
    private static final String[] PAGES = {"about.php", "terms-and-conditions-of-use.php",
            "legal-notice.php", "complaint.php", "contact.php"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.setLocal(this);
        setContentView(R.layout.activity_about);
        // The loop runs over ITEMS.length, so a PAGES array shorter than ITEMS throws
        // ArrayIndexOutOfBoundsException here.
        for (int i = 0; i < ITEMS.length; i++) {
            final String url = "https://www.portal.example/app/" + PAGES[i];
            findViewById(ITEMS[i]).setOnClickListener(v ->
                    startActivity(new Intent(this, MainWeb.class).putExtra(KeyWords.URL.name(), url)));
        }
    }
}
