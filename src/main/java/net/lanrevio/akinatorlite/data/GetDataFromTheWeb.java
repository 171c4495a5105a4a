package net.lanrevio.akinatorlite.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Network access: connection state, page bodies and pictures of the game servers.
 */
public class GetDataFromTheWeb {

	public static boolean getStateInternetConnection(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Body of the reply to a GET of url, as UTF-8 text; "" on any failure. */
	public static String getContentFrom(String url) {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			try {
				InputStream in = con.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
				in.close();
				return out.toString("UTF-8");
			} finally {
				con.disconnect();
			}
		} catch (Exception e) {
			FunctionAkinator.Log("e", "getContentFrom " + url, e);
			return "";
		}
	}

	/**
	 * The picture at path (or server + path when path is not an http address), scaled to fit
	 * w x h keeping its ratio; null on failure.
	 */
	public static Bitmap GetImageFromTheWeb(String path, Context ctx, int w, int h, String server) {
		try {
			String url = path.startsWith("http") ? path : server + path;
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			Bitmap bmp;
			try {
				InputStream in = con.getInputStream();
				bmp = BitmapFactory.decodeStream(in);
				in.close();
			} finally {
				con.disconnect();
			}
			if (bmp == null) return null;
			float ratio = Math.min((float) w / bmp.getWidth(), (float) h / bmp.getHeight());
			return Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(bmp.getWidth() * ratio)),
					Math.max(1, Math.round(bmp.getHeight() * ratio)), true);
		} catch (Exception e) {
			FunctionAkinator.Log("e", "GetImageFromTheWeb " + path, e);
			return null;
		}
	}
}
