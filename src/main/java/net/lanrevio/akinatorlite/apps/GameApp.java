/*
 * Keeps the app-wide state that the activities and the web-service helpers share through
 * getApplicationContext(). Persistent data (statistics, options, daily allowances) is read from
 * the SharedPreferences file "AkiEnvironnement" on every call and written with a synchronous
 * commit. The game in progress lives in fields: GameWS fills them from server replies, while
 * GameWS, DetailsWS and EndWS read webService, signature, numGame and numQuestion to build their
 * request URLs. AkinatorDatabase.SelectPerso fills the customised-guess fields. freeRessource
 * resets only the game fields.
 */
package net.lanrevio.akinatorlite.apps;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Vibrator;
import android.widget.ImageView;

import com.evriza.capptain.android.sdk.reach.CapptainReachAgent;

import java.lang.ref.SoftReference;
import java.util.Calendar;

import net.lanrevio.akinatorlite.R;
import net.lanrevio.akinatorlite.data.FunctionAkinator;

/**
 * Shared state of the app. The user's data (statistics, options, daily allowances) lives in
 * SharedPreferences; the game in progress and the current guess live in fields.
 */
public class GameApp extends Application {

	/**
	 * Package name of the full edition, put into both store URLs below.
	 */
	private static final String FULL_VERSION_PACKAGE = "net.lanrevio.akinator";
	/**
	 * String ids of the bonus names; checkWinBonus looks for any of them as a case-insensitive
	 * substring of the guess.
	 */
	private static final int[] BONUS = {R.string.premium_bonus, R.string.mega_bonus, R.string.mega_bonus2,
		R.string.ultra_bonus, R.string.ultra_bonus2, R.string.ultra_bonus3, R.string.hyper_bonus,
		R.string.hyper_bonus2, R.string.hyper_bonus3, R.string.super_bonus, R.string.bonus, R.string.petit_bonus,
		R.string.trop_la_loose_bonus, R.string.justin_bieber_bonus};

	/**
	 * Set by the current screen; GameWS.propose starts Proposition from it and finishes it, and
	 * ImageViewAkinator looks up the face view in it, so it must be set before either is used.
	 */
	private Activity activity;
	/**
	 * -1 until set_aki_face_id runs; ImageViewAkinator ignores -1.
	 */
	private int aki_face_id = -1;

	// Game in progress
	private String webService = "";
	/**
	 * Set by GameWS.new_game from reply fields 9 and 11; every later request URL carries both, so
	 * they stay empty until a game has started.
	 */
	private String signature = "";
	private String numGame = "";
	/**
	 * Sent as nqp and replaced by reply field 3 after each accepted reply.
	 */
	private int numQuestion = 0;
	private String question = "";
	/**
	 * Both set by GameWS.read: securityIssue is true only together with error, when the reply
	 * status is SECURITY, and question then holds the challenge image path.
	 */
	private boolean error = false;
	private boolean securityIssue = false;
	/**
	 * Sent once: GameWS.captcha() appends it to the next request, then clears it through
	 * setCaptcha("").
	 */
	private String captcha = "";
	private boolean newGame = true;
	/**
	 * Path of win.php with the answer codes appended one digit at a time, e.g. "...&reponses=["
	 * followed by answers 0 then 2 becomes "...&reponses=[02".
	 */
	private String details = "";
	/**
	 * 0 to 100; GameWS.canPropose needs at least 100.
	 */
	private int progression = 0;

	// Guess
	private String proposition = "";
	private String description = "";
	private String url_image = "";
	private String id_proposition = "";
	private String propositionImageId = "";
	private String time = "";
	private String date = "";

	// Customised guess
	private String nom_a_afficher = "";
	private String nomPersonnalise = "";
	private String nom_donne_a_l_image_personnalisee = "";
	private String path_image_personnalise = "";
	private int id_image_personnalise = -1;
	/**
	 * May be null; getSrPhotoBitmap never returns null.
	 */
	private SoftReference<Bitmap> srPhotoBitmap;

	@Override
	public void onCreate() {
		super.onCreate();
		// Creating the agent here registers its cancel receiver and activity listener under the
		// application context before any announcement arrives.
		CapptainReachAgent.getInstance(this);
	}

