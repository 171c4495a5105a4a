/*
 * Shows the game's guess with its picture and records whether the player says it is right.
 * onCreate locks the yes/no buttons, starts a thread that loads the guess through PropositionWS,
 * and shows a progress dialog; the thread then calls fin_thread, which posts returnRes to the UI
 * thread to fill the views, unlock the buttons and dismiss the dialog. "Yes" raises the win
 * counters, appends the guess to the details string and either opens the bonus dialog or goes
 * straight to Wins. "No" opens the guess list after more than 70 questions and otherwise returns
 * to Continues. onDestroy detaches background drawables from the emptied layout.
 */
package net.lanrevio.akinatorlite;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adwhirl.AdWhirlLayout;
import com.adwhirl.AdWhirlTargeting;
import com.flurry.android.FlurryAgent;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.evriza.capptain.android.sdk.activity.CapptainActivity;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.Locale;

import net.lanrevio.ads.AdWhirlConfigurator;
import net.lanrevio.akinatorlite.apps.GameApp;
import net.lanrevio.akinatorlite.apps.PropositionWS;
import net.lanrevio.akinatorlite.data.FunctionAkinator;

public class Proposition extends CapptainActivity {
	
	private GameApp AkiEnvironnement;
	private ProgressDialog m_ProgressDialog;
	private Runnable viewOrders;
	/**
	 * Holds the text fillData put on screen; the Yes handler lowercases it and passes it to
	 * checkWinBonus.
	 */
	private String proptexte="";
	/**
	 * Assigned only in onDestroy, just before unbindDrawables reads it.
	 */
	private RelativeLayout root;
	/**
	 * Dialog id shared by showDialog, onCreateDialog and dismissDialog.
	 */
	static final int DIALOG_ANDROID_GOOGLE_SCHMIDT = 1;
 
	/**
	 * Posted to the UI thread by fin_thread once PropositionWS has loaded. It fills the views,
	 * re-enables the answer buttons and removes the progress dialog. A screen destroyed meanwhile,
	 * by a rotation for example, is left alone: its successor loads again.
	 */
	private Runnable returnRes = new Runnable() {
	   public void run() {
		   if (isDestroyed()) return;
		   fillData();
		   unlock();
		   m_ProgressDialog.dismiss();
	  	}
	};
	
	/**
	 * The activity's managed-dialog mechanism calls this only the first time an id is shown and
	 * reuses the dialog afterwards, so the listeners are attached once.
	 */
	protected Dialog onCreateDialog(int id) {
    	
    	/**
    	 * Listener for click on "full version" button
    	 */
    	OnClickListener listenerFullVersion = 
    		new View.OnClickListener() {       
				
	            public void onClick(View v) {
	            	Proposition.this.getCapptainAgent().sendSessionEvent("Full Version Button", null);
                	AkiEnvironnement.tap();
                	try{
                		// If starting the first store address throws, for example because no
                		// activity can handle it, the second address is tried instead.
                		Intent goToMarket = new Intent(Intent.ACTION_VIEW,Uri.parse(AkiEnvironnement.getFullVersionMarketURL()));
                    	startActivity(goToMarket);
                	}catch (Exception e) {
                		Intent goToMarket = new Intent(Intent.ACTION_VIEW,Uri.parse(AkiEnvironnement.getFullVersionAndroidMarketURL()));
                    	startActivity(goToMarket);
					}
	            	
	            }
    	};
    	
    	/**
    	 * Create the dialog
    	 */
        Dialog dialog;
        switch(id) {
        case DIALOG_ANDROID_GOOGLE_SCHMIDT:
        	// The dialog comes from GameApp, whose layout must contain the three button ids looked
        	// up below.
        	dialog = AkiEnvironnement.androidGoogleSchmidtWidget("androidGoogleSchmidt",this);
        	
        	//Full version button
        	Button btn = (Button)dialog.findViewById(R.id.btn_full_version);
            btn.setOnClickListener(listenerFullVersion);
          
            //Full version logo button
        	Button btn1 = (Button)dialog.findViewById(R.id.image_buy_full_version);
            btn1.setOnClickListener(listenerFullVersion);
                     
            //Close button
            Button btn2 = (Button)dialog.findViewById(R.id.close_button);
            
            OnClickListener listenerCloseAGE = 
        		new View.OnClickListener() {       
					
		            public void onClick(View v) {
		            	Proposition.this.dismissDialog(DIALOG_ANDROID_GOOGLE_SCHMIDT);
		            	// Closing the bonus dialog leads to Wins, the same place the non-bonus
		            	// path goes.
		            	startAkiWin();
		            }
	    	};
	            
	            btn2.setOnClickListener(listenerCloseAGE);
            
            break; 
	    default:
	        dialog = null;
	    }
	    return dialog;
	}
	
