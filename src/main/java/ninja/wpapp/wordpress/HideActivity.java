/*
 * Settings screen that applies the saved colour theme and night mode, then builds its controls
 * from stored preferences: a text size spinner, checkboxes for push, vibration, night mode and
 * small cards, a notification sound row, and one checkbox per subscribed category. Each control
 * writes its change back through the Custom helper as soon as it changes, so there is no separate
 * save step. Toggling push also checks Play Services and starts a register or unregister task
 * against the site's API. onCreate must run first, because it creates custom and fills push, and
 * the handlers rely on both. A screen view is sent to analytics when a tracking id is stored.
 */
package ninja.wpapp.wordpress;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import ninja.wpapp.actusoins.R;

public class HideActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {											
											
	/**
	 * Preference keys for the push registration id and for the version code it was stored with,
	 * both read in getRegistrationId.
	 */
	private static final String PROPERTY_REG_ID = "registration_id";	
	private static final String PROPERTY_APP_VERSION = "appVersion";	
	/**
	 * Set in onCreate, and notifpush reads this field rather than its view argument.
	 */
	private CheckBox push = null;
	private Custom custom;
	/**
	 * Same object as this, used as the context for toasts.
	 */
	private AppCompatActivity ctx = null;
		
	/**
	 * True only for ConnectionResult.SUCCESS. Any other status, such as services missing or
	 * needing an update, gives false and shows nothing to the user.
	 */
	private boolean checkPlayServices() {
	    int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		return (resultCode == ConnectionResult.SUCCESS);
	}	

	/**
	 * Returns the installed versionCode, and turns a missing package into an unchecked
	 * RuntimeException.
	 */
	private static int getAppVersion(Context context) {
	    try {
	        PackageInfo packageInfo = context.getPackageManager()
	                .getPackageInfo(context.getPackageName(), 0);
	        return packageInfo.versionCode;
	    } catch (PackageManager.NameNotFoundException e) {
	        throw new RuntimeException("Could not get package name: " + e);
	    }
	}
	
	/**
	 * Opens the private preferences file named after StartActivity's simple class name, so the id
	 * and version written under that name are what this screen reads.
	 */
	private SharedPreferences getGCMPreferences() {

		return getSharedPreferences(StartActivity.class.getSimpleName(),
				Context.MODE_PRIVATE);
	}
	
	/**
	 * Returns the stored registration id, or an empty string when none is stored or when it was
	 * stored under another version code. onCreate uses an empty result to leave the push box
	 * unchecked.
	 */
	private String getRegistrationId()
	{
	    final SharedPreferences prefs = getGCMPreferences();
	    String registrationId = prefs.getString(PROPERTY_REG_ID, "");
	    if (registrationId.isEmpty()) {
	        return "";
	    }
	    // Check if app was updated; if so, it must clear the registration ID
	    // since the existing regID is not guaranteed to work with the new
	    //app version.
	        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
	        int currentVersion = getAppVersion(getApplicationContext());
	        // With Integer.MIN_VALUE as the read default, an id saved without a version never
	        // matches a real version code, so it counts as stale.
	        if (registeredVersion != currentVersion) {

	            return "";
	        }
	        return registrationId;
}		
/**
 * Click handler for the vibration box: it stores 1 when checked and 0 otherwise, and onCreate
 * shows the box checked only when the stored value is exactly 1.
 */
public void activervibreur(View main) {						
		   CheckBox checkbox = (CheckBox) main;		   

		     if (checkbox.isChecked()) {
		    	 custom.Write("vibreur", 1);		     }
		     else
		     {
		    	 custom.Write("vibreur", 0);}
}
/**
 * Same 1/0 pattern, for the small-cards view type stored under TYPE_DE_VUE.
 */
public void littlecards(View main) {						
	   CheckBox checkbox = (CheckBox) main;		   

	     if (checkbox.isChecked()) {
	    	 custom.Write("TYPE_DE_VUE", 1);		     }
	     else
	     {
	    	 custom.Write("TYPE_DE_VUE", 0);}
}

/**
 * Stores the night mode flag, which only takes effect when onCreate runs again, because the theme
 * is chosen there before the layout is inflated.
 */
public void nightmode(View main) {						
	   CheckBox checkbox = (CheckBox) main;		   

	     if (checkbox.isChecked()) {
	    	 custom.Write("NIGHTMODE", 1);		     }
	     else
	     {
	    	 custom.Write("NIGHTMODE", 0);}
}

	
/**
 * Handles the push box through the push field. Without Play Services nothing is written or sent,
 * although the box has already changed state.
 */
public void notifpush(View main) {
	String url;
	CheckBox push_ = push;
        // Check device for Play Services APK.
        if (checkPlayServices()) 
        {
        	final String url_site = getString(R.string.site);
        	
             Context context = getApplicationContext();
             // When unchecked, it stores pushenabled 0 and starts an unregister task on the site
             // URL joined to the unregister path, passing the current version code.
             if (!push_.isChecked()) {
            	 	 Toast.makeText(ctx,getString(R.string.push_deactivate),
            	 			 Toast.LENGTH_SHORT).show();
            	 	 custom.Write("pushenabled", 0);
            	 	 url = url_site + this.getString(R.string.api_url_unregister);
            	 	 final unRegisterApp unreg = new unRegisterApp(url,
                         context,  getAppVersion(context));
            	 	 unreg.execute();        		 
                 } else {
                	 Toast.makeText(ctx,getString(R.string.push_activate),
                			 Toast.LENGTH_SHORT).show();
                	 GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
                	 // The activation toast is shown before the project id is checked, and with an
                	 // empty project id nothing is stored and no registration task starts.
                	 final String projectId = custom.GetPref("projectid");
                	 if (!projectId.equals(""))
                	 {
                		custom.Write("pushenabled", 1);
             		url = url_site + this.getString(R.string.api_url_register);
                    final RegisterApp reg = new RegisterApp(url,
                                projectId, context, gcm,
                                getAppVersion(context));
                        reg.execute();  	
                	 }}}
        }

