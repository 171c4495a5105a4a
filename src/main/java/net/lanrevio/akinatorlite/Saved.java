/*
 * Shows the character the game settled on, with its name and picture taken from the shared
 * GameApp, and offers three ways on: replay closes the screen, share hands off to a listener built
 * by FunctionAkinator, and customize opens Personnaliser in place of this screen. The options menu
 * gives two more share routes, Facebook or other apps, both built around the displayed name. A
 * Flurry session is opened in onStart and closed in onStop.
 */
package net.lanrevio.akinatorlite;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.evriza.capptain.android.sdk.activity.CapptainActivity;

import java.lang.ref.WeakReference;

import net.lanrevio.akinatorlite.apps.GameApp;
import net.lanrevio.akinatorlite.data.FunctionAkinator;
import net.lanrevio.akinatorlite.facebook.MainFacebookActivity;

public class Saved extends CapptainActivity {	
	private GameApp AkiEnvironnement;
	
	@Override
	public void onCreate(Bundle savedInstanceState)  {
        super.onCreate(savedInstanceState);
        
        // The page view is recorded only when the shared tracker exists, and dispatch sends it
        // straight away rather than waiting for a later batch.
        GoogleAnalyticsTracker tracker = Tracker.getInstance().getTracker();
        
        if (tracker != null) {
	        tracker.trackPageView("/Sauvegarde");
	        tracker.dispatch();
        }
        
        // The application object is cast to GameApp. Registering this activity as the current one
        // lets other screens reach it through getActivity().
        AkiEnvironnement = (GameApp) getApplicationContext();
        AkiEnvironnement.setActivity(this);
		setContentView(R.layout.saved);
		// fillData looks up views by id, so it must run after setContentView has inflated the
		// layout.
		fillData();
    }
	
	   /**
	 * Init page with data
	 */
    public void fillData() { 	
    	TextView nomGuess = (TextView) findViewById(R.id.nom_proposition);
    	nomGuess.setText(AkiEnvironnement.getNom_a_afficher());
    	
    	WeakReference<ImageView> img_perso = new WeakReference<ImageView>((ImageView)findViewById(R.id.ImgVproposition));   	     	 
    	// The picture comes from the bitmap GameApp holds for the shown character. The view is
    	// found and used at once, so the weak wrapper only holds it for this statement.
    	img_perso.get().setImageBitmap(AkiEnvironnement.getSrPhotoBitmap().get());
    	
    	Button btnClose = (Button) findViewById(R.id.btnReplay);        
    	// Replay greys the label as feedback, records the tap, and finishes, which returns to
    	// whatever screen is below this one.
    	btnClose.setOnClickListener(new OnClickListener() {
        	public void onClick(View v) {
           		btnClose.setTextColor(Color.parseColor("#B1B5C1"));
           		AkiEnvironnement.tap();
           		finish();
           	}
    	});
    	
    	Button btnShare = (Button)findViewById(R.id.btnShare);
        ImageButton ImgBtnShare = (ImageButton)findViewById(R.id.imgbtnShare);
        // One listener serves both the text button and the image button, so either control shares
        // in the same way.
        OnClickListener listenerFacebook = FunctionAkinator.get_ListenerShare(this);
        btnShare.setOnClickListener(listenerFacebook);
        ImgBtnShare.setOnClickListener(listenerFacebook);
    	
        final Button btnPerso = (Button) findViewById(R.id.btnPersonnaliser);
    	btnPerso.setOnClickListener(new OnClickListener() {
    		public void onClick(View v) {
    			AkiEnvironnement.tap();
    			btnPerso.setTextColor(Color.parseColor("#B1B5C1"));
    			// The customize screen replaces this one: finish right after startActivity keeps
    			// Back from returning here.
    			Intent Personnalisation = new Intent(Saved.this, Personnaliser.class);
    			startActivity(Personnalisation);
    			finish();
    		}
    	});
    }
    
    //MENU
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {

    	super.onCreateOptionsMenu(menu);
    	MenuInflater inflater = getMenuInflater();
        // The menu entries come from the wins resource; returning true makes the menu show.
        inflater.inflate(R.menu.wins, menu);
    	
        return true;
     } 
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	
    	boolean returnValue;
    	// The name is read once, before the switch, because both share items need it.
    	String nom_perso = AkiEnvironnement.getNom_a_afficher();
    	switch (item.getItemId())  {
	    	case R.id.ShFacebook:
				Intent FacebookConnect = new Intent(this, MainFacebookActivity.class);
				// MainFacebookActivity receives the displayed name under the GUESSED_PERSONNE key.
				FacebookConnect.putExtra("GUESSED_PERSONNE",nom_perso);
		        startActivity(FacebookConnect);
	            returnValue = true;
	        break;

	        case R.id.ShOther:
	        	// Sharing to other apps also passes the id of the customized image from GameApp,
	        	// along with the name.
	        	FunctionAkinator.shareApps(this,getBaseContext(), nom_perso,AkiEnvironnement.getId_image_personnalise());
	            returnValue = true;
	        break;
	
	        default:
	            // Any other item returns false so the system goes on with its default handling.
	            returnValue = false;
	    }
   	    	    
	    return returnValue;
}  
    
    /* (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	public void onStart() {
		super.onStart();
		// The Flurry session uses the key held by GameApp and is paired with onEndSession in
		// onStop.
		FlurryAgent.onStartSession(this,AkiEnvironnement.getFlurryLicence());
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	public void onStop()  {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	
}
