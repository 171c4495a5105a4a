/*
 * Lets the player name the character they were thinking of. A worker thread loads candidate labels
 * through ShowListPropositionWS while a progress dialog is shown, and the result is posted back to
 * fill a spinner. On submit, a typed name of three or more characters goes to ShowListSimilarite.
 * Otherwise the spinner choice is mapped to an id and sent to End. Back releases GameApp's
 * resources and closes the screen.
 */
package net.lanrevio.akinatorlite;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.evriza.capptain.android.sdk.activity.CapptainActivity;

import java.util.ArrayList;

import net.lanrevio.akinatorlite.apps.GameApp;
import net.lanrevio.akinatorlite.apps.ShowListPropositionWS;
import net.lanrevio.akinatorlite.data.FunctionAkinator;

public class ShowListProposition extends CapptainActivity {
	private TextView 		textInfo;
	private Spinner 		selectPerso;
	private EditText 		inputPerso ;
	private EditText 		EditT_Description ;
	private GameApp AkiEnvironnement;
	
	/**
	 * Shown in onCreate and dismissed by returnRes once loading ends; it stays null until then.
	 */
	private ProgressDialog m_ProgressDialog = null; 
	
	/** Called when the activity is first created. */
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        
        GoogleAnalyticsTracker tracker = Tracker.getInstance().getTracker();
        
        if (tracker != null) {
	        tracker.trackPageView("/Liste propositions");
	        tracker.dispatch();
        }
        
        AkiEnvironnement 	= (GameApp) getApplicationContext();
        AkiEnvironnement.setActivity(this);
        // WS must exist before the worker thread starts, because getContent calls it.
        WS					= new ShowListPropositionWS(getBaseContext());
        setContentView(R.layout.list_proposition);
        
        getContents = new Runnable(){
        	
			public void run() {
				getContent();
			}
        };
        
        // The thread starts before the views below are looked up. This is safe because returnRes
        // is posted to the main queue and cannot run until onCreate returns, so selectPerso and
        // the dialog are assigned by then.
        Thread thread = new Thread(null, getContents, "Loadings details");
	       thread.start();
	 
	       m_ProgressDialog = ProgressDialog.show(ShowListProposition.this,    
               getString(R.string.PleaseWait), getString(R.string.LoadKey), false);
        
        selectPerso 	= (Spinner) findViewById(R.id.selectProposition);
        textInfo 		= (TextView) findViewById(R.id.TextProposition);
		inputPerso 		= (EditText) findViewById(R.id.inputProposition);
		EditT_Description 	= (EditText) findViewById(R.id.inputDescription);
		// The description field keeps its space in the shared layout but is hidden on this screen.
		EditT_Description.setVisibility(View.INVISIBLE);
	
		// A tap clears the field only while it still holds the exact placeholder text, so a name
		// the user has typed is kept.
		inputPerso.setOnClickListener(new OnClickListener() {
        	public void onClick(View v){
        		if(inputPerso.getText().toString().equals(getString(R.string.NameofpersoKey))){
        			inputPerso.setText("");
        			
        		}
        	}
		});
		
		Button btnOK = (Button) findViewById(R.id.SubmitProposition);
		btnOK.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				AkiEnvironnement.tap();
		    	String inputProposition = inputPerso.getText().toString();
		    	// An empty list (it did not load) selects nothing, which counts as "".
		    	String selectProposition = selectPerso.getSelectedItem() == null ? "" : selectPerso.getSelectedItem().toString();
		    	
