/*
 * Drives whole games through screens built by Robolectric, against the game server that
 * TestSupport.startServer starts before each test. The path runs from home to questions, then to
 * the guess, then to a win, the candidate list, similar names, the end screen and the details
 * list. Helpers chain the screens: play opens Game from the home screen, guess answers until a
 * Proposition starts, and toList and toSimilar carry a refused guess on to the lists. Some tests
 * synchronize on GameServerStandIn.class around a step so the server's replies wait while a screen
 * shows or is recreated, and the teardown joins worker threads by name so none runs into the next
 * test.
 */
package net.lanrevio.akinatorlite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.concurrent.CountDownLatch;
import java.util.function.Supplier;

import net.lanrevio.akinatorlite.apps.GameApp;
import net.lanrevio.akinatorlite.server.GameServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameFlowTest {

	/**
	 * Words that guess looks for in each question: a question holding any of them gets Yes, and
	 * these answers are expected to lead to the Albert Einstein guess.
	 */
	static final String[] EINSTEIN = { "real person", "scientist", "European" };
	/**
	 * The five answer buttons in the order the tests press them;
	 * detailsListTheQuestionsWithBothAnswers pairs index k with the label at the same index, so
	 * reordering this array breaks that test.
	 */
	static final int[] ANSWERS = { R.id.btn_yes, R.id.btn_no, R.id.btn_dont_know, R.id.btn_probably, R.id.btn_probably_not };

	@Before
	public void up() throws Exception {
		// Every test starts with a running server; tests that need none stop it again themselves.
		TestSupport.startServer();
	}

	@After
	public void down() throws InterruptedException {
		GameServerStandIn.stop();
		// Clears the security answer that securityChallengeThenTheCaptchaGoesWithTheNextRequest
		// sets, so later tests start from -1.
		GameServerStandIn.setSecurityAnswer(-1);
		// Screens' workers (and Game's static client they replace) must not reach the next test.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().startsWith("Getting content") || t.getName().startsWith("Load"))
				t.join(10000);
	}

	static GameApp app() {
		return (GameApp) RuntimeEnvironment.getApplication();
	}

	static Intent peek() {
		// peekNextStartedActivity looks at the pending start without consuming it, so a test can
		// check that a screen change is due and still let TestSupport take it afterwards.
		return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static int res(Drawable d) {
		// Compares images by the resource id Robolectric recorded when the drawable was created,
		// not by pixels.
		return shadowOf(d).getCreatedFromResId();
	}

	static Game play() {
		Akinator home = Robolectric.buildActivity(Akinator.class).setup().get();
		home.findViewById(R.id.btPlay).performClick();
		return waitGame(TestSupport.next(home, Game.class));
	}

	static Game waitGame(Game g) {
		// Game counts as ready once its progress bar is no longer VISIBLE, or once it has started
		// another screen that the test must move on to.
		TestSupport.idleUntil(() -> g.findViewById(R.id.ProgressBar).getVisibility() != View.VISIBLE || peek() != null);
		return g;
	}

	/** Answers Yes to the questions holding one of the words, No to the others, until the guess shows. */
	static Proposition toGuess(Game game, String... yes) {
		return guess(game, yes).get();
	}

	static ActivityController<Proposition> guess(Game game, String... yes) {
		// At most 20 answers, stopping as soon as Game starts another screen; the cap keeps a run
		// that never reaches a guess from looping forever.
		for (int i = 0; i < 20 && peek() == null; i++) {
			String q = text(game, R.id.question);
			// Example: with EINSTEIN, a question containing "scientist" gets Yes, and one
			// containing none of the three words gets No.
			boolean y = false;
			for (String w : yes)
				y |= q.contains(w);
			game.findViewById(y ? R.id.btn_yes : R.id.btn_no).performClick();
			waitGame(game);
		}
		ActivityController<Proposition> p = TestSupport.started(game, Proposition.class);
		// The guess text arrives after the screen starts, so this waits for it; the controller is
		// returned so tests can pause or recreate the screen.
		TestSupport.idleUntil(() -> text(p.get(), R.id.tv_prop_thinkof).length() > 0);
		return p;
	}

	static <T extends Activity> T answer(Activity from, int button, Class<T> next) {
		from.findViewById(button).performClick();
		return TestSupport.next(from, next);
	}

	/**
	 * Refuses the Einstein guess, declines to continue, then waits until the candidate spinner has
	 * an adapter, which aListThatDidNotLoadAsksToPickOrAddAName shows is set even when the load
	 * fails.
	 */
	static ShowListProposition toList() {
		Continues c = answer(toGuess(play(), EINSTEIN), R.id.btn_prop_no, Continues.class);
		ShowListProposition l = answer(c, R.id.ContinuebtnNo, ShowListProposition.class);
		TestSupport.idleUntil(() -> ((Spinner) l.findViewById(R.id.selectProposition)).getAdapter() != null);
		return l;
	}

	static ActivityController<ShowListSimilarite> toSimilar(ShowListProposition l, String name) {
		((EditText) l.findViewById(R.id.inputProposition)).setText(name);
		l.findViewById(R.id.SubmitProposition).performClick();
		ActivityController<ShowListSimilarite> s = TestSupport.started(l, ShowListSimilarite.class);
		// Waits for a dialog to have been shown and then dismissed, the sign that the
		// similar-names screen has loaded; the null check covers the time before any dialog
		// exists.
		TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
		return s;
	}

	/** Runs the step while another thread holds the server's replies back for a second: a slow network. */
	static <T> T slowServer(Supplier<T> step) throws InterruptedException {
		// The latch ensures the helper thread holds the GameServerStandIn monitor before step
		// runs; without await the step could reach the server first and see no delay.
		CountDownLatch held = new CountDownLatch(1);
		new Thread(() -> {
			synchronized (GameServerStandIn.class) {
				held.countDown();
				try {
					// The monitor stays held for one second from the moment the latch opens.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
			}
		}).start();
		held.await();
		return step.get();
	}

	static End waitEnd(Activity from) {
		// Waits for a pending start, opens End, then waits for End's text, which loads after the
		// screen shows.
		TestSupport.idleUntil(() -> peek() != null);
		End e = TestSupport.next(from, End.class);
		TestSupport.idleUntil(() -> text(e, R.id.question).length() > 0);
		return e;
	}

	@Test
	public void answersOfEachKindMoveTheQuestionAndTheAkinometer() {
		Game game = play();
		assertEquals("Question 1", text(game, R.id.QuestionNumber));
		// After answer k the counter must read Question k+2; for example, after the first answer
		// (k = 0) it reads "Question 2".
		for (int k = 0; k < ANSWERS.length; k++) {
			String before = text(game, R.id.question);
			waitGame(answerIn(game, ANSWERS[k]));
			assertEquals("Question " + (k + 2), text(game, R.id.QuestionNumber));
			assertNotEquals(before, text(game, R.id.question));
			// Expected last animation frame: drawable akinometer_N with N = progression + 1, so a
			// progression of 3 gives akinometer_4; getIdentifier returns 0 when no drawable has
			// that name.
			int frame = game.getResources().getIdentifier("akinometer_" + (app().getProgression() + 1), "drawable", game.getPackageName());
			// The background becomes an AnimationDrawable after the answer, so the test polls
			// until its last frame was created from that resource.
			TestSupport.idleUntil(() -> {
				Drawable bg = game.findViewById(R.id.Akinometer).getBackground();
				return bg instanceof AnimationDrawable
						&& res(((AnimationDrawable) bg).getFrame(((AnimationDrawable) bg).getNumberOfFrames() - 1)) == frame;
			});
		}
	}

	/**
	 * Clicks without waiting and returns the game, so calls can be chained into waitGame.
	 */
	static Game answerIn(Game game, int button) {
		game.findViewById(button).performClick();
		return game;
	}

	@Test
	public void noServerGivesTheErrorFaceAndBlankButtons() {
		// Stops the server that up started, so the first request of the game fails.
		GameServerStandIn.stop();
		Game game = play();
		// With no server, the question shows the ErrorKey string, the face is akinator_9 and every
		// answer button shows a single space.
		assertEquals(game.getString(R.string.ErrorKey), text(game, R.id.question));
		assertEquals(R.drawable.akinator_9, res(((ImageView) game.findViewById(R.id.Akinator)).getDrawable()));
		for (int id : ANSWERS)
			assertEquals(" ", text(game, id));
	}

	@Test
	public void securityChallengeThenTheCaptchaGoesWithTheNextRequest() throws InterruptedException {
		// Arms the server's security challenge with the value 3; down resets it to -1.
		GameServerStandIn.setSecurityAnswer(3);
		Game game = answerIn(play(), R.id.btn_probably);
		TestSupport.idleUntil(() -> peek() != null);
		// Opens Security while the server is held back for a second, so the screen exists before
		// its challenge image can arrive; the assertNull below depends on this.
		Security sec = slowServer(() -> TestSupport.next(game, Security.class));
		ImageView challenge = (ImageView) sec.findViewById(R.id.captcha_img);
		assertNull("the screen shows before the challenge image is loaded", challenge.getDrawable());
		TestSupport.idleUntil(() -> challenge.getDrawable() != null);
		((EditText) sec.findViewById(R.id.captcha_txt)).setText(GameServerStandIn.CAPTCHA);
		Game again;
		synchronized (GameServerStandIn.class) { // holds the reply back until Game shows, as on a phone
			again = answer(sec, R.id.captcha_btn_ok, Game.class);
		}
		waitGame(again);
		// A "Yes" label, unlike the single space of the error state, shows that the new Game
		// received its question.
		assertEquals("Yes", text(again, R.id.btn_yes));
		waitGame(answerIn(again, R.id.btn_probably));
		// No pending screen, no error flag and the counter at 2 together show that the request
		// carrying the captcha was accepted.
		assertNull(peek());
		assertFalse(app().isError());
		assertEquals(again.getString(R.string.QuestionKey) + " 2", text(again, R.id.QuestionNumber));
	}

	@Test
	public void guessYesWinsWithTimesPlayedAndDate() {
		ActivityController<Proposition> c = guess(play(), EINSTEIN);
		c.pause().stop().restart().start().resume(); // Home, then back
		assertEquals("Albert Einstein(Physicist)", text(c.get(), R.id.tv_prop_thinkof));
		synchronized (GameServerStandIn.class) { // turned, and turned again while the guess loads
			c.recreate();
			c.recreate();
		}
		TestSupport.idleUntil(() -> text(c.get(), R.id.tv_prop_thinkof).length() > 0);
		Proposition p = c.get();
		assertEquals("Albert Einstein(Physicist)", text(p, R.id.tv_prop_thinkof));
		// After the two recreations the picture must no longer be the lamp drawable.
		assertNotEquals(R.drawable.lamp, res(((ImageView) p.findViewById(R.id.ImgVproposition)).getDrawable()));
		Wins w = answer(p, R.id.btn_prop_yes, Wins.class);
		assertFalse("volume keys reach the system", w.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		TestSupport.idleUntil(() -> text(w, R.id.question).contains("1 times"));
		// The text must end with "last time on", then day and month of one or more digits and a
		// four-digit year, then " - ", then a two-digit hour, "h" and two-digit minutes.
		assertTrue(text(w, R.id.question), text(w, R.id.question).matches(".*last time on \\d+/\\d+/\\d{4} - \\d\\dh\\d\\d"));
		assertEquals(1, app().getNbGameWon());
	}

	@Test
	public void bonusNameOpensTheBonusDialogThenWins() {
		// Answering Yes only to questions containing "magic" leads to Santa Claus, which the test
		// treats as the bonus name.
		Proposition p = toGuess(play(), "magic");
		assertEquals("Santa Claus", text(p, R.id.tv_prop_thinkof));
		p.findViewById(R.id.btn_prop_yes).performClick();
		// Yes on this name starts no screen but opens a dialog; Wins starts only after the
		// dialog's close button is pressed.
		assertNull(peek());
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(p.getString(R.string.AndroidGoogleSchmidt), ((TextView) d.findViewById(R.id.text_buy_full_version)).getText().toString());
		d.findViewById(R.id.close_button).performClick();
		TestSupport.next(p, Wins.class);
	}

	@Test
	public void guessNoThenContinueExcludesTheGuess() {
		Proposition p = toGuess(play(), EINSTEIN);
		p.findViewById(R.id.btn_prop_no).performClick();
		ActivityController<Continues> c = TestSupport.started(p, Continues.class);
		c.pause().stop().restart().start().resume(); // Home, then back
		Game game = waitGame(answer(c.get(), R.id.Continue_btn_Yes, Game.class));
		assertEquals("Yes", text(game, R.id.btn_yes));
		// A second guess after Continue must not be the refused one.
		toGuess(game, EINSTEIN);
		assertNotEquals("Albert Einstein", app().getProposition());
	}

	@Test
	public void continuesNoListsTheCandidatesAndAPickEndsWithTheServersText() {
		ShowListProposition l = toList();
		Spinner spinner = (Spinner) l.findViewById(R.id.selectProposition);
		// The server's candidate list holds 25 names.
		assertEquals(25, spinner.getAdapter().getCount());
		// The name is read before the selection so the End text can be checked against it.
		String pick = (String) spinner.getAdapter().getItem(3);
		spinner.setSelection(3);
		ActivityController<End> e;
		synchronized (GameServerStandIn.class) { // the screen turns while its text is loading
			l.findViewById(R.id.SubmitProposition).performClick();
			e = TestSupport.started(l, End.class);
			e.recreate();
		}
		TestSupport.idleUntil(() -> text(e.get(), R.id.question).length() > 0);
		assertEquals("You beat me! You were thinking of " + pick + ". I will remember it next time.", text(e.get(), R.id.question));
	}

	@Test
	public void aListThatDidNotLoadAsksToPickOrAddAName() {
		Continues c = answer(toGuess(play(), EINSTEIN), R.id.btn_prop_no, Continues.class);
		// Stopping the server after Continues but before the list screen makes the list load fail,
		// yet the spinner still gets an adapter.
		GameServerStandIn.stop();
		ShowListProposition l = answer(c, R.id.ContinuebtnNo, ShowListProposition.class);
		TestSupport.idleUntil(() -> ((Spinner) l.findViewById(R.id.selectProposition)).getAdapter() != null);
		l.findViewById(R.id.SubmitProposition).performClick();
		// Submitting with nothing loaded and no name shows both hints joined by a newline and
		// starts no screen.
		assertEquals(l.getString(R.string.ChoosePickKey) + "\n" + l.getString(R.string.AddBelowKey), text(l, R.id.TextProposition));
		assertNull(peek());
	}

	@Test
	public void aNewNameNeedsThreeLettersThenSimilarOnesArePicked() {
		ShowListProposition l = toList();
		((EditText) l.findViewById(R.id.inputProposition)).setText("Al");
		l.findViewById(R.id.SubmitProposition).performClick();
		assertEquals(l.getString(R.string.ErrormincarKey), text(l, R.id.TextProposition));
		assertNull(peek());
		ActivityController<ShowListSimilarite> c = toSimilar(l, "Albert Smith");
		c.recreate(); // rotation
		TestSupport.idleUntil(() -> ((Spinner) c.get().findViewById(R.id.selectProposition)).getAdapter() != null);
		ShowListSimilarite s = c.get();
		Spinner spinner = (Spinner) s.findViewById(R.id.selectProposition);
		// For the input "Albert Smith", position 1 of the similar-names list holds Albert
		// Einstein.
		assertEquals("Albert Einstein", spinner.getAdapter().getItem(1));
		spinner.setSelection(1);
		s.findViewById(R.id.SubmitProposition).performClick();
		// Picking an existing similar name ends with CongratHardKey, unlike a new name, which ends
		// with CongratNewKey.
		assertEquals(s.getString(R.string.CongratHardKey), text(waitEnd(s), R.id.question));
	}

	@Test
	public void aDescriptionNeedsThreeLettersThenEnds() {
		ShowListSimilarite s = toSimilar(toList(), "Ziggy Stardust").get();
		EditText desc = (EditText) s.findViewById(R.id.inputDescription);
		// Here a two-letter description is refused with a toast rather than with the
		// TextProposition text used on the list screen.
		desc.setText("ab");
		s.findViewById(R.id.SubmitProposition).performClick();
		assertEquals(s.getString(R.string.ErrormincarKey), ShadowToast.getTextOfLatestToast());
		desc.setText("Singer");
		s.findViewById(R.id.SubmitProposition).performClick();
		assertEquals(s.getString(R.string.CongratNewKey), text(waitEnd(s), R.id.question));
	}

	@Test
	public void detailsListTheQuestionsWithBothAnswers() {
		Game game = play();
		// One answer of each kind, in ANSWERS order, so row k of Details must show answer k.
		for (int id : ANSWERS)
			waitGame(answerIn(game, id));
		// Details is built directly, not started from Game, and must still list the five answers
		// just given.
		ActivityController<Details> c = Robolectric.buildActivity(Details.class).setup();
		TestSupport.idleUntil(() -> c.get().getListAdapter() != null);
		c.recreate(); // rotation
		TestSupport.idleUntil(() -> c.get().getListAdapter() != null);
		Details d = c.get();
		ListAdapter a = d.getListAdapter();
		assertEquals(5, a.getCount());
		int[] labels = { R.string.Yes, R.string.No, R.string.Dont_know, R.string.Probably, R.string.Probably_not };
		for (int k = 0; k < 5; k++) {
			// Each row holds a question ending in "?", the player's answer label and a common
			// answer that is either Yes or No.
			View row = a.getView(k, null, d.getListView());
			assertTrue(((TextView) row.findViewById(R.id.TheQuestion)).getText().toString().endsWith("?"));
			assertEquals(d.getString(labels[k]), ((TextView) row.findViewById(R.id.AnswerItself)).getText().toString());
			String common = ((TextView) row.findViewById(R.id.CommonAnswerItself)).getText().toString();
			assertTrue(common, common.equals("Yes") || common.equals("No"));
		}
	}
}
