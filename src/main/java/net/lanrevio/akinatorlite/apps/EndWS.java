package net.lanrevio.akinatorlite.apps;

import android.content.Context;

import net.lanrevio.akinatorlite.data.GetDataFromTheWeb;

/**
 * Fetches from end.php the text End shows for the character the user picked.
 */
public class EndWS {

	private GameApp AkiEnvironnement ;

	public EndWS(Context ctx){
		AkiEnvironnement = (GameApp) ctx.getApplicationContext() ;
	}

	/**
	 * The text is the first value between double quotes; "" when the reply has none.
	 */
	public String getContent(String choice){
		String[] array = GetDataFromTheWeb.getContentFrom(AkiEnvironnement.getWebService()+"end.php?signature="+AkiEnvironnement.getSignature()+"&partie="+AkiEnvironnement.getNumGame()+"&nqp="+AkiEnvironnement.getNumQuestion()+"&choix="+choice).split("\"");
		return array.length > 1 ? array[1] : "";
	}
}
