/*
 * Asks prop.php about the proposition id stored in GameApp and records the time and date the
 * server returns at quote-split indices 1 and 3. If the reply is too short for both, the failure
 * is logged and the request is sent once more. If the second reply is also short, fixed
 * placeholder values are stored instead.
 */
package net.lanrevio.akinatorlite.apps;

import android.content.Context;

import net.lanrevio.akinatorlite.data.FunctionAkinator;
import net.lanrevio.akinatorlite.data.GetDataFromTheWeb;

public class WinsWS {

	private GameApp AkiEnvironnement ;
	private Context ctx;
	
	public WinsWS(Context c){
		
		ctx = c;
		AkiEnvironnement = (GameApp) ctx.getApplicationContext() ;
	}
	public void get_data(){
		String argument = AkiEnvironnement.getWebService()+"prop.php?signature="+AkiEnvironnement.getSignature()+"&partie="+AkiEnvironnement.getNumGame()+"&nqp="+AkiEnvironnement.getNumQuestion()+"&id="+AkiEnvironnement.getId_proposition();
		String answered_value = GetDataFromTheWeb.getContentFrom(argument);
		
		String[] array = answered_value.split("\"");
		
		try
		{
			// setTime runs before setDate, so a two-piece reply has already set the time before
			// the retry overwrites it.
			AkiEnvironnement.setTime(array[1]);
			AkiEnvironnement.setDate(array[3]);
		}
		catch(ArrayIndexOutOfBoundsException e){ 
			FunctionAkinator.Log("e", "Problem lors de la recupe de l'heure" , e);
			array = GetDataFromTheWeb.getContentFrom(argument).split("\"");
			
			try	{
				AkiEnvironnement.setTime(array[1]);
				AkiEnvironnement.setDate(array[3]);
			}
			catch(ArrayIndexOutOfBoundsException et){
				AkiEnvironnement.setDate("5/2/2010 - 11h12");
				AkiEnvironnement.setTime("x");
			}
		}
	}	

}
