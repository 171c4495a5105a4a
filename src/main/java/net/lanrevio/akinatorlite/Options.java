/*
 * Lets the player edit game settings (the akinometer, vibration and proposition display switches,
 * the visual style and a statistics reset) and stores them in the shared GameApp only when Save is
 * pressed. onCreate copies the current GameApp values into the tmp fields. After that, the
 * checkbox listeners, style buttons and reset button change only those fields, and Save compares
 * each one with GameApp and writes the ones that differ, while Cancel finishes without writing. In
 * the light version the akinometer, customization and style controls open the full-version dialog
 * instead of changing anything, and vibration stays editable. Session events, page views and
 * Flurry sessions are sent to analytics along the way.
 */
package net.lanrevio.akinatorlite;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.adwhirl.AdWhirlLayout;
import com.adwhirl.AdWhirlTargeting;
import com.flurry.android.FlurryAgent;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.evriza.capptain.android.sdk.activity.CapptainActivity;

import java.lang.ref.WeakReference;

import net.lanrevio.ads.AdWhirlConfigurator;
import net.lanrevio.akinatorlite.apps.GameApp;
import net.lanrevio.akinatorlite.data.FunctionAkinator;

public class Options extends CapptainActivity {

	/**
	 * Application object cast from the application context; it is both the source of the stored
	 * settings and where Save writes them.
	 */
	private GameApp AkiEnvironnement;
	/**
	 * Pending values edited on screen; each starts as the stored GameApp value in onCreate and is
	 * written back only by Save, and only when it differs.
	 */
	private boolean tmp_display_akinometer;
	private boolean tmp_show_perso;
	private boolean tmpCanVibrate;
	/**
	 * Pending style name: one of normal, dj, summer, winter or night, or "time" after the lit
	 * style was clicked again to turn it off.
	 */
	private String tmp_style_akinator;
	/**
	 * Pending statistics reset, toggled by the reset button; Save zeroes the played and won counts
	 * only while it is true.
	 */
	private boolean initStat = false;

    static final int DIALOG_FULL_VERSION_ID = 0;

