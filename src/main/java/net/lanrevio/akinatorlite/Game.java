/*
 * Runs one guessing session as an Android activity. On first creation, onCreate locks the answer
 * buttons and calls initGame, which fetches either a fresh game or the continuation of a game on a
 * background thread. Each background fetch ends by posting returnRes to the UI thread; returnRes
 * resets the button colours, draws the state held in the shared GameApp application object through
 * fillData, and unlocks the buttons. Each answer button locks the buttons and calls new_question,
 * which shows a proposal, offers the full-version dialog, or fetches the next question in the same
 * background-then-returnRes way.
 */
package net.lanrevio.akinatorlite;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.evriza.capptain.android.sdk.activity.CapptainActivity;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.Random;

import net.lanrevio.akinatorlite.apps.GameApp;
import net.lanrevio.akinatorlite.apps.GameWS;
import net.lanrevio.akinatorlite.data.FunctionAkinator;

public class Game extends CapptainActivity {
	/**
	 * Answer codes passed from the click listeners through new_question to get_data_new_question.
	 */
	final int YES = 0;
	final int NO = 1;
	final int DONTKNOW = 2;
	final int PROBABLY = 3;
	final int PROBABLYNOT = 4;
	private Button _btnYes;
	private Button _btnNo;
	private Button _btnDontKnow;
	private Button _btnProbably;
	private Button _btnProbablyNot;
	/**
	 * Static and replaced both in onCreate and inside the akinometer thread, so new_question
	 * always calls canPropose, propose and get_data_new_question on whichever instance was stored
	 * last.
	 */
	private static GameWS WS;
	private TextView num_question;
	private TextView txt_question;
	/**
	 * Each background start overwrites _thread and getContents; only the latest thread and task
	 * are kept.
	 */
	private Thread _thread;
	private Runnable getContents;
	private ImageView _akinometer;
	/**
	 * A soft reference lets the animation be reclaimed under memory pressure; returnAkinometer
	 * catches the NullPointerException that get() then causes.
	 */
	SoftReference<AnimationDrawable> animometerAnimation;
	private GameApp AkiEnvironnement;
	 /** The dialog ID for the FullVersion dialog */
	static final int DIALOG_FULL_VERSION_ID = 0;
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		   case DIALOG_FULL_VERSION_ID:  // For the full version dialog
		      dialog = AkiEnvironnement.buyFullVersionWidget("proposition",this);
		      dialog.setTitle(getString(R.string.WantToContinue));

		      // Initializes the buttons in the full version dialog
		      // Creates and adds an listener to the button.
		      Button fullVersion = (Button) dialog.findViewById(R.id.btn_full_version);
		      OnClickListener listenerFullVersion = new OnClickListener() {
		         public void onClick(View v) {
		        	 Game.this.getCapptainAgent().sendSessionEvent("Full Version Button", null);
		        	 AkiEnvironnement.tap();
			            Intent goToMarket = null;
		            // The first market URL is tried first; any exception from parsing it or
		            // starting the activity falls back to the second URL.
		            try {
		            	goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(AkiEnvironnement.getFullVersionMarketURL()));
		            	Game.this.startActivity(goToMarket);
		            }catch (Exception e){
		            	goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(AkiEnvironnement.getFullVersionAndroidMarketURL()));
		            	Game.this.startActivity(goToMarket);
		            }
		            
