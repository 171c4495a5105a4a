package net.lanrevio.akinatorlite.data;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.lanrevio.akinatorlite.R;

/**
 * Fills the Details rows: question, the user's answer and the common answer. The labels
 * YourAnswer and CommonAnswer are set by the layout.
 */
public class OrderAdapter extends ArrayAdapter<Order> {

	private int layout;
	private Activity act;

	public OrderAdapter(Context ctx, int layout, ArrayList<Order> items, Activity act) {
		super(ctx, layout, items);
		this.layout = layout;
		this.act = act;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = act.getLayoutInflater().inflate(layout, parent, false);
		}
		Order o = getItem(position);
		((TextView) v.findViewById(R.id.TheQuestion)).setText(o.getQuestion());
		((TextView) v.findViewById(R.id.AnswerItself)).setText(o.getAnswer());
		((TextView) v.findViewById(R.id.CommonAnswerItself)).setText(o.getCommonAnswer());
		return v;
	}
}
