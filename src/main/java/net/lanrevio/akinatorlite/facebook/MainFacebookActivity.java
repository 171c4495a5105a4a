package net.lanrevio.akinatorlite.facebook;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.evriza.capptain.android.sdk.activity.CapptainActivity;

import net.lanrevio.akinatorlite.R;

/**
 * Shares on Facebook that the character of the GUESSED_PERSONNE extra was guessed, through the
 * Facebook app (any app that shares text when it is missing). Facebook sign-in is not rebuilt.
 */
public class MainFacebookActivity extends CapptainActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facebook);

		final String message = getString(R.string.caption) + " "
				+ getIntent().getStringExtra("GUESSED_PERSONNE");
		((TextView) findViewById(R.id.label)).setText(message);

		Button feedButton = (Button) findViewById(R.id.feedButton);
		feedButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				share.putExtra(Intent.EXTRA_TEXT, message);
				share.setPackage("com.facebook.katana");
				if (share.resolveActivity(getPackageManager()) == null) {
					share.setPackage(null);
					share = Intent.createChooser(share, getString(R.string.ShareOnFacebook));
				}
				startActivity(share);
				finish();
			}
		});
	}
}