		            // Dismissing fires the dismiss listener below, which finishes this activity.
		            Game.this.dismissDialog(DIALOG_FULL_VERSION_ID);
		            AkiEnvironnement.freeRessource();

		         }
		      };
		      fullVersion.setOnClickListener(listenerFullVersion);
		      Button imagefullVersion = (Button) dialog.findViewById(R.id.image_buy_full_version);
		      imagefullVersion.setOnClickListener(listenerFullVersion);
		      
		      Button closeBtn = (Button) dialog.findViewById(R.id.close_button);
		      OnClickListener listenerClose = new OnClickListener() {
		    	  public void onClick(View v) {
		    		  Game.this.dismissDialog(DIALOG_FULL_VERSION_ID);
		    		  AkiEnvironnement.freeRessource();

		    	  }
		      };
		      closeBtn.setOnClickListener(listenerClose);
		      
		      break;
		   }
		   // Any dismissal, whether by buying, closing or cancelling, ends the Game activity.
		   OnDismissListener dismissListener = new OnDismissListener() {
	           public void onDismiss(DialogInterface dialog) {
	        	   Game.this.finish();
	           }
	       };
		   dialog.setOnDismissListener(dismissListener);
		   return dialog;
		}
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		GoogleAnalyticsTracker t = Tracker.getInstance().getTracker();
		if(t != null){
			t.trackPageView("/Nouveau Jeu");
			t.dispatch();
		}
		
		// GameApp is the application object, so its game state outlives this activity and is
		// shared with any recreated instance.
		AkiEnvironnement = (GameApp) getApplicationContext();
		AkiEnvironnement.setActivity(this);
		WS = new GameWS(getBaseContext());
		setContentView(R.layout.game);
		_btnYes = (Button) findViewById(R.id.btn_yes);
		_btnNo = (Button) findViewById(R.id.btn_no);
		_btnDontKnow = (Button) findViewById(R.id.btn_dont_know);
		_btnProbably = (Button) findViewById(R.id.btn_probably);
		_btnProbablyNot = (Button) findViewById(R.id.btn_probably_not);
		txt_question = (TextView) findViewById(R.id.question);
		_akinometer = (ImageView) findViewById(R.id.Akinometer);
		// Must come after the views are looked up, because lock_button clears txt_question and
		// disables the buttons.
		lock_button();
		int id_ressource_image = AkiEnvironnement.get_aki_face_id();
		if (id_ressource_image != -1){
			AkiEnvironnement.ImageViewAkinator(id_ressource_image);
		}
		redimensionne();
		// A fetch starts only on fresh creation; after recreation, onRestoreInstanceState and
		// onResume redraw from GameApp without fetching again.
		if (savedInstanceState == null) {
			initGame();
		}
		GameApp.printUsedMemory();
		
	}
	
	
	private void initGame() {
		// The new-game flag chooses between starting a game and continuing the current one.
		if(AkiEnvironnement.getNewGame()){
			FunctionAkinator.Log("New Game");
			FlurryAgent.onEvent("Nouvelle partie");
			GoogleAnalyticsTracker t = Tracker.getInstance().getTracker();
			if (t != null) {
				t.trackEvent("Clicks", "Button", "Nouvelle partie", 77);
			}
			getContents = new Runnable() {
				public void run() {
					// Picks a server index from 0 to 9 at random and allows two tries; if
					// get_data_new_game returns false, the fallback fetch runs with the same
					// limit.
					int numero_server = new Random().nextInt(10);
					int nombre_essai_max = 2;
					GameWS WS = new GameWS(getBaseContext());
					boolean ActiverSecours = !WS.get_data_new_game(numero_server,nombre_essai_max); 
					if (ActiverSecours){
						WS.get_data_new_game_secours(nombre_essai_max);
					}
					runOnUiThread(returnRes);
				}
			};
			_thread = new Thread(null, getContents, "Getting content for new game");
			_thread.start();
			// Runs on the UI thread as soon as the thread starts, so a later recreation continues
			// the game instead of starting another.
			AkiEnvironnement.decreaseNumberOfGameLeft();
			AkiEnvironnement.setNewGame(false);
		}
		else{
			FunctionAkinator.Log("On continue la partie");
			FlurryAgent.onEvent("Reprise d'une partie en cours");
			GoogleAnalyticsTracker t = Tracker.getInstance().getTracker();
			if (t != null) {
				t.trackEvent("Clicks", "Button", "Reprise d'une partie en cours", 77);
			}
			
			// Continuing fetches data through get_data_not_this_proposition before the question is
			// redrawn.
			getContents = new Runnable() {
				public void run() {
					GameWS WS = new GameWS(getBaseContext());
					WS.get_data_not_this_proposition();
					runOnUiThread(returnRes);
				}
				
			};
			_thread = new Thread(null, getContents, "Getting content for new game");
			_thread.start();
		}
		
	}
	private Runnable returnAkinometer = new Runnable() {
		// Posted by the akinometer thread once the animation is built; the empty catch skips the
		// animation when the reference is cleared or holds null.
		public void run() {
			FunctionAkinator.Log("fin du process on va lancer l'akinometer");
			try{
				_akinometer.setBackgroundDrawable(animometerAnimation.get());
				animometerAnimation.get().start();
				FunctionAkinator.Log("fin annim");
			}catch (NullPointerException npE) {

			}
		}
	};

	private Runnable returnRes = new Runnable() {
		// The common end of every background fetch: it restores the text colour that a pressed
		// button received and then redraws and unlocks.
		public void run() {
			String color_hexa = "#3B372C";
			_btnYes.setTextColor(Color.parseColor(color_hexa));
			_btnNo.setTextColor(Color.parseColor(color_hexa));
			_btnDontKnow.setTextColor(Color.parseColor(color_hexa));
			_btnProbably.setTextColor(Color.parseColor(color_hexa));
			_btnProbablyNot.setTextColor(Color.parseColor(color_hexa));
			fillData();
			unlock_button();

		}
	};

	private void fillData() {

		num_question = (TextView) findViewById(R.id.QuestionNumber);

		// Three cases: a security refusal opens the Security activity, any other error shows the
		// message with blank buttons, and otherwise the question is shown.
		if (AkiEnvironnement.isError()) {
			if (AkiEnvironnement.isSecurityIssue()) {
				//cas où la question n'a pas ete posé pour une raison de securité

				Intent security = new Intent(Game.this, Security.class);
				// The refusal text travels in the "SECURITY" extra, and this activity finishes so
				// that Back does not return to it.
				security.putExtra("SECURITY", AkiEnvironnement.getQuestion());
				finish();
				startActivity(security);
			}

			else{
				//cas ou le jeu a plante
				try {
					// set_aki_face_id returns the id passed to ImageViewAkinator; if loading it
					// runs out of memory, -1 is passed instead.
					AkiEnvironnement.ImageViewAkinator(AkiEnvironnement.set_aki_face_id(9));
				} catch (OutOfMemoryError e) {
					AkiEnvironnement.ImageViewAkinator(-1);

				}
				_btnYes.setText(" ");
				_btnYes.setClickable(false);
				_btnNo.setText(" ");
				_btnNo.setClickable(false);
				_btnDontKnow.setText(" ");
				_btnDontKnow.setClickable(false);
				_btnProbably.setText(" ");
				_btnProbably.setClickable(false);
				_btnProbablyNot.setText(" ");
				_btnProbablyNot.setClickable(false);
				txt_question.setText(AkiEnvironnement.getQuestion());
			}
		}
		else {
			// The question number shown is one more than the stored index, so index 0 shows as
			// question 1.
			num_question.setText(getString(R.string.QuestionKey) + " "
					+ (AkiEnvironnement.getNumQuestion() + 1));
			txt_question.setText(AkiEnvironnement.getQuestion());
			Change_Aki_face();
			// Evenement click
			_btnYes.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					lock_button();
					AkiEnvironnement.tap();
					new_question(YES);
					_btnYes.setTextColor(Color.parseColor("#B1B5C1"));
				}
			});

			_btnNo.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					lock_button();
					AkiEnvironnement.tap();
					_btnNo.setTextColor(Color.parseColor("#B1B5C1"));
					new_question(NO);
				}
			});
			_btnDontKnow.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					lock_button();
					AkiEnvironnement.tap();
					_btnDontKnow.setTextColor(Color.parseColor("#B1B5C1"));
					new_question(DONTKNOW);
				}
			});
			_btnProbably.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					lock_button();
					AkiEnvironnement.tap();
					_btnProbably.setTextColor(Color.parseColor("#B1B5C1"));
					new_question(PROBABLY);
				}
			});
			_btnProbablyNot.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					lock_button();
					AkiEnvironnement.tap();
					_btnProbablyNot.setTextColor(Color.parseColor("#B1B5C1"));
					new_question(PROBABLYNOT);
				}
			});

			_btnYes.setText(R.string.Yes);
			_btnNo.setText(R.string.No);
			_btnDontKnow.setText(R.string.Dont_know);
			_btnProbably.setText(R.string.Probably);
			_btnProbablyNot.setText(R.string.Probably_not);
		}

	}

	private void Change_Aki_face() {
		// -1 means no image to show; an OutOfMemoryError while loading is ignored and the current
		// image stays.
		int ressource_id = AkiEnvironnement.get_aki_face_id();
		if (ressource_id != -1) {
			try {
				AkiEnvironnement.ImageViewAkinator(ressource_id);
			} catch (OutOfMemoryError e) {
			}
		}
		GameApp.printUsedMemory();

	}

	/**
	 * Sizes are fractions of the screen. On 480x800 buttons are 144x80 and the akinometer 240x320.
	 * Button sizes are applied only when orientation is not portrait.
	 */
	private void redimensionne() {

		int width_screen = AkiEnvironnement.getWidth_screen();
		int height_screen = AkiEnvironnement.getHeight_screen();

		int width_btn_YesNoMayBe = (int) (width_screen * 0.3);
		int width_btn_probably = (int) (width_screen * 0.3);
		int height_btn = (int) (height_screen * 0.1);
		int width_animometer = (int) (width_screen * 0.5);
		int height_animometer = (int) (height_screen * 0.4);

		// Landscape only, for example a stored size of 800 by 480: the buttons become 240 wide and
		// 48 high, with the height capped at 50, and the akinometer becomes 240 by 96.
		if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
			// paysage
			FunctionAkinator.Log("height : " + height_btn);
			if (height_btn > 50) {
				height_btn = 50;
			}
			FunctionAkinator.Log("height : " + height_btn);
			width_animometer = (int) (width_screen * 0.3);
			height_animometer = (int) (height_screen * 0.2);

			_akinometer.setMaxHeight(height_animometer);
			_akinometer.setMaxWidth(width_animometer);

			_btnYes.setMinimumWidth(width_btn_YesNoMayBe);
			_btnNo.setMinimumWidth(width_btn_YesNoMayBe);
			_btnDontKnow.setMinimumWidth(width_btn_YesNoMayBe);
			_btnProbably.setMinimumWidth(width_btn_probably);
			_btnProbablyNot.setMinimumWidth(width_btn_probably);

			_btnYes.setMinHeight(height_btn);
			_btnNo.setMinHeight(height_btn);
			_btnDontKnow.setMinHeight(height_btn);
			_btnProbably.setMinHeight(height_btn);
			_btnProbablyNot.setMinHeight(height_btn);
		}
		// The akinometer minimum size applies in both orientations, using the portrait fractions
		// unless landscape replaced them.
		_akinometer.setVisibility(View.VISIBLE);
		_akinometer.setMinimumHeight(height_animometer);
		_akinometer.setMinimumWidth(width_animometer);

	}

	private void change_akinometer() {
		// When the akinometer is available, the animation is built on a background thread, wrapped
		// in a soft reference and handed to returnAkinometer on the UI thread.
		if (AkiEnvironnement.isAkinometerAvailable()) {
			try {
				getContents = new Runnable() {
					public void run() {
						FunctionAkinator.Log("Process en cours");
						// Replaces the static WS that new_question uses.
						WS = new GameWS(getBaseContext());
						animometerAnimation = new SoftReference<AnimationDrawable>(WS.getAnimationAkinometer());
						runOnUiThread(returnAkinometer);
					}
				};
				_thread = new Thread(null, getContents, "Getting content for new game");
				_thread.start();
			} catch (OutOfMemoryError outE) {
				// error
				FunctionAkinator.Log("e", "Akinometer", outE);
				// Marks the akinometer unavailable, so onResume hides it and later unlocks skip
				// this load.
				AkiEnvironnement.setAkinometerAvailable(false);
			}
		}
	}

	public void new_question(final int answer) {
		// Until GameApp holds a web service, a game number and a signature, the click only logs,
		// and the buttons stay locked from the listener.
		if (AkiEnvironnement.getWebService() == null || AkiEnvironnement.getNumGame() == null
				|| AkiEnvironnement.getSignature() == null
				|| AkiEnvironnement.getWebService().equals("")
				|| AkiEnvironnement.getNumGame().equals("")
				|| AkiEnvironnement.getSignature().equals("")) {
			FunctionAkinator.Log("Be patient !");
		}
		else{
			if(WS.canPropose()){
				// When a proposal is ready, the light version without games left shows the
				// full-version dialog; otherwise the proposal is shown.
				if(!(AkiEnvironnement.canContinueGame()) && (AkiEnvironnement.isLightVersion())){
					this.buyFullVersion();
				}
				else{
					WS.propose();
				}
			}
			else{
				getContents = new Runnable() {
					public void run() {
						try {
							WS.get_data_new_question(answer);
						} catch (Exception e) {
							FunctionAkinator.Log("e", "Probleme lors du process de new question ", e);
						} finally {
							// Because this is in finally, returnRes runs even when the fetch
							// throws, so the buttons are unlocked again.
							runOnUiThread(returnRes);
						}
					}
				};
				_thread = new Thread(null, getContents, "Getting content for new question");
				_thread.start();
			}
			
		}
		GameApp.printUsedMemory();
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// After recreation no fetch runs, so the buttons are unlocked here, the face is reset to
		// id 19 and the sizes are applied again.
		super.onRestoreInstanceState(savedInstanceState);
		unlock_button();
		AkiEnvironnement.set_aki_face_id(19);
		Change_Aki_face();
		redimensionne();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// GameApp keeps a reference to the current activity, so each resumed instance registers
		// itself again.
		AkiEnvironnement.setActivity(this);
		AkiEnvironnement.set_aki_face_id(19);
		Change_Aki_face();
		if (AkiEnvironnement.isAkinometerAvailable()) {
			_akinometer.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE: the view keeps its space in the layout.
			_akinometer.setVisibility(View.INVISIBLE);
		}
		int id_image = AkiEnvironnement.get_aki_face_id();
		if (id_image != -1) {
			AkiEnvironnement.ImageViewAkinator(id_image);
		}
		// Redraws the question from GameApp state each time the activity returns to the
		// foreground.
		fillData();
	}

	private void lock_button() {
		// The progress circle and the question number are looked up again on every call.
		WeakReference<ProgressBar> _cercle=new 
				WeakReference<ProgressBar>((ProgressBar) findViewById(R.id.ProgressBar));
		_cercle.get().setVisibility(View.VISIBLE);
		// CACHER numero question
		num_question = (TextView) findViewById(R.id.QuestionNumber);
		num_question.setVisibility(View.INVISIBLE);
		txt_question.setText("");
		_btnYes.setClickable(false);
		_btnNo.setClickable(false);
		_btnDontKnow.setClickable(false);
		_btnProbably.setClickable(false);
		_btnProbablyNot.setClickable(false);
		
		
	}

	private void unlock_button() {
		// Focus goes to No and then to Yes, so Yes ends up focused.
		_btnNo.requestFocus();
		_btnYes.requestFocus();
		WeakReference<ProgressBar> _cercle=new 
				WeakReference<ProgressBar>((ProgressBar) findViewById(R.id.ProgressBar));
		_cercle.get().setVisibility(View.INVISIBLE);
		num_question = (TextView) findViewById(R.id.QuestionNumber);
		num_question.setVisibility(View.VISIBLE);
		// Every unlock starts another akinometer load when one is available.
		change_akinometer();

		_btnYes.setClickable(true);
		_btnNo.setClickable(true);
		_btnDontKnow.setClickable(true);
		_btnProbably.setClickable(true);
		_btnProbablyNot.setClickable(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.game, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Going home frees GameApp resources and ends the game screen; Options opens on top of it.
		case R.id.menuAccueil:
			AkiEnvironnement.freeRessource();
			finish();
			return true;
		case R.id.menuOptions:
			Intent option = new Intent(Game.this, Options.class);
			startActivity(option);
			return true;
		default:
			return false;
		}
	}
	/**
	 * Back and Menu are consumed here; Menu opens the options panel itself. Other keys, such as
	 * volume, go on to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AkiEnvironnement.freeRessource();
			finish();
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			this.getWindow().openPanel(
					Window.FEATURE_OPTIONS_PANEL,
					new KeyEvent(KeyEvent.ACTION_DOWN,
							KeyEvent.KEYCODE_MENU));
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onLowMemory() {
	    super.onLowMemory();
	    FunctionAkinator.Log("e","onLowMemory GAME");
	}
	
	@Override
	public void onStart() {
	    super.onStart();
	    // Pairs with onEndSession in onStop, so an analytics session spans the time the activity
	    // is visible.
	    FlurryAgent.onStartSession(this, AkiEnvironnement.getFlurryLicence());
	}

	@Override
	public void onStop() {
	   super.onStop();
	   FlurryAgent.onEndSession(this);
	}
	public void buyFullVersion(){
		// The managed-dialog API calls onCreateDialog the first time and reuses that dialog
		// afterwards.
		showDialog(DIALOG_FULL_VERSION_ID);
	}

	
}
