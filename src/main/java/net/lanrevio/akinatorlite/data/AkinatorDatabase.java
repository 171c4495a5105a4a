package net.lanrevio.akinatorlite.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import net.lanrevio.akinatorlite.apps.GameApp;

/**
 * Customised guesses, keyed by GameApp.getNom_donne_a_l_image_personnalisee(): the name the user
 * gave and the media store picture chosen for it.
 */
public class AkinatorDatabase extends SQLiteOpenHelper {

	private static final String TABLE = "perso";
	private GameApp AkiEnvironnement;

	public AkinatorDatabase(Context ctx) {
		super(ctx, "akinator_perso.db", null, 1);
		AkiEnvironnement = (GameApp) ctx.getApplicationContext();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (cle TEXT PRIMARY KEY, nom TEXT, id_image INTEGER DEFAULT -1, path_image TEXT DEFAULT '')");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Loads the customisation stored for key into GameApp; without one, the proposition is shown
	 * as it is.
	 */
	public void SelectPerso(String key) {
		Cursor c = getReadableDatabase().query(TABLE, new String[] { "nom", "id_image", "path_image" }, "cle = ?",
				new String[] { key }, null, null, null);
		if (c.moveToFirst()) {
			AkiEnvironnement.setNom_a_afficher(c.getString(0));
			AkiEnvironnement.setNomPersonnalise(c.getString(0));
			AkiEnvironnement.setId_image_personnalise(c.getInt(1));
			AkiEnvironnement.set_path_image_personnalise(c.getString(2));
		} else {
			AkiEnvironnement.setNom_a_afficher(AkiEnvironnement.getProposition());
			AkiEnvironnement.setNomPersonnalise("");
			AkiEnvironnement.setId_image_personnalise(-1);
			AkiEnvironnement.set_path_image_personnalise("");
		}
		c.close();
	}

	/** Stores the name for key; with imageId -1 the picture already stored for key is kept. */
	public void SavePerso(String key, String nom, int imageId, String path) {
		ContentValues values = new ContentValues();
		values.put("nom", nom);
		if (imageId != -1) {
			values.put("id_image", imageId);
			values.put("path_image", path);
		}
		SQLiteDatabase db = getWritableDatabase();
		if (db.update(TABLE, values, "cle = ?", new String[] { key }) == 0) {
			values.put("cle", key);
			db.insert(TABLE, null, values);
		}
	}

	public void DeletePerso(String key) {
		getWritableDatabase().delete(TABLE, "cle = ?", new String[] { key });
	}
}