    /**
     * Builds the purchase dialog for showDialog(DIALOG_FULL_VERSION_ID); as a managed dialog it is
     * created on first use and reused by later showDialog calls. Any other id yields null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_FULL_VERSION_ID:
                dialog = AkiEnvironnement.buyFullVersionWidget("option", this);

                // The button and the image share one listener, so either opens the store page.
                Button fullVersion = (Button) dialog.findViewById(R.id.btn_full_version);
                View.OnClickListener listenerFullVersion = new View.OnClickListener() {
                    public void onClick(View arg0) {
                        // Track session event
                        getCapptainAgent().sendSessionEvent("Full Version Button", null);

						AkiEnvironnement.tap();
                        Intent goToMarket;
                        // The first URL is tried; if starting its activity throws, for example
                        // when no app handles that URI, the second URL is opened instead.
                        try{
                            goToMarket = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(AkiEnvironnement.getFullVersionMarketURL()));
                            startActivity(goToMarket);
                        }catch(Exception e){
                            goToMarket = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(AkiEnvironnement.getFullVersionAndroidMarketURL()));
                            startActivity(goToMarket);
                        }

                    }
                };
                fullVersion.setOnClickListener(listenerFullVersion);

                Button imagefullVersion = (Button) dialog.findViewById(R.id.image_buy_full_version);
                imagefullVersion.setOnClickListener(listenerFullVersion);

                Button closeBtn = (Button) dialog.findViewById(R.id.close_button);
                closeBtn.setText(getString(R.string.Close));
                View.OnClickListener listenerClose = new View.OnClickListener() {
                    public void onClick(View arg0) {
                        // Dismissing keeps the managed dialog, so the next buyFullVersion shows
                        // the same instance without rebuilding it.
                        dismissDialog(DIALOG_FULL_VERSION_ID);
                    }
                };
                closeBtn.setOnClickListener(listenerClose);
                break;

            default:
                dialog = null;
        }

        return dialog;
    }


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The tracker may be null, in which case both the page view here and the click event at
		// the end of onCreate are skipped.
		GoogleAnalyticsTracker t = Tracker.getInstance().getTracker();
		if(t != null){
			t.trackPageView("/Options");
			t.dispatch();
		}

		setContentView(R.layout.options);

		AdWhirlConfigurator adConfigurator = new AdWhirlConfigurator(this,getResources().getString(R.string.adwhirl_key));
		AdWhirlLayout adWhirlLayout = adConfigurator.getAdWhirlLayout();
        RelativeLayout root = (RelativeLayout) findViewById(R.id.RelativeLayout01);
        root.addView(adWhirlLayout);
        // Targeting is configured only when the ad layout exists; otherwise a debug line is
        // logged.
        if(adWhirlLayout != null){
            adConfigurator.configurate(23, AdWhirlTargeting.Gender.MALE, new String[]{"games", "online", "gaming"},"94123",false);
        }else{
            Log.d("coucou", "adWhirl is null") ;
        }

		// Activity context
		this.AkiEnvironnement = (GameApp) this.getApplicationContext();
		this.AkiEnvironnement.setActivity(this);

		// Snapshots the stored settings into the pending fields; everything up to Save edits only
		// these copies.
		this.tmp_display_akinometer = this.AkiEnvironnement.isAkinometerAvailable();
		this.tmpCanVibrate = this.AkiEnvironnement.isVibratationAvailable();
		this.tmp_show_perso = this.AkiEnvironnement.arePropositionShowed();
		this.tmp_style_akinator = this.AkiEnvironnement.getStyleAkinator();

		// Initialisation des checkBox

		this.initOptionsCheckBoxes();

		// With "no old style" as the previous value no button is turned off, so only the stored
		// style's button is lit and copied into tmp_style_akinator, e.g. stored "dj" lights dj and
		// sets the pending style to "dj"; a stored "time" matches no button and lights none.
		this.color_selected_style(this.AkiEnvironnement.getStyleAkinator(),"no old style");

		// Each of the five style buttons follows the same pattern: in the light version it opens
		// the purchase dialog, otherwise it passes its own style and the pending style to
		// color_selected_style.
		final ImageButton styleNormal = (ImageButton) findViewById(R.id.aki_style_normal);
		styleNormal.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Track session event
				getCapptainAgent().sendSessionEvent("Change Style Button", null);
				if ( AkiEnvironnement.isLightVersion()) {
					buyFullVersion();
				}else{
					AkiEnvironnement.tap();
					// Passing the pending style as the old one turns the lit button off first;
					// clicking the button that is already lit just turns it off.
					color_selected_style("normal", tmp_style_akinator);
				}
			}
		});

		final ImageButton styleDj = (ImageButton) findViewById(R.id.aki_style_dj);
		styleDj.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Track session event
				getCapptainAgent().sendSessionEvent("Change Style Button", null);
				if ( AkiEnvironnement.isLightVersion()) {
					buyFullVersion();
				}else{
					AkiEnvironnement.tap();
					color_selected_style("dj", tmp_style_akinator);
				}
			}
		});

		final ImageButton styleSummer = (ImageButton) findViewById(R.id.aki_style_summer);
		styleSummer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Track session event
				getCapptainAgent().sendSessionEvent("Change Style Button", null);
				if ( AkiEnvironnement.isLightVersion()) {
					buyFullVersion();
				}else{
					AkiEnvironnement.tap();
					color_selected_style("summer", tmp_style_akinator);
				}
			}
		});

		final ImageButton styleWinter = (ImageButton) findViewById(R.id.aki_style_winter);
		styleWinter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Track session event
				getCapptainAgent().sendSessionEvent("Change Style Button", null);
				if ( AkiEnvironnement.isLightVersion()) {
					buyFullVersion();
				}else{
					AkiEnvironnement.tap();
					color_selected_style("winter", tmp_style_akinator);
				}
			}
		});

		final ImageButton styleNight = (ImageButton) findViewById(R.id.aki_style_night);
		styleNight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Track session event
				getCapptainAgent().sendSessionEvent("Change Style Button", null);
				if (AkiEnvironnement.isLightVersion()) {
					buyFullVersion();
				}else{
					AkiEnvironnement.tap();
					color_selected_style("night", tmp_style_akinator);
				}
			}
		});

	    DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Style buttons get a square minimum size of one fifth of the screen width, capped at 100
		// px: a 480 px screen gives 96, while a 720 px screen gives 144, which is cut to 100.
		int width_style_aki = (int) (dm.widthPixels*0.2);

		if(width_style_aki>100) width_style_aki = 100;

        styleNormal.setMinimumWidth(width_style_aki);
		styleNormal.setMinimumHeight(width_style_aki);

		styleDj.setMinimumWidth(width_style_aki);
		styleDj.setMinimumHeight(width_style_aki);

		styleNight.setMinimumWidth(width_style_aki);
		styleNight.setMinimumHeight(width_style_aki);

		styleSummer.setMinimumWidth(width_style_aki);
		styleSummer.setMinimumHeight(width_style_aki);

		styleWinter.setMinimumWidth(width_style_aki);
		styleWinter.setMinimumHeight(width_style_aki);

		Button cancel = (Button) findViewById(R.id.btnCancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Leaves without saving, so every pending change and an armed stats reset are
				// discarded.
				AkiEnvironnement.tap();
				finish();
			}
		});

		Button init = (Button) findViewById(R.id.btInitStats);
		init.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {

		    	// Track session event
				getCapptainAgent().sendSessionEvent("Options Init Button", null);

		    	AkiEnvironnement.tap();
		        // The first press arms the reset and shows a warning; a second press disarms it.
		        // Nothing is erased until Save.
		        if (initStat){
		        	initStat = false;
		        } else{
		        	Toast.makeText(getBaseContext(), getString(R.string.WarnAboutStats), Toast.LENGTH_LONG).show();
		        	initStat = true;
		        }
		    }
		});

		final CheckBox chkAkinometer = (CheckBox) findViewById(R.id.CheckAkinometer);
		final CheckBox chkVibreur = (CheckBox) findViewById(R.id.CheckVibreur);
		final CheckBox chkPerso = (CheckBox) findViewById(R.id.CheckPerso);

		final ImageView akinometer = (ImageView) findViewById(R.id.icon);
		final ImageView vibreur = (ImageView) findViewById(R.id.tel_vibrating);
		final ImageView personnalisation = (ImageView) findViewById(R.id.ImgPersonnaliser);

		// These listeners are attached only after initOptionsCheckBoxes has filled the boxes in
		// onCreate, so that first fill triggers none of them.
		chkAkinometer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				// Track session event
				getCapptainAgent().sendSessionEvent("Akinometer Check Button", null);

				AkiEnvironnement.tap();
				// In the light version the box is set back to the stored value and the purchase
				// dialog is shown. Setting the box back fires this listener again, and that nested
				// call finds the box already matching. true keeps an unsaved vibration choice.
				if ( AkiEnvironnement.isLightVersion()) {
					initOptionsCheckBoxes(true);
					buyFullVersion();
				}else{
						AkiEnvironnement.tap();
						if (isChecked) {
							// Full opacity marks an enabled option and alpha 100 a disabled one.
							akinometer.setAlpha(255);
							tmp_display_akinometer = true;
						} else {
							akinometer.setAlpha(100);
							tmp_display_akinometer = false;
						}
					}
				}
			}
		);

		// Vibration has no light-version check, so it can be changed in either version.
		chkVibreur.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				// Track session event
				getCapptainAgent().sendSessionEvent("Vibration Check Button", null);

				AkiEnvironnement.tap();
				if (isChecked) {
					tmpCanVibrate = true;
					vibreur.setAlpha(255);
				} else {
					tmpCanVibrate = false;
					vibreur.setAlpha(100);
				}
			}
		});

		chkPerso.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				// Track session event
				getCapptainAgent().sendSessionEvent("Customization Check Button", null);

				AkiEnvironnement.tap();
				// Same light-version handling as the akinometer box: both boxes return to their
				// stored values and the purchase dialog opens.
				if ( AkiEnvironnement.isLightVersion()) {
					initOptionsCheckBoxes(true);
					buyFullVersion();
				}else{
					AkiEnvironnement.tap();
					if (isChecked) {
						personnalisation.setAlpha(255);
						tmp_show_perso = true;

					} else {
						personnalisation.setAlpha(100);
						tmp_show_perso = false;
					}
				}
			}

		});

		Button save = (Button) findViewById (R.id.BtnSave);
		save.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				AkiEnvironnement.LogOption();

				AkiEnvironnement.tap();
				// The counts are stored as strings and reset to "0" only when the reset was left
				// armed.
				if(initStat){
					AkiEnvironnement.setNbGamePlayed("0");
					AkiEnvironnement.setNbGameWon("0");
					Toast.makeText(getBaseContext(), getString(R.string.StatsDeleted), Toast.LENGTH_LONG).show();
				}

				// Each setting is written only when its pending value differs from what GameApp
				// holds, so an unchanged setting causes no setter call.
				if (tmp_show_perso != AkiEnvironnement.arePropositionShowed()) {
					AkiEnvironnement.setShowProposition(tmp_show_perso);
				}

				if (tmp_display_akinometer != AkiEnvironnement.isAkinometerAvailable()) {
					AkiEnvironnement.setAkinometerAvailable(tmp_display_akinometer);
				}

				if (tmpCanVibrate != AkiEnvironnement.isVibratationAvailable()) {
					AkiEnvironnement.setCanVibrate(tmpCanVibrate);
				}

				if (!tmp_style_akinator.equals(AkiEnvironnement.getStyleAkinator())) {
					AkiEnvironnement.setStyleAkinator(tmp_style_akinator);
				}

				AkiEnvironnement.tap();
				finish();
				// finish() only schedules the activity's end, so this LogOption call still runs,
				// after all the writes above.
				AkiEnvironnement.LogOption();
			}
		});

		// Skipped when the activity is recreated from saved state, so a recreation is not counted
		// as a second visit.
		if (savedInstanceState == null) {
		// only on the first creation of this activity
		FlurryAgent.onEvent("Options");
		if (t != null) {
			t.trackEvent("Clicks",  "Button", "Options", 77);
		}
	}
	}

	/**
	 * Fills all three boxes, vibration included, from the stored settings.
	 */
	public void initOptionsCheckBoxes() {
		this.initOptionsCheckBoxes(false);
	}