	public void startAkiWin()
	{
    	Intent akiwin = new Intent(Proposition.this, Wins.class);
    	startActivity(akiwin);   		
    	// Finished so that Back from Wins does not return to this guess.
    	finish();
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GoogleAnalyticsTracker gat = Tracker.getInstance().getTracker();
        if (gat != null) {
        	gat.trackPageView("/Proposition");
        	gat.dispatch();
        }
        setContentView(R.layout.proposition);
        
        AdWhirlConfigurator adWhirlConfigurator = new AdWhirlConfigurator(this, this.getResources().getString(R.string.adwhirl_key));

        AdWhirlLayout adWhirlLayout = adWhirlConfigurator.getAdWhirlLayout(12, 14);
        LinearLayout layout = (LinearLayout) findViewById(R.id.RelativeLayout01);
        layout.addView(adWhirlLayout);
       
        if (adWhirlLayout != null) {

        	// Targeting is configured only when a layout was returned.
        	adWhirlConfigurator.configurate(
        			/* age, Gender, interests, postalcode, testMode */
        			23, AdWhirlTargeting.Gender.MALE, new String[]{"games", "online", "gaming"}, "94123", false);
        } else {
        	Log.d("coucou", "adWhirl is null");
        }
        Log.d("coucou", "startActivity");
        
        AkiEnvironnement = (GameApp)getApplicationContext();
		AkiEnvironnement.setActivity(this);
		
        // Loading and locking happen on every creation, so a recreated activity (after a rotation)
        // loads the proposition again.
	        // The answer buttons stay unclickable until returnRes calls unlock, so no answer can
	        // be given before data arrives.
	        lock();
			//On va recuperer des photos, il faut un chargement.
			viewOrders = new Runnable(){
				public void run() {
				  	PropositionWS WS = new PropositionWS(getBaseContext());	
				  	WS.get_data(Proposition.this);
				  	fin_thread();
				  }
			};

			// The progress dialog is assigned on the UI thread before onCreate returns, and
			// returnRes is queued on that same thread, so dismiss always finds it set.
			Thread thread =  new Thread(null, viewOrders, "Load...");
			thread.start();
			m_ProgressDialog = ProgressDialog.show(Proposition.this, getString(R.string.PleaseWait),
		            getString(R.string.LoadKey), false);
		
		final Button btnYes = (Button)findViewById(R.id.btn_prop_yes);
		final Button btnNo = (Button)findViewById(R.id.btn_prop_no);
		btnYes.setOnClickListener(
				new OnClickListener(){
					public void onClick(View v)
					{
						
						AkiEnvironnement.tap(); 
						
				        // rajoute le nombre de parties jouees
				    	AkiEnvironnement.setNbGamePlayed("" + (AkiEnvironnement.getNbGamePlayed() + 1));
				    	AkiEnvironnement.setNbGlobalGame("" + (AkiEnvironnement.getNbGlobalGame() + 1));
						
				    	// nb win
				    	AkiEnvironnement.setNbGameWon("" + (AkiEnvironnement.getNbGameWon() + 1));
				    	btnYes.setTextColor(Color.parseColor("#B1B5C1"));
						
						//complete les details avec la proposition
						try {
				    		// Outside Russian and Japanese the guess and description are
				    		// URL-encoded and "]" is kept raw; in those two languages only "]" is
				    		// encoded, as "%5D", and the texts are appended as they are.
				    		if (!"ru".equals(Locale.getDefault().getLanguage()) && !"ja".equals(Locale.getDefault().getLanguage())){
								AkiEnvironnement.setDetails(AkiEnvironnement.getDetails() + "]"
									+ "&prop=" + URLEncoder.encode(AkiEnvironnement.getProposition()) 
									+ "&desc=" + URLEncoder.encode(AkiEnvironnement.getDescription(),"UTF-8") 
									+ "&id=" + AkiEnvironnement.getPropositionImageId());
								}else
								{
								//Akinator version Russe ou Japonais
								AkiEnvironnement.setDetails(AkiEnvironnement.getDetails() +
										URLEncoder.encode("]","UTF-8")
									+ "&prop=" + AkiEnvironnement.getProposition() 
									+ "&desc=" + AkiEnvironnement.getDescription() 
									+ "&id=" + AkiEnvironnement.getPropositionImageId());
								}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

				    	/** 
				    	 * Check if need to enable bonus Android Market Schmidt
				    	 */
				    	proptexte = proptexte.toLowerCase();
				    	boolean bonusWinned = AkiEnvironnement.checkWinBonus(proptexte);
				    	if (bonusWinned){
				    		androidGoogleSchmidt();
				    	}
				    	else
				    	{
				    		startAkiWin();
				    	}
						 
					}
				}
		);
		
		btnNo.setOnClickListener(
				new OnClickListener(){
					public void onClick(View v)
					{
						btnNo.setTextColor(Color.parseColor("#B1B5C1"));
						AkiEnvironnement.tap();
						
				    	// rajoute le nombre de Game played et number of game en general
						
						if( AkiEnvironnement.getNumQuestion() > 70)
						{
					    	AkiEnvironnement.setNbGamePlayed("" + (AkiEnvironnement.getNbGamePlayed() + 1));
					    	AkiEnvironnement.setNbGlobalGame("" + (AkiEnvironnement.getNbGlobalGame() + 1));
				    		//si le nombre de questions est > à 70 lancement de la liste
				    		Intent showlist = new Intent(Proposition.this, ShowListProposition.class);
				    		startActivity(showlist);   
						}else
						{
							//redirection vers la page de Continues
					    	Intent continues = new Intent(Proposition.this, Continues.class);
					    	// REORDER_TO_FRONT brings an existing Continues screen forward instead
					    	// of stacking a new one.
					    	continues.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);			    	
					    	startActivity(continues);

						}
						try {
							Proposition.this.finalize();
						} catch (Throwable e) {
							e.printStackTrace();
						}
						finish();					

					}
				}
		);
		

		GameApp.printUsedMemory(); //heap memory	
    }
    
