package net.lanrevio.akinatorlite.apps;

import android.content.Context;

import java.util.ArrayList;

import net.lanrevio.akinatorlite.R;
import net.lanrevio.akinatorlite.data.GetDataFromTheWeb;
import net.lanrevio.akinatorlite.data.Order;

/**
 * Fetches from details.php the questions of the game with the user's answer and the common answer.
 */
public class DetailsWS {

	private GameApp AkiEnvironnement ;
	private Context ctx;
	// Answer codes 0 to 4, in the order Game sends them.
	private final int[] ANSWERS = {R.string.Yes, R.string.No, R.string.Dont_know, R.string.Probably, R.string.Probably_not};

	public DetailsWS(Context c){
		ctx = c;
		AkiEnvironnement = (GameApp) ctx.getApplicationContext() ;
	}

	/**
	 * Each row spans six pieces: question at 1, answer code at 3, common answer code at 5.
	 */
	public ArrayList<Order> get_data(){
		ArrayList<Order> orders = new ArrayList<Order>();
		String[] array = GetDataFromTheWeb.getContentFrom(AkiEnvironnement.getWebService()+"details.php?signature="+AkiEnvironnement.getSignature()+"&partie="+AkiEnvironnement.getNumGame()).split("\"");
		for (int i = 1; i + 4 < array.length; i += 6){
			Order order = new Order();
			order.setQuestion(array[i]);
			order.setAnswer(ctx.getString(ANSWERS[Integer.parseInt(array[i+2])]));
			order.setCommonAnswer(ctx.getString(ANSWERS[Integer.parseInt(array[i+4])]));
			orders.add(order);
		}
		return orders;
	}
}
