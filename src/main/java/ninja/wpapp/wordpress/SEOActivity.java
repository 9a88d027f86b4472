package ninja.wpapp.wordpress;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import ninja.wpapp.actusoins.R;

/**
 * SEO. If user tries to open a permalink url when this app is installed, it will be redirected here
 * and forwarded to the article.
 *
 */
public class SEOActivity extends AppCompatActivity {
    /**
     * Test internet connection
     *
     * @return boolean if connected
     */
    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network. A connection that is still being
        // set up counts as online.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seo);

        // if there's connectivity
        if (isOnline()) {
            // Finishing first keeps this screen off the back stack, and the zero transition hides
            // its brief appearance.
            finish();
            overridePendingTransition(0,0);
            // start ReadActivity
            final Intent intent = new Intent(SEOActivity.this, ReadActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            final Uri u = getIntent().getData();
            // building the id from the permalink of post
            intent.putExtra("ID", u.toString().replaceAll("/", "__sla_sh__"));
            // The flag is passed as the string "1", not a boolean.
            intent.putExtra("isSEO", "1");
            intent.putExtra("completePerma", u.toString());

            // start activty
            startActivity(intent);
        }
        else {
            Toast.makeText(getApplicationContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();
            // finishing & cleaning
            finish();
            overridePendingTransition(0,0);
        }
    }
}
