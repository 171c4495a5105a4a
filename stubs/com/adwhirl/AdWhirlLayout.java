package com.adwhirl;

import android.app.Activity;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the AdWhirl SDK's banner layout. Ads are not rebuilt: it shows a plain "Ad" banner.
 * setMaxWidth and setMaxHeight are TextView's own; no ad event ever reaches the interface.
 */
public class AdWhirlLayout extends TextView {

	public interface AdWhirlInterface {
		void adWhirlGeneric();
	}

	public AdWhirlLayout(Activity activity, String key) {
		super(activity);
		setText("Ad");
		setGravity(Gravity.CENTER);
	}

	public void setAdWhirlInterface(AdWhirlInterface adWhirlInterface) {
	}
}