		public void fin_thread()
		{
		    // Called on the loader thread; the work that touches views is handed to the UI thread.
		    runOnUiThread(returnRes);
		}
		
		private void fillData()
		{
			WeakReference<ImageView> img_perso = new WeakReference<ImageView>((ImageView) findViewById(R.id.ImgVproposition));

			try {
				Bitmap bmp = AkiEnvironnement.getSrPhotoBitmap().get();
				// Any failure, such as no stored bitmap, falls back to the lamp drawable.
				img_perso.get().setImageBitmap(ImageUtilities.scaleAndFrame(bmp, 300, 300));
				ImageUtilities.scaleAndFrame(bmp, 200, 200).getWidth(); //resultat non utilise
				ImageUtilities.scaleAndFrame(bmp, 200, 200).getHeight(); //resultat non utilise
			} catch (Exception e) {
				if(img_perso.get() != null)
				{
					img_perso.get().setImageResource(R.drawable.lamp);
				}
			}
			
		    final TextView tvProp = (TextView)findViewById(R.id.tv_prop_thinkof);

			// The custom name is shown only when guesses are flagged as shown and a non-empty
			// custom name exists.
			if(AkiEnvironnement.arePropositionShowed() && AkiEnvironnement.getNomPersonnalise() != null && !AkiEnvironnement.getNomPersonnalise().equals(""))//si l'alterego est déjà affiché
	    	{
	    		tvProp.setText(AkiEnvironnement.getNomPersonnalise());  
	    		proptexte = AkiEnvironnement.getNomPersonnalise();

	    	}else
	    	{ 
	    		String txt = AkiEnvironnement.getProposition();
	    		
	        	if (!AkiEnvironnement.getDescription().equals("")) {
	        		// No space is inserted: guess "X" with description "Y" displays as "X(Y)".
	        		txt += "("+AkiEnvironnement.getDescription()+")"; //description sur la proposition
	        	}
	    		
				tvProp.setText(txt);
				proptexte = txt;
		    	// Resets the display name to the plain guess, which Personnaliser compares against
		    	// to tell whether a custom name exists.
		    	AkiEnvironnement.setNom_a_afficher(AkiEnvironnement.getProposition());
	    	}
		}