		    	//Si input vide ou qu'il soit égal au selectedItem, revérifier que le select est valable
		    	if(!"".equals(inputProposition) && !inputProposition.equals(selectProposition)){
			    	//resultat fin
					if(inputProposition.length()<3){
						// A typed name shorter than three characters, such as "Al", is refused.
						// The message appears both as a toast and in textInfo.
						Toast.makeText(getBaseContext(), getString(R.string.ErrormincarKey), Toast.LENGTH_SHORT).show();
						textInfo.setText(getString(R.string.ErrormincarKey));
					}else{
						// A long enough new name goes to the similarity search under INPUT, and
						// this screen closes.
						Intent showSim = new Intent(ShowListProposition.this, ShowListSimilarite.class);
						showSim.putExtra("INPUT",inputProposition);
						startActivity(showSim);
						finish();
					}	
				//input et select pareil ou followtoall
				}else if(!"".equals(selectProposition)){
					// This branch also covers typed text equal to the selection, e.g. "Zorro"
					// typed with "Zorro" selected. findInPropList returns "" when the label has no
					// id, and then the screen just closes without opening End.
					String id_proposition = WS.findInPropList(selectProposition);
					if(!id_proposition.equals("")){
						// The current activity in GameApp is this screen, set in onCreate, so both
						// the intent and finish act on it.
						Intent showEnd = new Intent(AkiEnvironnement.getActivity(), End.class);
						showEnd.putExtra("CHOIX",id_proposition);
						startActivity(showEnd);
						AkiEnvironnement.getActivity().finish();	
					}			
					else
						AkiEnvironnement.getActivity().finish();
				}else{
					// Nothing typed and nothing selected: the prompt turns red and asks the user
					// to pick or add a name.
					textInfo.setTextColor(Color.RED);
					textInfo.setText(getString(R.string.ChoosePickKey)+"\n"+getString(R.string.AddBelowKey));
				}
			}								
		});
    }
    
    /**
     * Runs on the worker thread. Any failure from the web service is logged, and returnRes is
     * still posted, so the dialog is dismissed even when loading fails.
     */
    private void getContent(){
    	 try {	
    		 WS.get_data();
		} catch (Exception e) 
		{
			FunctionAkinator.Log("e","BACKGROUND_PROC",e);	
		}
    	 runOnUiThread(returnRes);
    }
    
    private Runnable getContents;
    private ShowListPropositionWS WS;
    private Runnable returnRes = new Runnable() {

         public void run() {
        	 displayContent();
        	 // Guards the case where the dialog was never assigned.
        	 if(m_ProgressDialog != null)
        	 {
        		 m_ProgressDialog.dismiss();
        	 }
         }
     };

	private void displayContent(){
		
		// Slots the reply did not fill stay null and are not offered.
		ArrayList<String> labels = new ArrayList<String>();
		for (String label : WS.getPropLabels())
			if (label != null) labels.add(label);
		// Only the filtered labels reach the adapter, so its positions do not line up with the
		// slots in WS.getPropLabels().
		ArrayAdapter<String> adapter = new ArrayAdapter<String> (ShowListProposition.this, R.layout.textview, labels);
		selectPerso.setAdapter(adapter);
		
		selectPerso.setOnLongClickListener(new OnLongClickListener(){
			public boolean onLongClick(View arg0) {
				// A long press opens the context menu instead of the dropdown; returning true
				// consumes the press.
				selectPerso.showContextMenu(); 
				return true;
			}
         });
			
		selectPerso.setOnItemSelectedListener(new OnItemSelectedListener(){	
			public void onItemSelected(AdapterView parent, View arg1, int position,
					long id) {
				// Choosing an entry clears the typed name, so a later submit follows the selection
				// branch.
				inputPerso.setText("");
				
			}
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}});
		
	}
	
	/**
	 * Gestion particulière du BACK du device
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back frees GameApp resources and closes the screen. Other keys, such as volume, go on to
		// the default handling.
		if (keyCode==KeyEvent.KEYCODE_BACK){
			AkiEnvironnement.freeRessource();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Only logs the event; nothing is released here.
		FunctionAkinator.Log("e","onLowMemory SLP");
	}

	   /* (non-Javadoc)
		 * @see android.app.Activity#onStart()
		 */
		@Override
		public void onStart()
		{
			super.onStart();
			// The Flurry session uses GameApp's key and is paired with onEndSession in onStop.
			FlurryAgent.onStartSession(this,AkiEnvironnement.getFlurryLicence());
		}

		/**
		 * Methode par défaut appelée à la fin de la vie d'une activité
		 * Permet d'indiquer à flurry que la session est terminée
		 */
 @Override
public void onStop()
{
	   super.onStop();
	   FlurryAgent.onEndSession(this);
}	 
}
