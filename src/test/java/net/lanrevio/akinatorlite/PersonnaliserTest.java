/*
 * Checks customising a guessed character: picking a gallery picture and a name on Personnaliser,
 * saving to the Saved screen, getting the customisation back when the same character is guessed
 * again, and deleting it. A Media content provider registered under the "media" authority answers
 * picture queries from a map of cache-file paths. setUp fills that map with two blank PNGs: id 7
 * at 24 by 12 pixels and id 8 at 30 by 6. The tests compare bitmap widths to tell which picture a
 * screen or the app holds, and the store test checks that each name given to a picture keeps a
 * single customisation.
 */
package net.lanrevio.akinatorlite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import net.lanrevio.akinatorlite.apps.GameApp;
import net.lanrevio.akinatorlite.apps.GameWS;
import net.lanrevio.akinatorlite.apps.PersonnaliserContent;
import net.lanrevio.akinatorlite.apps.PropositionWS;
import net.lanrevio.akinatorlite.data.AkinatorDatabase;
import net.lanrevio.akinatorlite.server.GameServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class PersonnaliserTest {

	/** The media store: picture paths by id. */
	public static class Media extends ContentProvider {
		/**
		 * Static, so the provider instance Robolectric creates and the test share one map; setUp
		 * clears it before adding pictures.
		 */
		static final Map<String, String> paths = new HashMap<String, String>();
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			// The cursor's columns are the caller's projection, with one row holding the path when
			// the first selection argument is a known id; an unknown id gives an empty cursor, and
			// a[0] means every query must pass at least one selection argument.
			MatrixCursor c = new MatrixCursor(p);
			if (paths.containsKey(a[0])) c.addRow(new Object[] { paths.get(a[0]) });
			return c;
		}
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	GameApp app;

	@Before
	public void setUp() throws Exception {
		app = (GameApp) RuntimeEnvironment.getApplication();
		// Registers Media under "media", the authority of MediaStore content URIs, so picture
		// lookups reach this map.
		Robolectric.buildContentProvider(Media.class).create("media");
		// The map is static, so paths left by an earlier test are removed here.
		Media.paths.clear();
		picture(7, 24, 12);
		picture(8, 30, 6);
	}

	@After
	public void tearDown() {
		GameServerStandIn.stop();
	}

	static void picture(int id, int w, int h) throws Exception {
		// Writes a blank w by h PNG to the cache directory and maps the id, as a string, to its
		// path.
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), id + ".png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Media.paths.put("" + id, f.getPath());
	}

	static int width(ImageView v) {
		return ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth();
	}

	Personnaliser open() {
		return Robolectric.buildActivity(Personnaliser.class).setup().get();
	}

	Saved save(Personnaliser p, String name) {
		((EditText) p.findViewById(R.id.nouveau_nom_proposition)).setText(name);
		p.findViewById(R.id.sauvegarder_personalisation).performClick();
		return TestSupport.next(p, Saved.class);
	}

	/** A new guess of the same character, as the game asks for it. */
	void guessAgain() {
		// Clears the display name and photo so get_data must set them again; a stored
		// customisation then shows up as its name and picture.
		app.setNom_a_afficher("");
		app.setSrPhotoBitmap(null);
		new PropositionWS(app).get_data(app);
	}

	@Test
	public void customiseThenGuessAgainThenDelete() throws Exception {
		TestSupport.startServer();
		// The new game must report success before the guess is fetched.
		assertTrue(new GameWS(app).get_data_new_game(0, 3));
		new PropositionWS(app).get_data(app);
		String character = app.getProposition();
		assertEquals(character, app.getNom_a_afficher());

		Personnaliser p = open();
		assertEquals(character, ((TextView) p.findViewById(R.id.Custom_name)).getText().toString());
		shadowOf(p).clickMenuItem(R.id.menuGallery);
		// The gallery menu asks for a picture with ACTION_PICK; the result hands back media id 7,
		// the 24-pixel picture.
		IntentForResult pick = shadowOf(p).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(p).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 7)));
		assertEquals(24, width(p.findViewById(R.id.ImgVproposition)));
		shadowOf(p).clickMenuItem(R.id.menuGallery);
		shadowOf(p).receiveResult(shadowOf(p).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/picked")));
		assertEquals("a picture without a media id keeps the last one", 24, width(p.findViewById(R.id.ImgVproposition)));
		Saved saved = save(p, "Don Diego");
		assertEquals("Don Diego", ((TextView) saved.findViewById(R.id.nom_proposition)).getText().toString());
		assertEquals(24, width(saved.findViewById(R.id.ImgVproposition)));

		guessAgain();
		assertEquals(character, app.getProposition());
		assertEquals("Don Diego", app.getNom_a_afficher());
		assertEquals(24, app.getSrPhotoBitmap().get().getWidth());
		// The media id of the picked picture is kept as id_image_personnalise.
		assertEquals(7, app.getId_image_personnalise());

		p = open();
		assertEquals("Don Diego", ((EditText) p.findViewById(R.id.nouveau_nom_proposition)).getHint().toString());
		// A one-letter name is not saved: Saved and the next guess still show Don Diego.
		saved = save(p, "Z");
		assertEquals("Don Diego", ((TextView) saved.findViewById(R.id.nom_proposition)).getText().toString());
		guessAgain();
		assertEquals("Don Diego", app.getNom_a_afficher());
		assertEquals(24, app.getSrPhotoBitmap().get().getWidth());

		p = open();
		// Deleting finishes with RESULT_OK; the next guess shows the server's name, an id of -1
		// and a picture that is no longer 24 pixels wide.
		shadowOf(p).clickMenuItem(R.id.DeletePersona);
		assertTrue(p.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
		guessAgain();
		assertEquals(character, app.getNom_a_afficher());
		assertEquals(-1, app.getId_image_personnalise());
		assertNotEquals(24, app.getSrPhotoBitmap().get().getWidth());
	}

	@Test
	public void storeKeepsOneCustomisationPerGuess() {
		// Customisations are keyed by the name given to the picture: en_1 is saved twice and keeps
		// the later one (8, El Zorro), while en_2 is saved and then deleted.
		app.setProposition("Zorro");
		app.setNom_donne_a_l_image_personnalisee("en_1");
		PersonnaliserContent pc = new PersonnaliserContent(app);
		pc.sauvegarde_personnalisation(7, "Don Diego");
		pc.sauvegarde_personnalisation(8, "El Zorro");
		app.setNom_donne_a_l_image_personnalisee("en_2");
		pc.sauvegarde_personnalisation(-1, "Bernardo");
		pc.suppression_personnalisation();

		AkinatorDatabase db = new AkinatorDatabase(app);
		db.SelectPerso("en_1");
		assertEquals("El Zorro", app.getNom_a_afficher());
		assertEquals(8, app.getId_image_personnalise());
		// The path is the one Media holds for id 8.
		assertEquals(Media.paths.get("8"), app.get_path_image_personnalise());
		db.SelectPerso("en_2");
		// With no customisation left, SelectPerso falls back to the proposition, an id of -1 and
		// an empty path.
		assertEquals("Zorro", app.getNom_a_afficher());
		assertEquals(-1, app.getId_image_personnalise());
		assertEquals("", app.get_path_image_personnalise());
		db.close();
	}
}
