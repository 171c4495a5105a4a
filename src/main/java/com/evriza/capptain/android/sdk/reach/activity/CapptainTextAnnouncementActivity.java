/*
 * Concrete announcement screen that uses the capptain_text_announcement layout and shows the body
 * as plain text in its body TextView.
 */
package com.evriza.capptain.android.sdk.reach.activity;

import android.view.View;
import android.widget.TextView;

public class CapptainTextAnnouncementActivity extends CapptainAnnouncementActivity {
    @Override
    protected String getLayoutName() {
        return "capptain_text_announcement";
    }

    @Override
    protected void setBody(String body, View bodyView) {
        ((TextView) bodyView).setText(body);
    }
}