		/**
		 * Receives the result of the ringtone picker started in onClick. The request code is not
		 * compared, so any RESULT_OK result carrying a picked URI is saved under sonnerie and its
		 * title is copied into the sonnerie text view.
		 */
		@Override
		protected void onActivityResult(final int requestCode, final int resultCode,
				final Intent data) {
			if (resultCode == Activity.RESULT_OK) {
				Uri uri = (Uri) data
						.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
					if (uri != null) {
						String ring = uri.toString();
						
						custom.SavePref("sonnerie", ring);
						
						Ringtone sonnerie = RingtoneManager.getRingtone(this, uri);
				        String title=sonnerie.getTitle(this);
				        TextView mtext = (TextView)this.findViewById(R.id.sonnerie);
				        mtext.setText(title);
					}
				}
			}
	
	
		/**
		 * Handles the sound row and the category boxes built in onCreate, and leaves out the push
		 * box, which notifpush handles.
		 */
		@Override
		public void onClick(View v) {
			 
			if (v.getId() == R.id.ringlayout)
			{
				
				// The current sound is read from the sonnerie preferences file, falling back to
				// the system default notification sound when nothing is stored there.
				String ringURI = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString();
				SharedPreferences readPrefs;
				readPrefs = getSharedPreferences("sonnerie", 0);
				String _ringuri = readPrefs.getString("sonnerie", ringURI);	
	
				final Uri currentRingtone = Uri.parse(_ringuri);
				final Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,currentRingtone);
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.choosering));
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true); 
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
				// 999 is the picker's request code, and the result comes back in onActivityResult.
				startActivityForResult(intent, 999);
			}
			else if (v.getId() != R.id.push)
			{
				// EXCLUDE_CAT holds one !id! token per hidden category. The token is first
				// removed, then appended again only if the box is now unchecked, so no token
				// repeats. For example, "!5!" becomes "!5!!9!" when box 9 is unchecked, and then
				// "!9!" when box 5 is checked.
				String catid = "!"+v.getId()+"!"; 
				String exclude =custom.GetPref("EXCLUDE_CAT");
				exclude = exclude.replace(catid, "");
			
				CheckBox checkbox = (CheckBox) v;		   
	
			     if (!checkbox.isChecked()) {
			    	 exclude+=catid;					     
			     }
			     custom.SavePref("EXCLUDE_CAT", exclude);}
		}	
	
	