    private void lock()
    {
		Button btnYes = (Button)findViewById(R.id.btn_prop_yes);
		Button btnNo = (Button)findViewById(R.id.btn_prop_no);
		btnYes.setClickable(false);
		btnNo.setClickable(false);
    }
    
    /**
     * The policy handler reads the image URL only when tapped, so it always uses the current
     * guess's image, encoded into the query string.
     */
    private void unlock()
    {
		Button btnYes = (Button)findViewById(R.id.btn_prop_yes);
		Button btnNo = (Button)findViewById(R.id.btn_prop_no);
		btnYes.setClickable(true);
		btnNo.setClickable(true);
		
		final TextView policy = (TextView)findViewById(R.id.Policy);

		policy.setOnClickListener(new OnClickListener(){
				
		public void onClick(View v) {
        	Proposition.this.getCapptainAgent().sendSessionEvent("Proposition Policy Button", null);
        	String urlimg = URLEncoder.encode(AkiEnvironnement.getUrl_image());
			Intent webpage = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.genie-game.example/privacy.php?img="+urlimg));
			startActivity(webpage);
		}
		});
    }

    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back frees resources and closes the screen. Other keys, such as volume, go on to the
    	// default handling.
    	if(keyCode == KeyEvent.KEYCODE_BACK)
    	{
    		AkiEnvironnement.freeRessource();
    		try {
				finalize();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			finish();
			return true;
    	}
    	   	return super.onKeyDown(keyCode, event);
    }
    
    @Override
	public void onLowMemory() {
	  super.onLowMemory();
	  	// Only logs; unlike the customisation screen, this one stays open.
	  	FunctionAkinator.Log("e","onLowMemory Proposition");
	}
    
    @Override
	  public void onStart() {
	    super.onStart();
	    FlurryAgent.onStartSession(this, AkiEnvironnement.getFlurryLicence());
	}
	
	@Override
	  public void onStop() {
	    super.onStop();
	    FlurryAgent.onEndSession(this);
	}

	@Override
	  public void onDestroy() {
	    super.onDestroy();
        // After this the layout holds no views, and the background drawables no longer reference
        // it. This waits for destroy, so a screen left with Home comes back whole.
        root = (RelativeLayout)findViewById(R.id.lyt_proposition);

        // Drawable callbacks are cleared before the views are removed from the layout.
        unbindDrawables();

        root.removeAllViews();
	    // Asks the runtime for a collection once the views are released.
	    System.gc();
	}

	// Detache les callbacks des drawables de fond pour liberer la memoire
    private void unbindDrawables()
    {
        final Drawable d = root.getBackground();
        d.setCallback(null);
        
        final LinearLayout conteneur = (LinearLayout)findViewById(R.id.Conteneur);

        // Views missing from the layout are skipped; the root background is used without a check.
        if(conteneur != null)
        {
            conteneur.getBackground().setCallback(null);
        }
        
        TextView bulleTextView = (TextView)findViewById(R.id.bulleTextView);

        if(bulleTextView != null)
        {
        	bulleTextView.getBackground().setCallback(null);        	
        }
        
    }
    
    
    public void androidGoogleSchmidt(){

		// The first call builds the dialog through onCreateDialog; later calls reuse it.
		showDialog(DIALOG_ANDROID_GOOGLE_SCHMIDT);
		
	}

}
