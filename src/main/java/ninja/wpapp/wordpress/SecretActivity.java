/*
 * Shows a welcome message, stored as HTML in a preference, on a themed screen that reuses the
 * about layout. onCreate picks a day or night style and a link color from two stored settings,
 * then hides the unrelated about views and renders the message with clickable links. When a
 * tracking id is stored, it also sends one analytics screen view. The toolbar's home button closes
 * the screen with no transition, and onResume makes the toolbar visible and opaque again.
 */
package ninja.wpapp.wordpress;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import ninja.wpapp.actusoins.R;

/**
 * Activité affichant le message de bienvenue
 */
public class SecretActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	String Local_theme = new Custom(this).GetPref( "theme" );  
    	String htmlcolor;
    	
    	/**
    	 * Si le mode nuit est enclenché, on change de theme.
    	 */
    	int Local_nightmode_switch = new Custom(this).Read("NIGHTMODE"); 
    	
        /**
         * Personnalisation de la couleur et du thème
         */
    	switch (Local_theme)
    	{
		// Each case sets the day style when the stored night mode reads 0, and the night style for
		// any other value. The link color is the same in both modes. For example, "violet" with
		// night mode 1 gives AppTheme_night_Violet and #D8C600. Any theme name not listed falls to
		// the default style with #0099ff.
		case "blue" : if (Local_nightmode_switch == 0) {setTheme( R.style.AppTheme_dayy_Blue );htmlcolor = "#FF5252";} else {setTheme( R.style.AppTheme_night_Blue ); htmlcolor = "#FF5252";}
		break;
		case "violet" : if (Local_nightmode_switch == 0) {setTheme( R.style.AppTheme_dayy_Violet );htmlcolor = "#D8C600";} else {setTheme( R.style.AppTheme_night_Violet ); htmlcolor = "#D8C600";}		
		break;
		case "blueorange" : if (Local_nightmode_switch == 0) {setTheme( R.style.AppTheme_dayy_BlueOrange );htmlcolor = "#fd9b02";} else {setTheme( R.style.AppTheme_night_BlueOrange );htmlcolor = "#fd9b02";}		
		break;
		case "orange" : if (Local_nightmode_switch == 0) {setTheme( R.style.AppTheme_dayy_Orange );htmlcolor = "#8BC34A";} else {setTheme( R.style.AppTheme_night_Orange );htmlcolor = "#8BC34A";}		
		break;		
		case "rouge" : if (Local_nightmode_switch == 0) {setTheme( R.style.AppTheme_dayy_Rouge );htmlcolor = "#8BC34A";} else {setTheme( R.style.AppTheme_night_Rouge );htmlcolor = "#8BC34A";}		
		break;		
		case "jaune" : if (Local_nightmode_switch == 0) {setTheme( R.style.AppTheme_dayy_Jaune );htmlcolor = "#FF4081";} else {setTheme( R.style.AppTheme_night_Jaune );htmlcolor = "#FF4081";}		
		break;		
		case "gris" : if (Local_nightmode_switch == 0) {setTheme( R.style.AppTheme_dayy_Gris );htmlcolor = "#A66300";} else {setTheme( R.style.AppTheme_night_Gris );htmlcolor = "#A66300";}		
		break;		
		case "vert" : if (Local_nightmode_switch == 0) {setTheme( R.style.AppTheme_dayy_Vert );htmlcolor = "#A62A54";} else {setTheme( R.style.AppTheme_night_Vert );htmlcolor = "#A62A54";}		
		break;		
		case "grisvert" : if (Local_nightmode_switch == 0) {setTheme( R.style.AppTheme_dayy_GrisVert );htmlcolor = "#98CC13";} else {setTheme( R.style.AppTheme_night_GrisVert );htmlcolor = "#98CC13";}
		break;
		case "grisrouge" : if (Local_nightmode_switch == 0) {setTheme( R.style.AppTheme_dayy_GrisRouge );htmlcolor = "#ea5758";} else {setTheme( R.style.AppTheme_night_GrisRouge );htmlcolor = "#ea5758";}
		break;
		case "grisblue" : if (Local_nightmode_switch == 0) {setTheme( R.style.AppTheme_dayy_GrisBlue );htmlcolor = "#33bcf2";} else {setTheme( R.style.AppTheme_night_GrisBlue ); htmlcolor = "#33bcf2";}
		break;
		default : if (Local_nightmode_switch == 0) {setTheme( R.style.AppTheme_dayy ); htmlcolor = "#0099ff";} else {setTheme( R.style.AppTheme_night ); htmlcolor = "#0099ff";}
		break;
    	}
		
        // setTheme must run before this call so the inflated views pick up the chosen style.
        setContentView( R.layout.about );

        Toolbar toolbar = (Toolbar) findViewById( R.id.toolbar);
        if ( toolbar != null )
        {
            toolbar.setVisibility( View.VISIBLE );
            // An alpha of 255 makes the toolbar background fully opaque.
            toolbar.getBackground().setAlpha(255);
            setSupportActionBar( toolbar );
            if ( getSupportActionBar() != null )
            {
                getSupportActionBar().setTitle( getString( R.string.bienvenue ) );
                getSupportActionBar().setDisplayHomeAsUpEnabled( true );
            }
            // On API 21 and above the status bar becomes transparent, so the toolbar's top padding
            // is set to the system status_bar_height dimension. This keeps the toolbar content
            // below the status bar. If that resource id is not found (0), the padding is 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                window.setStatusBarColor(Color.TRANSPARENT);
                int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                toolbar.setPadding(0,resourceId > 0 ? getResources().getDimensionPixelSize(resourceId):0,0,0);
            }            
        }

        // The about layout is shared, so views that do not belong to the welcome screen are hidden
        // here.
        TextView hideme = (TextView) findViewById(R.id.hidemeplease);
        hideme.setVisibility(View.GONE);    
        
        TextView cookie = (TextView) findViewById(R.id.cookie);
        // The message is parsed with no image getter (null), and ListTagHandler handles the tags
        // that Html.fromHtml does not handle itself.
        cookie.setText( Html.fromHtml( new Custom(this).GetPref( "bienvenue" ),null, new ListTagHandler()) );
        // LinkMovementMethod makes the links in the parsed HTML respond to taps.
        cookie.setMovementMethod(LinkMovementMethod.getInstance()) ;
        // htmlcolor always has a value here because every branch of the theme switch, including
        // default, assigns it.
        cookie.setLinkTextColor(Color.parseColor(htmlcolor));

        TextView version = (TextView) findViewById(R.id.version);
        version.setVisibility(View.GONE);
        
        TextView rateme = (TextView) findViewById(R.id.rateme);
        rateme.setVisibility(View.GONE);
        
        // Get tracker.
        String trackingId = new Custom(this).GetPref( "ua" );
        // An empty tracking id skips analytics entirely, so no tracker is created and no hit is
        // sent.
        if (!trackingId.equals(""))
        {
        final GoogleAnalytics analytics = GoogleAnalytics.getInstance( this );
		// The local dispatch period is in seconds, so queued hits are sent in batches every 30
		// minutes.
		analytics.setLocalDispatchPeriod(1800);
        final Tracker t = analytics.newTracker(trackingId);
        // Exception reporting is turned on for this tracker, so uncaught exceptions are reported
        // as analytics hits.
        t.enableExceptionReporting(true);
		
        t.setScreenName(getString(R.string.welcome));
        t.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }
    
    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        switch ( item.getItemId() )
        {
            case android.R.id.home:
                finish();
                // Passing 0 for both animations closes the screen with no transition. Returning
                // true marks the home press as handled.
                overridePendingTransition( 0, 0 );
                return true;

            // Any other item is passed to the parent class.
            default: return super.onOptionsItemSelected( item );
        }
    }
    @Override
    public void onResume()
    {
        super.onResume();
        // The toolbar is found again on each resume, and its visibility and opacity are set again
        // in case they changed while the screen was in the background.
        Toolbar toolbar = (Toolbar) findViewById( R.id.toolbar);
        if ( toolbar != null ){
            toolbar.setVisibility( View.VISIBLE );
            toolbar.getBackground().setAlpha(255);
        }
    }    
}
