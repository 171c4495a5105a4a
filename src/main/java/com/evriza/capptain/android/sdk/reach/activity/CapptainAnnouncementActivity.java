/*
 * Base screen for one announcement taken from the launching intent's ANNOUNCEMENT extra. onCreate
 * starts the announcement and fills the title and the action and exit buttons from its labels,
 * hiding each part whose label is null; the subclass chooses the layout by name and renders the
 * body. The action button acknowledges, opens the action URL when some activity can handle it,
 * then finishes; the exit button cancels, then finishes. Leaving the screen finishes it, and
 * onPause cancels the announcement whenever the activity is finishing, so closing by either button
 * or by leaving also reaches cancel.
 */
package com.evriza.capptain.android.sdk.reach.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.evriza.capptain.android.sdk.activity.CapptainActivity;
import com.evriza.capptain.android.sdk.reach.CapptainAnnouncement;

public abstract class CapptainAnnouncementActivity extends CapptainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Resources res = getResources();

        // Set content view.
        setContentView(res.getIdentifier(getLayoutName(), "layout", getPackageName()));

        // Get announcement and start it.
        final CapptainAnnouncement announcement = getIntent().getParcelableExtra("com.evriza.capptain.intent.extra.ANNOUNCEMENT");
        announcement.start(this);

        // Set title.
        TextView title = (TextView) findViewById(res.getIdentifier("title", "id", getPackageName()));
        if (announcement.getTitle() != null) {
            title.setText(announcement.getTitle());
        } else {
            title.setVisibility(View.GONE);
        }

        // Set body depending on concrete type.
        setBody(announcement.getBody(), findViewById(res.getIdentifier("body", "id", getPackageName())));

        // Set button actions if needed.
        final Activity activity = this;
        Button button;
        if (announcement.getActionLabel() != null) {
            button = (Button) findViewById(res.getIdentifier("action", "id", getPackageName()));
            button.setText(announcement.getActionLabel());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    announcement.acknowledge(activity.getApplicationContext());
                    String actionURL = announcement.getActionURL();
                    if (actionURL != null) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(actionURL));
                        // Checking for a handler first avoids an ActivityNotFoundException when no
                        // installed app can open the URL.
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(intent);
                        }
                    }
                    // Reached even with no URL or no handler; the finish then triggers the cancel
                    // in onPause as well.
                    activity.finish();
                }
            });
        } else {
            findViewById(res.getIdentifier("action", "id", getPackageName())).setVisibility(View.GONE);
        }
        if (announcement.getExitLabel() != null) {
            button = (Button) findViewById(res.getIdentifier("exit", "id", getPackageName()));
            button.setText(announcement.getExitLabel());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    announcement.cancel(activity.getApplicationContext());
                    activity.finish();
                }
            });
        } else {
            findViewById(res.getIdentifier("exit", "id", getPackageName())).setVisibility(View.GONE);
        }

        // Hide button bar if neither the Action nor Exit button are configured.
        if (announcement.getActionLabel() == null && announcement.getExitLabel() == null) {
            int barId = res.getIdentifier("button_bar", "id", getPackageName());
            // Guarded because a layout may lack button_bar, in which case the id is 0 or the view
            // is null.
            if (barId != 0 && this.findViewById(barId) != null)
                this.findViewById(barId).setVisibility(View.GONE);
        }
    }

    /**
     * Called when the user moves away, for example with Home, so the announcement screen is not
     * left open in the background.
     */
    @Override
    protected void onUserLeaveHint() {
        // Close activity when the user leaves it.
        finish();
    }

    /**
     * Only a finishing pause cancels; a pause where the activity stays alive keeps the
     * announcement pending.
     */
    @Override
    protected void onPause() {
        // When closing activity, consider the announcement cancelled.
        if (isFinishing()) {
            CapptainAnnouncement announcement = getIntent().getParcelableExtra("com.evriza.capptain.intent.extra.ANNOUNCEMENT");
            announcement.cancel(this);
        }
        super.onPause();
    }

    /**
     * Gets the name of the layout to use for announcements of this type.
     */
    protected abstract String getLayoutName();

    /**
     * Customize the view to show the announcement's body.
     *
     * @param body     announcement's body
     * @param bodyView view to customize
     */
    protected abstract void setBody(String body, View bodyView);
}
