/*
 * Returns the device's ANDROID_ID from secure settings; the "" prefix turns a null result into the
 * string "null".
 */
package net.lanrevio.akinatorlite.apps;

import android.content.Context;
import android.provider.Settings;

public class UuidGenerator {

    public String getUUID(Context context) {
	return "" +
		Settings.Secure.getString(context.getContentResolver(),
			Settings.Secure.ANDROID_ID);
    }
}
