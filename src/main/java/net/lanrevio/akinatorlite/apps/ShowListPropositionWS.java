/*
 * Fetches the candidate characters for the current game (prop.php with prop=1) and keeps up to 25
 * label and id pairs in two parallel arrays, which findInPropList then searches by exact label.
 * get_data has to run before findInPropList, since both arrays stay null until then.
 */
package net.lanrevio.akinatorlite.apps;

import android.content.Context;

import net.lanrevio.akinatorlite.data.GetDataFromTheWeb;

public class ShowListPropositionWS {

	private GameApp AkiEnvironnement ;
	private Context ctx;
	private final int NB_PERSO = 25;
		
	private	String[] _PropIds;
	private	String[] _PropLabels;
	
	public ShowListPropositionWS(Context c){
		ctx = c;
		AkiEnvironnement = (GameApp) ctx.getApplicationContext();
	}
	
	public void get_data(){
		String answered_value ="";

		String argument = AkiEnvironnement.getWebService()+"prop.php?signature="+AkiEnvironnement.getSignature()+"&partie="+AkiEnvironnement.getNumGame()+"&nqp="+AkiEnvironnement.getNumQuestion()+"&prop=1";
		
		int test=0;
		// Asks at most twice, stopping as soon as a non-empty reply arrives.
		while(answered_value.equals("") && test < 2){
			test++;
			answered_value = GetDataFromTheWeb.getContentFrom(argument);
		}
		
		String[] array = answered_value.split("\"");

		_PropIds = new String[NB_PERSO];
		_PropLabels = new String[NB_PERSO];

		// Labels sit at split indices 3, 11, 19 and so on, each id four places later at 7, 15, 23,
		// so every entry spans eight pieces.
		int i = 3;
		int cpt = 0;
		// The 200 cap limits i to 3, 11, ..., 195, which is exactly 25 entries, matching NB_PERSO.
		// An entry is read only when its id, four places after the label, is in the reply.
		while ((i<200) && (i + 4 < array.length)){
			_PropLabels[cpt] = array[i];
			i += 4;
			_PropIds[cpt] =array[i];
			i += 4;
			cpt++;
		}
	}
	
	/**
	 * Returns the id of the first entry whose label matches exactly and also makes it the
	 * proposition and display name; returns "" and changes nothing when no label matches. Unfilled
	 * slots are null and skipped.
	 */
	public String findInPropList(String proposition) {
		String id = "";
		for (int i=0; i < NB_PERSO; i++)
		{
			if (_PropLabels[i] != null && _PropLabels[i].equals(proposition))
			{
				AkiEnvironnement.setProposition(proposition); 
				AkiEnvironnement.setNom_a_afficher(proposition);
				id = _PropIds[i];
				break;
			}
		}
		return id;
	}
	public String[] getPropIds() {
		return _PropIds;
	}

	public void setPropIds(String[] _PropIds) {
		this._PropIds = _PropIds;
	}

	public String[] getPropLabels() {
		return _PropLabels;
	}

	public void setPropLabels(String[] _PropLabels) {
		this._PropLabels = _PropLabels;
	}
	
	
}