	/**
	 * Boxes are set from GameApp, not from the pending fields, so unsaved akinometer and
	 * customization edits are undone. A disabled option also dims its icon to alpha 100; an
	 * enabled one only checks the box and leaves the icon's alpha as it is. Once listeners are
	 * attached, setChecked fires them only when the state actually changes.
	 */
	public void initOptionsCheckBoxes(boolean keepVibration) {

		final ImageView akinometer = (ImageView) findViewById(R.id.icon);
		final ImageView vibreur = (ImageView) findViewById(R.id.tel_vibrating);
		final ImageView personnalisation = (ImageView) findViewById(R.id.ImgPersonnaliser);

		final CheckBox chkAkinometer = (CheckBox) findViewById(R.id.CheckAkinometer);
		final CheckBox chkVibreur = (CheckBox) findViewById(R.id.CheckVibreur);
		final CheckBox chkPerso = (CheckBox) findViewById(R.id.CheckPerso);

		if (!AkiEnvironnement.arePropositionShowed()) {
			personnalisation.setAlpha(100);
			chkPerso.setChecked(false);
		} else {
			chkPerso.setChecked(true);
		}

		if (!AkiEnvironnement.isAkinometerAvailable()) {
			akinometer.setAlpha(100);
			chkAkinometer.setChecked(false);
		} else {
			chkAkinometer.setChecked(true);
		}

		// keepVibration leaves the vibration checkbox as it is
		if (!keepVibration) {
			if (!AkiEnvironnement.isVibratationAvailable()) {
				vibreur.setAlpha(100);
				chkVibreur.setChecked(false);
			} else {
				chkVibreur.setChecked(true);
			}

		}
	}

