/*
 * Shows a challenge image and collects the text the user types for it before the game continues.
 * The image name arrives in the SECURITY extra and is fetched from GameApp's image server on a
 * worker thread, then shown on the UI thread. On OK the typed text is stored in GameApp, this
 * screen finishes, and Game starts.
 */
package net.lanrevio.akinatorlite;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;
import com.evriza.capptain.android.sdk.activity.CapptainActivity;

import net.lanrevio.akinatorlite.apps.GameApp;
import net.lanrevio.akinatorlite.data.GetDataFromTheWeb;

public class Security extends CapptainActivity {
	private GameApp AkiEnvironnement;
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        AkiEnvironnement = (GameApp) getApplicationContext();
        AkiEnvironnement.setActivity(this);
		setContentView(R.layout.security);		
		
		Bundle extras 		= getIntent().getExtras();
		
		// The starting intent must carry extras; with none, getExtras() returns null and this line
		// throws.
		final String security 	= extras.getString("SECURITY");
		final String SERVER_IMAGE 	= AkiEnvironnement.getServeurImage();
		
		//Chargement de l'image
		final ImageView img_secu = (ImageView) findViewById(R.id.captcha_img);
		// The image is loaded at 300 by 300 on a worker thread, and shown once it arrives.
		new Thread(new Runnable() {
			public void run() {
				// The network fetch runs here, off the UI thread, so the screen can draw while the
				// image loads.
				final Bitmap challenge = GetDataFromTheWeb.GetImageFromTheWeb(security, getBaseContext(), 300, 300, SERVER_IMAGE);
				// Views may only be changed on the UI thread, so the finished bitmap is handed
				// over with runOnUiThread.
				runOnUiThread(new Runnable() {
					public void run() {
						img_secu.setImageBitmap(challenge);
					}
				});
			}
		}, "Load...").start();

		Button btn_ok = (Button) findViewById(R.id.captcha_btn_ok);
		btn_ok.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				AkiEnvironnement.tap();
				Intent game = new Intent(Security.this, Game.class);
				EditText input = (EditText) findViewById(R.id.captcha_txt);
						
				// The answer is stored in GameApp before Game starts, so it is already in place
				// when the next screen runs.
				AkiEnvironnement.setCaptcha(input.getText().toString());
						
				// L'activité indique à Android qu'il n'a plus besoin d'elle
				Security.this.finish();
	    		// et lance la suivante
				Security.this.startActivity(game);
			}
		});    	
    }
    
   @Override
	   public void onStart()
	   {
		   super.onStart();
		   // The Flurry session uses GameApp's key and is closed again in onStop.
		   FlurryAgent.onStartSession(this,AkiEnvironnement.getFlurryLicence());
	   }

	   @Override
	   public void onStop()
	   {
		   super.onStop();
		   FlurryAgent.onEndSession(this);
	   }
    
}