	private SharedPreferences prefs() {
		return getSharedPreferences("AkiEnvironnement", MODE_PRIVATE);
	}

	private int getStoredInt(String key) {
		// The statistics are stored as strings, so a missing key gives 0 and a non-numeric value
		// throws NumberFormatException.
		return Integer.parseInt(prefs().getString(key, "0"));
	}

	private void store(String key, String value) {
		// commit writes synchronously, so a read right after sees the new value.
		prefs().edit().putString(key, value).commit();
	}

	private void store(String key, boolean value) {
		prefs().edit().putBoolean(key, value).commit();
	}

	private void store(String key, int value) {
		prefs().edit().putInt(key, value).commit();
	}

	// Screen and memory

	public void setActivity(Activity act) {
		activity = act;
	}

	public Activity getActivity() {
		return activity;
	}

	public int getWidth_screen() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	public int getHeight_screen() {
		return getResources().getDisplayMetrics().heightPixels;
	}

	public void check_memory() {
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		// availMem is in bytes, so dividing by 1024 gives KB.
		FunctionAkinator.Log("memory class " + am.getMemoryClass() + " MB, available " + mi.availMem / 1024 + " KB, low " + mi.lowMemory);
	}

	public static void printUsedMemory() {
		Runtime rt = Runtime.getRuntime();
		// Used heap is the allocated heap minus its free part.
		FunctionAkinator.Log("heap used " + (rt.totalMemory() - rt.freeMemory()) / 1024 + " KB of " + rt.maxMemory() / 1024 + " KB");
	}