	/**
	 * Turns off the button of old_style, then lights the button of new_style and makes it the
	 * pending style. When both names are equal the button stays off and the pending style becomes
	 * "time". A name matching no button changes no drawable: ("dj", "time") only lights dj and
	 * stores "dj".
	 */
	public void color_selected_style(String new_style, String old_style){
		FunctionAkinator.Log(new_style,old_style);
		if(old_style.equals("dj")){
			WeakReference<ImageButton> styleDj = new WeakReference<ImageButton>((ImageButton) findViewById(R.id.aki_style_dj));
			styleDj.get().setBackgroundResource(R.drawable.dj_off);
		}else{
			if(old_style.equals("summer")){
				WeakReference<ImageButton> styleSummer = new WeakReference<ImageButton>((ImageButton) findViewById(R.id.aki_style_summer));
				styleSummer.get().setBackgroundResource(R.drawable.summer_off);
			}
			else{
				if(old_style.equals("winter")){
					WeakReference<ImageButton> styleWinter = new WeakReference<ImageButton>((ImageButton) findViewById(R.id.aki_style_winter));
					styleWinter.get().setBackgroundResource(R.drawable.winter_off);
				}
				else{
					if(old_style.equals("night")){
						WeakReference<ImageButton> styleNight = new WeakReference<ImageButton>((ImageButton) findViewById(R.id.aki_style_night));
						styleNight.get().setBackgroundResource(R.drawable.night_off);
					}else{
						if(old_style.equals("normal")){
							WeakReference<ImageButton> styleNormal = new WeakReference<ImageButton>((ImageButton) findViewById(R.id.aki_style_normal));
							styleNormal.get().setBackgroundResource(R.drawable.normal_off);
						}
					}
				}
			}
		}

		// e.g. old "summer", new "night": summer goes off, night lights and the pending style
		// becomes "night"; old "night", new "night": night goes off and the pending style becomes
		// "time".
		if (!old_style.equals(new_style)){
			if(new_style.equals("dj")){
				WeakReference<ImageButton> styleDj = new WeakReference<ImageButton>((ImageButton) findViewById(R.id.aki_style_dj));
				styleDj.get().setBackgroundResource(R.drawable.dj);
			}else{
				if(new_style.equals("summer")){
					WeakReference<ImageButton> styleSummer = new WeakReference<ImageButton>((ImageButton) findViewById(R.id.aki_style_summer));
					styleSummer.get().setBackgroundResource(R.drawable.summer);
				}
				else{
					if(new_style.equals("winter")){
						WeakReference<ImageButton> styleWinter = new WeakReference<ImageButton>((ImageButton) findViewById(R.id.aki_style_winter));
						styleWinter.get().setBackgroundResource(R.drawable.winter);
					}
					else{
						if(new_style.equals("night")){
							WeakReference<ImageButton> styleNight = new WeakReference<ImageButton>((ImageButton) findViewById(R.id.aki_style_night));
							styleNight.get().setBackgroundResource(R.drawable.night);
						}else{
							if(new_style.equals("normal")){
								WeakReference<ImageButton> styleNormal = new WeakReference<ImageButton>((ImageButton) findViewById(R.id.aki_style_normal));
								styleNormal.get().setBackgroundResource(R.drawable.normal);
							}
						}
					}
				}
			}
			this.tmp_style_akinator = new_style;
		}
		else{
			this.tmp_style_akinator = "time";
		}
	}

  @Override
  public void onStart() {
    super.onStart();
    // The Flurry session opens here and closes in onStop, so each visible period of the activity
    // is one session.
    FlurryAgent.onStartSession(this,  AkiEnvironnement.getFlurryLicence());
  }

  @Override
  public void onStop() {
    super.onStop();
    FlurryAgent.onEndSession(this);
  }

	/**
	 * Opens the managed purchase dialog built in onCreateDialog.
	 */
	public void buyFullVersion(){
			this.showDialog(DIALOG_FULL_VERSION_ID);

	}
}
