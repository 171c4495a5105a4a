package net.lanrevio.akinatorlite.apps;

import android.content.Context;

import net.lanrevio.akinatorlite.data.AkinatorDatabase;
import net.lanrevio.akinatorlite.data.FunctionAkinator;

/**
 * Stores or deletes the customised name and picture of the current guess, keyed by
 * getNom_donne_a_l_image_personnalisee().
 */
public class PersonnaliserContent {

	private Context ctx;
	private GameApp AkiEnvironnement;

	public PersonnaliserContent(Context c) {
		ctx = c;
		AkiEnvironnement = (GameApp) ctx.getApplicationContext();
	}

	/** imageId -1: no new picture, the one stored for this guess (if any) is kept. */
	public void sauvegarde_personnalisation(int imageId, String name) {
		AkinatorDatabase db = new AkinatorDatabase(ctx);
		db.SavePerso(AkiEnvironnement.getNom_donne_a_l_image_personnalisee(), name, imageId,
				FunctionAkinator.get_path_image_from_id(ctx, imageId));
		db.close();
		if (imageId != -1) {
			AkiEnvironnement.setId_image_personnalise(imageId);
		}
	}

	public void suppression_personnalisation() {
		AkinatorDatabase db = new AkinatorDatabase(ctx);
		db.DeletePerso(AkiEnvironnement.getNom_donne_a_l_image_personnalisee());
		// With the row gone, this puts the guess back as the server gave it.
		db.SelectPerso(AkiEnvironnement.getNom_donne_a_l_image_personnalisee());
		db.close();
		AkiEnvironnement.setSrPhotoBitmap(null);
	}
}