@Override
protected void onCreate(final Bundle savedInstanceState) 
{
	super.onCreate(savedInstanceState);	
	android.support.v7.widget.Toolbar toolbar;	
	int resID;
	custom = new Custom(this);
	ctx = this;	

	// The theme must be set before setContentView so the inflated views use the style. An unknown
	// or empty theme name falls to the default style, and any NIGHTMODE value other than 0 picks
	// the night variant.
	String theme = custom.GetPref("theme");
	
    int nightmode = custom.Read("NIGHTMODE");
    
	switch (theme)
	{			
	case "rouge" :
		if(nightmode == 0)
		{setTheme(R.style.AppTheme_dayy_Rouge);}
		else {setTheme(R.style.AppTheme_night_Rouge);}
		break;
	case "vert" :
		if(nightmode == 0)
		{setTheme(R.style.AppTheme_dayy_Vert);}
		else {setTheme(R.style.AppTheme_night_Vert);}
		break;
	case "violet" :
		if(nightmode == 0)
		{setTheme(R.style.AppTheme_dayy_Violet);}
		else {setTheme(R.style.AppTheme_night_Violet);}
		break;
	case "orange" :
		if(nightmode == 0)
		{setTheme(R.style.AppTheme_dayy_Orange);}
		else {setTheme(R.style.AppTheme_night_Orange);}
		break;
	case "gris" :
		if(nightmode == 0)
		{setTheme(R.style.AppTheme_dayy_Gris);}
		else {setTheme(R.style.AppTheme_night_Gris);}
		break;
	case "grisrouge" :
		if(nightmode == 0)
		{setTheme(R.style.AppTheme_dayy_GrisRouge);}
		else {setTheme(R.style.AppTheme_night_GrisRouge);}
		break;
	case "grisblue" :
		if(nightmode == 0)
		{setTheme(R.style.AppTheme_dayy_GrisBlue);}
		else {setTheme(R.style.AppTheme_night_GrisBlue);}
		break;
	case "grisvert" :
		if(nightmode == 0)
		{setTheme(R.style.AppTheme_dayy_GrisVert);}
		else {setTheme(R.style.AppTheme_night_GrisVert);}
		break;
	case "jaune" :
		if(nightmode == 0)
		{setTheme(R.style.AppTheme_dayy_Jaune);}
		else {setTheme(R.style.AppTheme_night_Jaune);}
		break;
	case "blue" :
		if(nightmode == 0)
		{setTheme(R.style.AppTheme_dayy_Blue);}
		else {setTheme(R.style.AppTheme_night_Blue);}
		break;
	case "blueorange" :
		if(nightmode == 0)
		{setTheme(R.style.AppTheme_dayy_BlueOrange);}
		else {setTheme(R.style.AppTheme_night_BlueOrange);}
		break;		
	default :
		if(nightmode == 0)
		{setTheme(R.style.AppTheme_dayy);}
		else {setTheme(R.style.AppTheme_night);}
		break;
	}	
	setContentView(R.layout.hide);
	
	toolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.toolbar); 
	// Toolbar setup is skipped entirely when the layout has no toolbar.
	if (toolbar != null) { 
		toolbar.setVisibility(View.VISIBLE); 
		toolbar.getBackground().setAlpha(255); 
		setSupportActionBar(toolbar); 
		if (getSupportActionBar() != null) 
		{ 
			getSupportActionBar().setTitle(getString(R.string.options));
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		} 
		// From API 21 the status bar is made transparent and the toolbar is padded by the system
		// status_bar_height dimension so its contents sit below the bar. The padding is 0 if that
		// resource is not found.
		if (Build.VERSION.SDK_INT >= 21) 
		{
			Window window = getWindow(); 
			window.setStatusBarColor(Color.TRANSPARENT); 
			int _resID = getResources().getIdentifier("status_bar_height", "dimen", "android");
			int statusBarHeight = 0; 
			statusBarHeight = (_resID > 0 ?getResources().getDimensionPixelSize(_resID) : 0);
	        toolbar.setPadding(0, statusBarHeight, 0, 0); 
		} 
	}
	
	// Maps the stored readsize name to a spinner index: verysmall 0, small 1, big 3, verybig 4,
	// and anything else, including normal or empty, 2. onItemSelected applies the reverse mapping,
	// so the taille_police entries are read in this order.
	final String size = custom.GetPref("readsize");		
	
	switch(size) {
	case "verysmall":
		resID = 0;
		break;
        case "small":
                resID = 1;
                break;
        case "big":
                resID = 3;
                break;
        case "verybig":
            resID = 4;
            break; 
        default:
			resID = 2;
			break;
	}  	
	
	 Spinner spinner = (Spinner) findViewById(R.id.policesize);
	 ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
	            R.array.taille_police, android.R.layout.simple_spinner_item);
	    
	 adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    
	 spinner.setAdapter(adapter);	    
	 spinner.setOnItemSelectedListener(this);	    
	 spinner.setSelection(resID);		
	
	 // The push box reflects whether a current registration id is stored, not the pushenabled
	 // flag.
	 push = ((CheckBox) findViewById(R.id.push));
    	   	
    	String reg =getRegistrationId();
    	            	
	     if (!reg.equals("")) {
	    	 push.setChecked(true);			    	 
	     } else {
			push.setChecked(false);	
		}	     
		 	  
	     // Each of the three flag boxes is checked only when its stored value is exactly 1.
	     CheckBox checkbox = (CheckBox)findViewById(R.id.vibreur);   
	     int test = custom.Read("vibreur");
	     if(test ==1)
	     {
	    	 checkbox.setChecked(true);
	     }
	     else
	     {
	    	 checkbox.setChecked(false);
	     }
	     
	     checkbox = (CheckBox)findViewById(R.id.nightmode);   
	     test = custom.Read("NIGHTMODE");
	     if(test ==1)
	     {
	    	 checkbox.setChecked(true);
	     }
	     else
	     {
	    	 checkbox.setChecked(false);
	     }
	     
	     checkbox = (CheckBox)findViewById(R.id.littlecards);   
	     test = custom.Read("TYPE_DE_VUE");
	     if(test ==1)
	     {
	    	 checkbox.setChecked(true);
	     }
	     else
	     {
	    	 checkbox.setChecked(false);
	     }
	
	     // Category names and ids are parallel arrays. The loop walks catids, so catnames needs at
	     // least as many entries.
	     final String catnames[] = custom.ReadStringArray("SUBSCRIBE_NAME");
	     final int catids[] = custom.ReadIntArray("SUBSCRIBE_ID");
	     final String exclude =custom.GetPref("EXCLUDE_CAT");
	     
	     String ringURI = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString();
	     
	     final Uri uri = Uri.parse(getSharedPreferences("sonnerie", 0).getString("sonnerie", ringURI));
	     final Ringtone sonnerie = RingtoneManager.getRingtone(this, uri);
	     
	     String title=sonnerie.getTitle(this);
        TextView mtext = (TextView) findViewById(R.id.sonnerie);
        mtext.setText(title);        
	     
	     LinearLayout ringlayout = (LinearLayout) findViewById(R.id.ringlayout);		       
	     ringlayout.setOnClickListener(this); 	       
	        
	     final LinearLayout layoutCat = (LinearLayout) findViewById(R.id.add_cat);
	     for (int j = 0; j < catids.length; j++) {	    
    	
		 // Each category box takes the category id as its view id, which onClick turns into the
		 // !id! token. Html.fromHtml turns markup and entities in the name into plain text.
		 CheckBox cb = new CheckBox(this);
		 String catname2 = catnames[j] ;
		 cb.setText(Html.fromHtml(catname2).toString());
		 int catid = catids[j];
		cb.setId(catid);
	
		// The box starts checked unless the category's token is in EXCLUDE_CAT.
		if (!exclude.contains("!"+catid+"!")) {
			cb.setChecked(true);
		}
		
		cb.setOnClickListener(this); 
		
		layoutCat.addView(cb);
	     }   
	     
	     // Analytics runs only when a tracking id is stored under ua. Hits are dispatched every
	     // 1800 seconds, and one screen view named after the options title is sent.
	     final String ua = custom.GetPref("ua");	
			if (!ua.equals(""))		
			{
					GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
					analytics.setLocalDispatchPeriod(1800);
										
					Tracker tracker = analytics.newTracker(ua);
					tracker.enableExceptionReporting(true);
					tracker.setScreenName(getString(R.string.options));
					tracker.send(new HitBuilders.ScreenViewBuilder().build());
			}

}
		
	/**
	 * Reverse of the onCreate mapping: positions 0 to 4 become verysmall, small, normal, big and
	 * verybig, and any other position keeps normal. The name is saved at once.
	 */
	@Override
	public void onItemSelected(final AdapterView<?> parent, final View view, final int position,
			final long id) {
		
		String newsize="normal";
       
             if (position==0)
             {
            	 newsize="verysmall";
             }
             else if (position == 1)
             {
            	 newsize="small";
             }
             else if (position == 2)
             {
            	 newsize="normal";
             }        
             else if (position == 3)
             {
            	 newsize="big";
             } 
             else if (position == 4)
             {
            	 newsize="verybig";
             }          
             
           
        custom.SavePref("readsize",newsize);         
	}

	@Override
	public void onNothingSelected(final AdapterView<?> parent) {
	}
	
	/**
	 * The toolbar's up button closes the screen with no exit animation, and other items get the
	 * default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
	        switch (item.getItemId()) {
	        case android.R.id.home:
	                finish();
	                overridePendingTransition(0, 0);
	                return true;
	        default:
                return super.onOptionsItemSelected(item);
        }
}

/**
 * Shows the toolbar again at full opacity each time the screen comes back to the foreground.
 */
@Override
public void onResume() {
    super.onResume();
    
    android.support.v7.widget.Toolbar toolbar= (android.support.v7.widget.Toolbar) findViewById(R.id.toolbar); 
	
	if (toolbar  != null) { 
		
		toolbar.setVisibility(View.VISIBLE); 
		toolbar.getBackground().setAlpha(255); 
	
	}	
	
}
}
