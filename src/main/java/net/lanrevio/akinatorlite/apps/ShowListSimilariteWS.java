/*
 * Drives the add.php requests made when the player names a character. get_data sends the typed
 * name and returns the quote-split reply, traite_tableau turns that reply into parallel name and
 * numeric id arrays, and the player's pick is then reported either as a list choice or as a new
 * entry with a description. Every request carries the signature, game number and question number
 * from the shared GameApp, and text parameters are URL-encoded as ISO-8859-1.
 */
package net.lanrevio.akinatorlite.apps;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.lanrevio.akinatorlite.data.GetDataFromTheWeb;

public class ShowListSimilariteWS {
	
	private GameApp AkiEnvironnement ;
	private Context ctx;
	
	private	String[] perso;
	private	int[] id;

	public ShowListSimilariteWS(Context c){
		
			ctx = c;
			AkiEnvironnement = (GameApp) ctx.getApplicationContext() ;
		}

		public String[] get_data(String nom_perso){
		  String argument = AkiEnvironnement.getWebService()+"add.php?signature="+AkiEnvironnement.getSignature()+"&partie="+AkiEnvironnement.getNumGame()+"&nqp="+AkiEnvironnement.getNumQuestion()+"&new_item=";
		 			
			try {
				argument += URLEncoder.encode(nom_perso, "ISO-8859-1");
			} catch (UnsupportedEncodingException e) {
				// If the ISO-8859-1 encoding is rejected, the name is appended as typed,
				// unencoded.
				argument += nom_perso;
			}
			String answered_value = GetDataFromTheWeb.getContentFrom(argument);
			
			String[] array = answered_value.split("\"");
			return array;			   
		}
		
		public void traite_tableau(String[] array) {
			// One entry per eight pieces, rounding down: a 20-piece reply gives two entries, name
			// at 3 and id at 7, then 11 and 15.
			perso = new String[array.length/8];
			id = new int[array.length/8];
			
			int i = 3;
			int cpt = 0;
			while (i < (array.length/8)*8){
				perso[cpt] = array[i];
				i += 4;
				// Ids have to be numeric, or parseInt throws NumberFormatException.
				id[cpt] = Integer.parseInt(array[i]);
				i += 4;
				cpt++;
	 		}
		}
	
	public void found_in_the_list_of_similarity(int choix){
		
		// The server's reply to the choice is discarded.
		GetDataFromTheWeb.getContentFrom(AkiEnvironnement.getWebService()+"add.php?signature="+AkiEnvironnement.getSignature()+"&partie="+AkiEnvironnement.getNumGame()+"&nqp="+AkiEnvironnement.getNumQuestion()+"&choix="+choix);		
	}
	
	
	public void not_found_in_the_list(String perso_ajouter, String description){
		
		String adresse = AkiEnvironnement.getWebService()+"add.php?signature="+AkiEnvironnement.getSignature()+"&partie="+AkiEnvironnement.getNumGame()+"&nqp="+AkiEnvironnement.getNumQuestion()+"&ajout=1&fitem=";
		
		try {
			adresse += URLEncoder.encode(perso_ajouter, "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			// Falls back to the single-argument encode, which uses the platform default charset.
			adresse += URLEncoder.encode(perso_ajouter);
		}
		adresse += "&desc=";
		
		// An empty description still sends the desc parameter, just with no value.
		if (!description.equals("")){
			try {
				adresse += URLEncoder.encode(description, "ISO-8859-1");
			} catch (UnsupportedEncodingException e) {
				adresse += description;
			}	
		}
		GetDataFromTheWeb.getContentFrom(adresse);
		
	}

	public String[] getPerso() {
		return perso;
	}

	public void setPerso(String[] perso) {
		this.perso = perso;
	}

	public int[] getId() {
		return id;
	}

	public void setId(int[] id) {
		this.id = id;
	}

}
