package net.lanrevio.akinatorlite.data;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import net.lanrevio.akinatorlite.R;

/**
 * Helpers shared by the screens: logging, the custom picture taken from the media store, and
 * sharing.
 */
public class FunctionAkinator {

	private static final String TAG = "AkiLite";

	public static void Log(String msg) {
		android.util.Log.d(TAG, msg);
	}

	/** Level "e" logs an error, any other level a debug line. */
	public static void Log(String level, String msg) {
		Log(level, msg, null);
	}

	public static void Log(String level, String msg, Throwable t) {
		if (level.equals("e")) {
			android.util.Log.e(TAG, msg, t);
		} else {
			android.util.Log.d(TAG, msg, t);
		}
	}

	/** File path of a media store picture, "" when the id is -1 or not found. */
	public static String get_path_image_from_id(Context ctx, int mediaId) {
		String path = "";
		if (mediaId == -1) return path;
		Cursor c = ctx.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, MediaStore.Images.Media._ID + " = ?",
				new String[] { String.valueOf(mediaId) }, null);
		if (c != null) {
			if (c.moveToFirst() && c.getString(0) != null) {
				path = c.getString(0);
			}
			c.close();
		}
		return path;
	}

	/** Shows the picture at path, scaled down to about half the screen width. */
	public static void display_apercu_photo_perso(Context ctx, ImageView img, String path) {
		if (path == null || path.equals("")) return;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int target = Math.max(1, ctx.getResources().getDisplayMetrics().widthPixels / 2);
		opts.inSampleSize = Math.max(1, Math.max(opts.outWidth, opts.outHeight) / target);
		opts.inJustDecodeBounds = false;
		Bitmap bmp = BitmapFactory.decodeFile(path, opts);
		if (bmp != null) {
			img.setImageBitmap(bmp);
		}
	}

	/** The share buttons open the screen's options menu (R.menu.wins: ShFacebook, ShOther). */
	public static View.OnClickListener get_ListenerShare(final Activity act) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				act.openOptionsMenu();
			}
		};
	}

	/** Shares the guessed name, with the custom picture when imageId is not -1, through other apps. */
	public static void shareApps(Activity act, Context ctx, String name, int imageId) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.putExtra(Intent.EXTRA_SUBJECT, name);
		share.putExtra(Intent.EXTRA_TEXT, name);
		if (imageId != -1) {
			share.setType("image/*");
			share.putExtra(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId));
		} else {
			share.setType("text/plain");
		}
		act.startActivity(Intent.createChooser(share, ctx.getString(R.string.app_name)));
	}
}
