package net.lanrevio.ads;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.RelativeLayout;

import com.adwhirl.AdWhirlLayout;
import com.adwhirl.AdWhirlManager;
import com.adwhirl.AdWhirlTargeting;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Builds AdWhirl banner layouts sized for the screen density, and registers itself as their
 * AdWhirl callback.
 */
public class AdWhirlConfigurator implements AdWhirlLayout.AdWhirlInterface {

	private Activity act;
	private String ADWHIRL_KEY;
	private String TAG = "AdWhirlConfigurator";
	private int width = 320, height = 52;

	public AdWhirlConfigurator(Activity act, String adwhirl_key) {
		this.act = act;
		this.ADWHIRL_KEY = adwhirl_key;
		// Determine screen size
		DisplayMetrics metrics = act.getResources().getDisplayMetrics();
		float density = metrics.density;

		Log.d(TAG, "adwhirl key : " + adwhirl_key);
		
		// Scale the banner size to the screen density
		this.width *= density;
		this.height *= density;
	}
	
	/**
	 * Sets the AdWhirl targeting options and the config expiry timeout.
	 * 
	 * @param age targeted age, -1 to leave it unset
	 * @param sex targeted gender, null to leave it unset
	 * @param keywords targeted keywords, null to leave them unset
	 * @param postal_code targeted postal code, null to leave it unset
	 * @param is_test whether AdWhirl runs in test mode
	 */
	public void configurate(int age, AdWhirlTargeting.Gender sex, String[] keywords, 
			String postal_code, boolean is_test){
		if(age != -1) AdWhirlTargeting.setAge(age);
		if(sex != null) AdWhirlTargeting.setGender(sex);
		if(keywords != null) AdWhirlTargeting.setKeywordSet(
				new HashSet<String>(Arrays.asList(keywords)));
		if(postal_code != null) AdWhirlTargeting.setPostalCode(postal_code);
		AdWhirlTargeting.setTestMode(is_test);
		
		// Five minutes: 1000 * 60 * 5 = 300000 ms.
		AdWhirlManager.setConfigExpireTimeout(1000 * 60 * 5);
	}

	public AdWhirlLayout getAdWhirlLayout(){
		return getAdWhirlLayout(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.CENTER_HORIZONTAL);
	}
	
	/**
	 * Both arguments are RelativeLayout verbs that take no anchor. The layout params carry the
	 * density-scaled size from the constructor.
	 */
	public AdWhirlLayout getAdWhirlLayout(int ALIGN_VERTICALLY, int ALIGN_HORIZONTALLY){
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
		lp.addRule(ALIGN_VERTICALLY);
		lp.addRule(ALIGN_HORIZONTALLY);
		return getAdWhirlLayout(lp);
	}
	
	public AdWhirlLayout getAdWhirlLayout(RelativeLayout.LayoutParams lp){
		// Configure the layout 
		AdWhirlLayout adWhirlLayout = new AdWhirlLayout(act, ADWHIRL_KEY);
		adWhirlLayout.setLayoutParams(lp);
		adWhirlLayout.setAdWhirlInterface(this);
		// The maximum size matches the layout params, so a banner never grows past the scaled 320
		// x 52.
		adWhirlLayout.setMaxWidth(width);
		adWhirlLayout.setMaxHeight(height);

		return adWhirlLayout;
	}
	

	/**
	 * Required by AdWhirlInterface; no generic event is handled.
	 */
	public void adWhirlGeneric() {
	}
}
