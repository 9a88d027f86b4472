/*
 * Shows a site page in a WebView under a toolbar. onCreate picks the theme from the stored colour
 * name and night flag before it inflates the layout, titles the bar from the intent, and loads the
 * page by its post id. The up arrow closes the screen.
 */
package ninja.wpapp.wordpress;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ninja.wpapp.actusoins.R;

/**
 * Shows one of the site's forms, the page whose "ID" extra the menu gives, titled with the
 * "preloadTitre" extra.
 */
public class FormActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Custom custom = new Custom(this);
        // 0 means day, and any other stored value picks the night variant of the chosen colour.
        int nt = custom.Read("NIGHTMODE");
        // setTheme has to run before setContentView, or the inflated views would not take the
        // theme.
        switch (custom.GetPref("theme")) {
            case "blue": setTheme(nt == 0 ? R.style.AppTheme_dayy_Blue : R.style.AppTheme_night_Blue); break;
            case "vert": setTheme(nt == 0 ? R.style.AppTheme_dayy_Vert : R.style.AppTheme_night_Vert); break;
            case "violet": setTheme(nt == 0 ? R.style.AppTheme_dayy_Violet : R.style.AppTheme_night_Violet); break;
            case "rouge": setTheme(nt == 0 ? R.style.AppTheme_dayy_Rouge : R.style.AppTheme_night_Rouge); break;
            case "orange": setTheme(nt == 0 ? R.style.AppTheme_dayy_Orange : R.style.AppTheme_night_Orange); break;
            case "gris": setTheme(nt == 0 ? R.style.AppTheme_dayy_Gris : R.style.AppTheme_night_Gris); break;
            case "grisrouge": setTheme(nt == 0 ? R.style.AppTheme_dayy_GrisRouge : R.style.AppTheme_night_GrisRouge); break;
            case "grisblue": setTheme(nt == 0 ? R.style.AppTheme_dayy_GrisBlue : R.style.AppTheme_night_GrisBlue); break;
            case "grisvert": setTheme(nt == 0 ? R.style.AppTheme_dayy_GrisVert : R.style.AppTheme_night_GrisVert); break;
            case "jaune": setTheme(nt == 0 ? R.style.AppTheme_dayy_Jaune : R.style.AppTheme_night_Jaune); break;
            case "blueorange": setTheme(nt == 0 ? R.style.AppTheme_dayy_BlueOrange : R.style.AppTheme_night_BlueOrange); break;
            // An empty or unknown colour name falls back to the plain day or night theme.
            default: setTheme(nt == 0 ? R.style.AppTheme_dayy : R.style.AppTheme_night); break;
        }
        setContentView(R.layout.form);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Guarded because getSupportActionBar may return null, in which case the title and up
        // arrow are skipped.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getIntent().getStringExtra("preloadTitre"));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Links and the form's answer stay in this WebView.
        WebView webView = (WebView) findViewById(R.id.webview);
        webView.setWebViewClient(new WebViewClient());
        // The page is asked for by id through the ?p= query on the site root, so ID "31" loads the
        // site root followed by "?p=31".
        webView.loadUrl(getString(R.string.site) + "?p=" + getIntent().getStringExtra("ID"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            // Passing 0 for both animations closes the screen with no transition.
            overridePendingTransition(0, 0);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
