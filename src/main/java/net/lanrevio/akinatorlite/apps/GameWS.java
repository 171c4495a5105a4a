package net.lanrevio.akinatorlite.apps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;

import java.net.URLEncoder;

import net.lanrevio.akinatorlite.Proposition;
import net.lanrevio.akinatorlite.R;
import net.lanrevio.akinatorlite.data.GetDataFromTheWeb;

/**
 * Plays the game with the game server and keeps its state on the application object.
 * Replies hold values between double quotes: status at 1, then for "OK" the question number at 3,
 * the question at 5 and the progression (0 to 100, 100 when the server can propose) at 7; a new game
 * adds the signature at 9 and the game number at 11. For "SECURITY" the challenge image path is at 3.
 */
public class GameWS {

	private GameApp AkiEnvironnement ;
	private Context ctx;

	public GameWS(Context c){
		ctx = c;
		AkiEnvironnement = (GameApp) ctx.getApplicationContext() ;
	}

	public boolean get_data_new_game(int server, int maxTries){
		return new_game(ctx.getString(R.string.WebServUrlKey)+"ws"+server+"/", maxTries);
	}

	/**
	 * When the rescue server fails too, the error set by read stays, with ErrorKey as the question.
	 */
	public void get_data_new_game_secours(int maxTries){
		new_game(AkiEnvironnement.getRescueServeurURL(), maxTries);
	}

	private boolean new_game(String server, int maxTries){
		for (int i = 0; i < maxTries; i++){
			String[] array = read(GetDataFromTheWeb.getContentFrom(server+"new_session.php"));
			if (array != null && array.length > 11){
				AkiEnvironnement.setWebService(server);
				AkiEnvironnement.setSignature(array[9]);
				AkiEnvironnement.setNumGame(array[11]);
				// The answers are appended to this path; Proposition closes it with "]".
				AkiEnvironnement.setDetails("win.php?signature="+array[9]+"&partie="+array[11]+"&reponses=[");
				return true;
			}
		}
		return false;
	}

	public void get_data_new_question(int answer){
		if (read(GetDataFromTheWeb.getContentFrom(game_url("answer.php")+"&reponse="+answer+captcha())) != null){
			AkiEnvironnement.setDetails(AkiEnvironnement.getDetails()+answer);
		}
	}

	/**
	 * The server leaves out the last guess and asks the next question. Game also comes back here
	 * after Security, so the captcha goes with it.
	 */
	public void get_data_not_this_proposition(){
		read(GetDataFromTheWeb.getContentFrom(game_url("exclusion.php")+captcha()));
	}

	public boolean canPropose(){
		return AkiEnvironnement.getProgression() >= 100;
	}

	public void propose(){
		Activity act = AkiEnvironnement.getActivity();
		act.startActivity(new Intent(act, Proposition.class));
		act.finish();
	}

	/**
	 * One-shot run through the last ten frames up to the current progression.
	 */
	public AnimationDrawable getAnimationAkinometer(){
		AnimationDrawable animation = new AnimationDrawable();
		int last = AkiEnvironnement.getProgression() + 1;
		for (int k = Math.max(1, last - 10); k <= last; k++){
			animation.addFrame(ctx.getDrawable(ctx.getResources().getIdentifier("akinometer_"+k, "drawable", ctx.getPackageName())), 60);
		}
		animation.setOneShot(true);
		return animation;
	}

	private String game_url(String page){
		return AkiEnvironnement.getWebService()+page+"?signature="+AkiEnvironnement.getSignature()+"&partie="+AkiEnvironnement.getNumGame()+"&nqp="+AkiEnvironnement.getNumQuestion();
	}

	private String captcha(){
		String captcha = AkiEnvironnement.getCaptcha();
		if (captcha == null || captcha.equals("")){
			return "";
		}
		AkiEnvironnement.setCaptcha("");
		return "&captcha="+URLEncoder.encode(captcha);
	}

	/**
	 * Stores a question reply; null and GameApp in error when it is not one.
	 */
	private String[] read(String answered_value){
		String[] array = answered_value.split("\"");
		if (array.length > 7 && array[1].equals("OK")){
			AkiEnvironnement.setNumQuestion(Integer.parseInt(array[3]));
			AkiEnvironnement.setQuestion(array[5]);
			AkiEnvironnement.setProgression(Integer.parseInt(array[7]));
			AkiEnvironnement.setError(false);
			AkiEnvironnement.setSecurityIssue(false);
			// Faces 1 to 8 follow the progression.
			AkiEnvironnement.set_aki_face_id(1 + AkiEnvironnement.getProgression() * 7 / 100);
			return array;
		}
		AkiEnvironnement.setError(true);
		boolean security = array.length > 3 && array[1].equals("SECURITY");
		AkiEnvironnement.setSecurityIssue(security);
		AkiEnvironnement.setQuestion(security ? array[3] : ctx.getString(R.string.ErrorKey));
		return null;
	}
}