	public void tap() {
		if (isVibratationAvailable()) {
			((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(30);
		}
	}

	public void LogOption() {
		FunctionAkinator.Log("akinometer " + isAkinometerAvailable() + ", vibration " + isVibratationAvailable()
				+ ", showProposition " + arePropositionShowed() + ", style " + getStyleAkinator());
	}

	// Edition and allowances

	/** This is the light edition; nothing turns it off. */
	public boolean isLightVersion() {
		return true;
	}

	public int getNumberOfGameLeftByDefault() {
		return getResources().getInteger(R.integer.game_left);
	}

	public int getNbGameLeft() {
		// Until a value is stored, the resource default applies.
		return prefs().getInt("NbGameLeft", getNumberOfGameLeftByDefault());
	}

	private int getNbGameWonLeft() {
		return prefs().getInt("NbGameWonLeft", getResources().getInteger(R.integer.game_won_left));
	}

	public void decreaseNumberOfGameLeft() {
		// Clamped at 0: with 0 left the stored value stays 0.
		store("NbGameLeft", Math.max(0, getNbGameLeft() - 1));
	}

	public void decreaseNumberOfGameWonLeft() {
		store("NbGameWonLeft", Math.max(0, getNbGameWonLeft() - 1));
	}

	/** No game left today. */
	public boolean isJustinBlocked() {
		return getNbGameLeft() <= 0;
	}

	/** A won game is left today. */
	public boolean canContinueGame() {
		return getNbGameWonLeft() > 0;
	}

	/**
	 * The stored data is read from SharedPreferences on each access; this gives back today's
	 * allowances when the day has changed since they were last given.
	 */
	public void initUserData() {
		Calendar c = Calendar.getInstance();
		String today = c.get(Calendar.YEAR) + "-" + c.get(Calendar.DAY_OF_YEAR);
		// The day key is year and day of year, e.g. day 45 gives "<year>-45"; the empty default
		// makes the first launch reset too, and one commit writes all three keys together.
		if (!today.equals(prefs().getString("Day", ""))) {
			prefs().edit().putString("Day", today)
				.putInt("NbGameLeft", getNumberOfGameLeftByDefault())
				.putInt("NbGameWonLeft", getResources().getInteger(R.integer.game_won_left))
				.commit();
		}
	}

	public String getFullVersionMarketURL() {
		// The market scheme opens the store app; the http form below serves where that scheme
		// cannot be handled.
		return "market://details?id=" + FULL_VERSION_PACKAGE;
	}

	public String getFullVersionAndroidMarketURL() {
		return "http://market.android.com/details?id=" + FULL_VERSION_PACKAGE;
	}

	public String getFlurryLicence() {
		return "LANREVIO-AKILITE-FLURRY";
	}

	// Dialogs

	private Dialog widget(String from, Activity act, int layout) {
		// The dialog is only built; the caller must show it.
		FunctionAkinator.Log("dialog from " + from);
		Dialog dialog = new Dialog(act);
		dialog.setContentView(layout);
		return dialog;
	}

	public Dialog buyFullVersionWidget(String from, Activity act) {
		return widget(from, act, R.layout.buy_full_version);
	}

	public Dialog justinBlockedWidget(String from, Activity act) {
		return widget(from, act, R.layout.justin_blocked);
	}

	public Dialog androidGoogleSchmidtWidget(String from, Activity act) {
		return widget(from, act, R.layout.android_google_schmidt);
	}

	/**
	 * The guessed name wins the bonus when it contains one of the bonus names, or both words of
	 * santa/claus or bob/eponge.
	 */
	public boolean checkWinBonus(String proposition) {
		// Both sides are lowercased, so "Justin Bieber Junior" matches a bonus name "justin
		// bieber" in any case.
		String p = proposition.toLowerCase();
		for (int id : BONUS) {
			if (p.contains(getString(id).toLowerCase())) return true;
		}
		// These two names count only when both words appear, in any order and anywhere in the
		// guess.
		return (p.contains(getString(R.string.santa).toLowerCase()) && p.contains(getString(R.string.claus).toLowerCase()))
			|| (p.contains(getString(R.string.bob).toLowerCase()) && p.contains(getString(R.string.eponge).toLowerCase()));
	}

	// Statistics

	public int getNbGamePlayed() {
		return getStoredInt("NbGamePlayed");
	}

	public void setNbGamePlayed(String n) {
		store("NbGamePlayed", n);
	}

	public int getNbGameWon() {
		return getStoredInt("NbGameWon");
	}

	public void setNbGameWon(String n) {
		store("NbGameWon", n);
	}

	public int getNbGlobalGame() {
		return getStoredInt("NbGlobalGame");
	}

	public void setNbGlobalGame(String n) {
		store("NbGlobalGame", n);
	}

	// Options

	public boolean isAkinometerAvailable() {
		return prefs().getBoolean("Akinometer", true);
	}

	public void setAkinometerAvailable(boolean b) {
		store("Akinometer", b);
	}

	public boolean isVibratationAvailable() {
		return prefs().getBoolean("Vibration", true);
	}

	public void setCanVibrate(boolean b) {
		store("Vibration", b);
	}

	public boolean arePropositionShowed() {
		return prefs().getBoolean("ShowProposition", true);
	}

	public void setShowProposition(boolean b) {
		store("ShowProposition", b);
	}

	public String getStyleAkinator() {
		return prefs().getString("Style", "normal");
	}

	public void setStyleAkinator(String style) {
		store("Style", style);
	}

	// Faces

	/** Face n (1..19) of the current style; "time" and unknown styles use the normal faces. */
	public int set_aki_face_id(int n) {
		String style = getStyleAkinator();
		// Only these four styles have their own faces: style "dj" with n = 3 looks up
		// "dj_akinator_3", while "time" looks up "akinator_3"; getIdentifier returns 0 when no
		// such drawable exists.
		String prefix = style.equals("dj") || style.equals("summer") || style.equals("winter") || style.equals("night") ? style + "_" : "";
		aki_face_id = getResources().getIdentifier(prefix + "akinator_" + n, "drawable", getPackageName());
		return aki_face_id;
	}

	public int get_aki_face_id() {
		return aki_face_id;
	}

	public void ImageViewAkinator(int id) {
		// Nothing happens without a face id, without an activity, or when the activity has no
		// Akinator view.
		if (id != -1 && activity != null) {
			ImageView aki = (ImageView) activity.findViewById(R.id.Akinator);
			if (aki != null) {
				aki.setImageResource(id);
			}
		}
	}

	// Game in progress

	/** Ends the game in progress: the next Game starts a new one. */
	public void freeRessource() {
		// The guess, the customisation and the activity are kept; webService is emptied, so the
		// next game must go through GameWS.new_game again.
		signature = "";
		numGame = "";
		webService = "";
		numQuestion = 0;
		question = "";
		error = false;
		securityIssue = false;
		details = "";
		captcha = "";
		progression = 0;
		newGame = true;
	}

	public String getWebService() {
		return webService;
	}

	public void setWebService(String webService) {
		this.webService = webService;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getNumGame() {
		return numGame;
	}

	public void setNumGame(String numGame) {
		this.numGame = numGame;
	}

	public int getNumQuestion() {
		return numQuestion;
	}

	public void setNumQuestion(int numQuestion) {
		this.numQuestion = numQuestion;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public boolean isError() {
		return error;
	}

	public void setError(boolean error) {
		this.error = error;
	}

	public boolean isSecurityIssue() {
		return securityIssue;
	}

	public void setSecurityIssue(boolean securityIssue) {
		this.securityIssue = securityIssue;
	}

	public String getCaptcha() {
		return captcha;
	}

	/** The answer typed on Security: the game is no longer held by the challenge (Game would reopen Security). */
	public void setCaptcha(String captcha) {
		// GameWS.captcha() also calls this with "" just before its request, so question is emptied
		// then and refilled by GameWS.read.
		this.captcha = captcha;
		error = false;
		securityIssue = false;
		question = "";
	}

	public boolean getNewGame() {
		return newGame;
	}

	public void setNewGame(boolean newGame) {
		this.newGame = newGame;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public int getProgression() {
		return progression;
	}

	public void setProgression(int progression) {
		this.progression = progression;
	}

	public String getRescueServeurURL() {
		// Regular servers are WebServUrlKey plus "ws" and a number; this rescue path is what
		// get_data_new_game_secours uses.
		return getString(R.string.WebServUrlKey) + "secours/";
	}

	public String getServeurImage() {
		return getString(R.string.PhotoUrlKey);
	}

	/** Extra argument of prop.php; the guess's picture is always wanted, so nothing is added. */
	public String getNoImageArgument() {
		// GameWS does not read this; a caller that appends it to a prop.php URL adds nothing to
		// the request.
		return "";
	}

	// Guess

	public String getProposition() {
		return proposition;
	}

	public void setProposition(String proposition) {
		this.proposition = proposition;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUrl_image() {
		return url_image;
	}

	public void setUrl_image(String url_image) {
		this.url_image = url_image;
	}

	public String getId_proposition() {
		return id_proposition;
	}

	public void setId_proposition(String id_proposition) {
		this.id_proposition = id_proposition;
	}

	public String getPropositionImageId() {
		return propositionImageId;
	}

	public void setPropositionImageId(String propositionImageId) {
		this.propositionImageId = propositionImageId;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	// Customised guess

	public String getNom_a_afficher() {
		return nom_a_afficher;
	}

	public void setNom_a_afficher(String nom_a_afficher) {
		this.nom_a_afficher = nom_a_afficher;
	}

	public String getNomPersonnalise() {
		return nomPersonnalise;
	}

	public void setNomPersonnalise(String nomPersonnalise) {
		this.nomPersonnalise = nomPersonnalise;
	}

	public String getNom_donne_a_l_image_personnalisee() {
		return nom_donne_a_l_image_personnalisee;
	}

	public void setNom_donne_a_l_image_personnalisee(String nom) {
		this.nom_donne_a_l_image_personnalisee = nom;
	}

	public String get_path_image_personnalise() {
		return path_image_personnalise;
	}

	public void set_path_image_personnalise(String path) {
		this.path_image_personnalise = path;
	}

	/** Media id of the custom picture, -1 when none. */
	public int getId_image_personnalise() {
		return id_image_personnalise;
	}

	public void setId_image_personnalise(int id) {
		this.id_image_personnalise = id;
	}

	/** Never null: wraps null when no bitmap is held. */
	public SoftReference<Bitmap> getSrPhotoBitmap() {
		// A new empty wrapper is made on each call while none is held, so callers can call get()
		// without a null check.
		return srPhotoBitmap != null ? srPhotoBitmap : new SoftReference<Bitmap>(null);
	}

	public void setSrPhotoBitmap(SoftReference<Bitmap> srPhotoBitmap) {
		this.srPhotoBitmap = srPhotoBitmap;
	}

	public Bitmap getBitmapFromPath() {
		// BitmapFactory.decodeFile returns null when the path is empty or the file cannot be
		// decoded.
		return BitmapFactory.decodeFile(get_path_image_personnalise());
	}
}
