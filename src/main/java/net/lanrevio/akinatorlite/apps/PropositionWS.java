/*
 * Fetches the server's current guess for the running game and stores it, with an image for it, on
 * the shared GameApp. get_data builds a prop.php query from the web service base, signature, game
 * number and question number. It splits the reply on double quotes and copies quoted values from
 * odd indices, choosing which fields to copy from the reply's length and falling back to an error
 * label. It then either looks up a custom entry in AkinatorDatabase or clears the custom path, and
 * finally keeps a bitmap from that local path or from the web in a SoftReference.
 */
package net.lanrevio.akinatorlite.apps;

import android.content.Context;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.Locale;

import net.lanrevio.akinatorlite.R;
import net.lanrevio.akinatorlite.data.AkinatorDatabase;
import net.lanrevio.akinatorlite.data.FunctionAkinator;
import net.lanrevio.akinatorlite.data.GetDataFromTheWeb;

public class PropositionWS {
	
	/**
	 * The application object shared across the app; every result is written there instead of being
	 * returned.
	 */
	private GameApp AkiEnvironnement ;
		
	public PropositionWS(Context ctx){
		AkiEnvironnement = (GameApp) ctx.getApplicationContext() ;
	}
	
	public void get_data(Context ctx){
		String answered_value = "";
		try {
			answered_value = GetDataFromTheWeb.getContentFrom(AkiEnvironnement.getWebService()+"prop.php?signature="+AkiEnvironnement.getSignature()+"&partie="+AkiEnvironnement.getNumGame()+"&nqp="+AkiEnvironnement.getNumQuestion()+AkiEnvironnement.getNoImageArgument());
		}catch(Exception e) {
			answered_value = GetDataFromTheWeb.getContentFrom(AkiEnvironnement.getWebService()+"prop.php?signature="+AkiEnvironnement.getSignature()+"&partie="+AkiEnvironnement.getNumGame()+"&nqp="+AkiEnvironnement.getNumQuestion()+AkiEnvironnement.getNoImageArgument());
		}
		
		// Splitting on the quote character puts each quoted value at an odd index: {"a","b"}
		// becomes ["{", "a", ",", "b", "}"].
		String[] array = answered_value.split("\"");
		
		if(array.length > 9){
			
			// Ten or more pieces means label, description, image URL, id and image id sit at 1, 3,
			// 5, 7 and 9; the custom-image key joins the default language code and the image id,
			// e.g. "fr_123".
			AkiEnvironnement.setProposition(array[1]);
			AkiEnvironnement.setDescription(array[3]);
			AkiEnvironnement.setUrl_image(array[5]);
			AkiEnvironnement.setId_proposition(array[7]);
			AkiEnvironnement.setPropositionImageId(array[9]);
			AkiEnvironnement.setNom_donne_a_l_image_personnalisee(Locale.getDefault().getLanguage()+"_"+array[9]);
			
		}
		
		else if(array.length > 7){
			
			// With eight or nine pieces there is no description, so the image URL, id and image id
			// move to 3, 5 and 7.
			AkiEnvironnement.setProposition(array[1]);
			AkiEnvironnement.setDescription("");
			AkiEnvironnement.setUrl_image(array[3]);
			AkiEnvironnement.setId_proposition(array[5]);
			AkiEnvironnement.setNom_donne_a_l_image_personnalisee(Locale.getDefault().getLanguage()+"_"+array[7]);
			
		}
		
		else{
			
			try
			{
				// Fewer than eight pieces: index 5 serves as both id and image-key suffix, and if
				// even that is absent the catch stores the localized error label and the fixed key
				// "error".
				AkiEnvironnement.setProposition(array[1]);
				AkiEnvironnement.setDescription("");
				AkiEnvironnement.setUrl_image(array[3]);
				AkiEnvironnement.setId_proposition(array[5]);
				AkiEnvironnement.setNom_donne_a_l_image_personnalisee(Locale.getDefault().getLanguage()+"_"+array[5]);
			}
			catch(ArrayIndexOutOfBoundsException ex)
			{
				AkiEnvironnement.setProposition(ctx.getString(R.string.ErrorKey));
				AkiEnvironnement.setDescription("");
				AkiEnvironnement.setUrl_image("");
				AkiEnvironnement.setId_proposition("");
				AkiEnvironnement.setNom_donne_a_l_image_personnalisee("error");
			}
			
		}
		
		if (AkiEnvironnement.arePropositionShowed())
		{
			// The database is opened only for this lookup and closed straight after it.
			AkinatorDatabase dbProposition = new AkinatorDatabase(ctx);
			FunctionAkinator.Log("select");
			dbProposition.SelectPerso(AkiEnvironnement.getNom_donne_a_l_image_personnalisee());
			dbProposition.close();
		}
		else
		{
			// Emptying the custom path makes the check below take the web download, and the
			// displayed name becomes the proposition label.
			AkiEnvironnement.set_path_image_personnalise("");
			AkiEnvironnement.setNom_a_afficher(AkiEnvironnement.getProposition()) ;
		}
		
		File image_file = new File(AkiEnvironnement.get_path_image_personnalise());
		
		// The local file is used only when propositions are shown, the path is non-empty and the
		// file exists; every other case downloads from the image URL, sized to the screen.
		if (AkiEnvironnement.arePropositionShowed() && (AkiEnvironnement.get_path_image_personnalise() != null && !AkiEnvironnement.get_path_image_personnalise().equals("") && image_file.exists())){
						
			// A SoftReference lets the bitmap be reclaimed under memory pressure, so readers must
			// allow get() to return null.
			AkiEnvironnement.setSrPhotoBitmap(new SoftReference<>(AkiEnvironnement.getBitmapFromPath()));
		}
		else{
			
			AkiEnvironnement.setSrPhotoBitmap(new SoftReference<>(GetDataFromTheWeb.GetImageFromTheWeb(AkiEnvironnement.getUrl_image(),ctx, AkiEnvironnement.getWidth_screen(), AkiEnvironnement.getHeight_screen(),AkiEnvironnement.getServeurImage())));
		}
		
		
	}
}
