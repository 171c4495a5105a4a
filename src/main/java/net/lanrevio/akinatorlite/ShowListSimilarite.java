/*
 * Shows characters similar to the name typed on the previous screen and records the player's
 * choice. A worker thread asks ShowListSimilariteWS for matches, retrying once, while a progress
 * dialog is shown. returnRes then fills the spinner unless the reply carries the "retsemblable"
 * marker. On submit, a selected match is reported through found_in_the_list_of_similarity, or a
 * description of three or more characters is sent through not_found_in_the_list. Either way End is
 * opened from the worker.
 */
package net.lanrevio.akinatorlite;

import android.app.ProgressDialog;
import android.content.Intent;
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

import net.lanrevio.akinatorlite.apps.GameApp;
import net.lanrevio.akinatorlite.apps.ShowListSimilariteWS;
import net.lanrevio.akinatorlite.data.FunctionAkinator;

public class ShowListSimilarite extends CapptainActivity {   
	public void onCreate(Bundle savedInstanceState)  {		
	       super.onCreate(savedInstanceState);
	       
	       GoogleAnalyticsTracker tracker = Tracker.getInstance().getTracker();
	       
	       if (tracker != null) {
		        tracker.trackPageView("/Liste similaires");
		        tracker.dispatch();
	       }
	       
	       AkiEnvironnement 	= (GameApp) getApplicationContext();
	       AkiEnvironnement.setActivity(this);
	       
	       setContentView(R.layout.list_proposition);		
	       selectPerso 		= (Spinner) findViewById(R.id.selectProposition);
	       inputPerso 		= (EditText) findViewById(R.id.inputProposition);
	       // The name field only displays the searched name (set in fillData) and cannot be edited
	       // here.
	       inputPerso.setEnabled(false);
	       inputDescription = (EditText) findViewById(R.id.inputDescription);
	       firstTxt			= (TextView)findViewById(R.id.TextView01);
	       // The list layout is shared with ShowListProposition, so its texts are replaced and the
	       // third label, hidden there, is shown.
	       firstTxt.setText(getString(R.string.SimilaireKey));
	       secondTxt		= (TextView)findViewById(R.id.TextProposition);	       
	       secondTxt.setText(getString(R.string.thxToIntroduce));
	       TextView thirdTxt= (TextView)findViewById(R.id.TextView02);
	       thirdTxt.setVisibility(View.VISIBLE);
	       
		   // Data is fetched on every creation, so a recreated screen (after a rotation) lists the
		   // similar characters again.
			    Bundle extras = getIntent().getExtras(); 
		        // _input is the typed name passed under INPUT by ShowListProposition; both fetch
		        // attempts and the final report use it.
		        _input = extras.getString("INPUT"); 
		        getContents = new Runnable(){
		        	public void run() {
		        		try 
		        		{
		        			// WS is created inside the worker, so it stays null until this line
		        			// runs.
		        			WS 					= new ShowListSimilariteWS(getBaseContext());
							answered_value = WS.get_data(_input);
							
							// Index 1 of the reply holds "retsemblable" when there is nothing
							// similar. Only other replies are parsed by traite_tableau.
							if (!answered_value[1].equals("retsemblable")){
		        			WS.traite_tableau(answered_value);}		
		        		}
		        		catch (Exception e) 
		        		{
		        			FunctionAkinator.Log("e","BACKGROUND_PROC",e);
		        			
		        			try 
		        			{
		        				// Second attempt after any failure. This time the marker is
		        				// matched by containment (indexOf) rather than equality.
		        				WS 					= new ShowListSimilariteWS(getBaseContext());
								answered_value = WS.get_data(_input);
								
		        				if(answered_value[1].indexOf("retsemblable")==-1) 
		        					WS.traite_tableau(answered_value);	
							} catch (Exception e1) {
								FunctionAkinator.Log("e","BACKGROUND_PROC La meme...",e1);
								
								//on ne trouve aucune personne similaire...
								String[] temp={"","retsemblable"};
								// When both attempts fail, the reply is replaced by the no-match
								// marker, so fillData leaves the spinner empty.
								answered_value=temp;
							}	
		        		}
		        		
		       			// Reached after success and after failure alike, so the dialog is always
		       			// dismissed.
		       			finThreadRecupereSimilarite();
		           	}
		           	
		        };
		        Thread thread =  new Thread(null, getContents, "Loadings details");
	       		thread.start();
	       		
	       		m_ProgressDialog = ProgressDialog.show(ShowListSimilarite.this,    
	                   getString(R.string.PleaseWait), getString(R.string.LoadKey), false);
		
	       selectPerso.setOnLongClickListener(new OnLongClickListener(){
				public boolean onLongClick(View arg0) {
					selectPerso.showContextMenu(); 
					return true;
				}
		  });
			
	       selectPerso.setOnItemSelectedListener(new OnItemSelectedListener(){	
				public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
					// Choosing a match clears the description, so a later submit takes the
					// selection path.
					inputDescription.setText("");	
				}

				public void onNothingSelected(AdapterView<?> arg0) {
					
				}});
			
			inputDescription.setOnClickListener(new OnClickListener() {
	            public void onClick(View v){
	            	_description = inputDescription.getText().toString();
	            	// Clears the field only while it still shows the placeholder text.
	            	if(_description.equals(getString(R.string.inputDescription))){
	            		inputDescription.setText("");
	            		
	            	}
	            }
			});
	        
	        Button btn_ok = (Button) findViewById(R.id.SubmitProposition);
			btn_ok.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					AkiEnvironnement.tap();
					boolean found=false;
					// WS is null until the worker creates it. A click in that state is ignored.
					if(WS!=null){
					// Names and ids are read from WS at click time as parallel arrays, where
					// perso[i] pairs with id[i].
					perso = WS.getPerso();
					id = WS.getId();
					 	
					_description = inputDescription.getText().toString();
					if(_description.equals("")){				
					   try{
						   // With no selection, getSelectedItem() returns null. The resulting
						   // NullPointerException is caught below and leaves found false.
						   String proposition = selectPerso.getSelectedItem().toString();	    				 
						   // The search starts at index 1, so slot 0 is never matched. For perso
						   // {x, "A", "B"} and selection "B", the match is at i=2 and id[2] is
						   // sent.
						   for(int i=1;i<perso.length && !found;i++)	
						   {
							   if(perso[i].equals(proposition))
							   {
				    				found=true;
				    				int indice_choix=id[i];
				    				
				    				getContents = new Runnable(){
									public void run() {
										try {							
											WS.found_in_the_list_of_similarity(indice_choix);				
										} 
										catch (Exception e) 
										{
											FunctionAkinator.Log("e","BACKGROUND_PROC",e);
										}
										// On this path End receives "-1" as CHOIX, while the
										// chosen index goes only to the web service.
										finThread("-1");			
									}
									};
									
									Thread thread
										 =  new Thread(null, getContents, "Loadings details");
						    		 thread.start();
						    		 
						    		   m_ProgressDialog = ProgressDialog.show(ShowListSimilarite.this,    
			                                 getString(R.string.PleaseWait), getString(R.string.LoadKey), false);
				    			}
			    		  
		    				}
					    }catch(NullPointerException e){
					    	found=false;
					    }
					}
			    
					// Reached when a description was typed, nothing was selected, or the selection
					// matched no name.
					if(!found){
						FunctionAkinator.Log("not found");
						// At least three characters are needed: "abc" is sent, while "ab" only
						// gets the toast.
						if(_description.length()>2){
							
							getContents = new Runnable(){
								public void run(){
									try 
									{							
										WS.not_found_in_the_list(_input,_description);
									} 
									catch (Exception e) 
									{
										FunctionAkinator.Log("e","BACKGROUND_PROC",e);
									}
									// On this path End receives an empty CHOIX.
									finThread("");		
								}
							};
							// lancement du worker thread 
							Thread thread =  new Thread(null, getContents, "Loadings details");
						    		 thread.start();
	    		 
					    		   m_ProgressDialog = ProgressDialog.show(ShowListSimilarite.this,    
									getString(R.string.PleaseWait), getString(R.string.LoadKey), false);
						}
						else{
							FunctionAkinator.Log("3 caractere minimum");
							Toast.makeText(getBaseContext(), getString(R.string.ErrormincarKey), Toast.LENGTH_SHORT).show();
						}	
	    			}
				}
			}											
		}); 
	}
	
	private GameApp AkiEnvironnement; 
       
    String _input, _description,_num_game; 
    
    private String[] perso;
    /**
     * Raw reply from get_data; index 1 carries the no-match marker.
     */
    private String[] answered_value;
    /**
     * Ids parallel to perso, indexed the same way.
     */
    private int[] id;
    private EditText inputDescription;
    private EditText inputPerso;
    private TextView firstTxt;
    private TextView secondTxt;

    private Spinner selectPerso;
    
    private Runnable getContents;
    private ShowListSimilariteWS WS;
    
    private ProgressDialog m_ProgressDialog = null; 
    
    /**
     * Called from the worker; posts returnRes so the UI is updated on the main thread.
     */
    private void finThreadRecupereSimilarite()
    {
      	runOnUiThread(returnRes);            
    } 
    
    /**
     * Called from worker threads. Filling the list and dismissing the dialog are posted to the UI
     * thread, while End is started and this screen finished directly from the worker.
     */
    private void finThread(String indice_choix)
   	 {
   		runOnUiThread(returnRes);
   		Intent showEnd = new Intent(this, End.class);		
    	 	showEnd.putExtra("CHOIX",indice_choix);
    	 	startActivity(showEnd);
    	 	finish();	
   	 }
	
	private Runnable returnRes = new Runnable() {

     public void run() {
    	 // A screen destroyed meanwhile, by a rotation for example, is left alone.
    	 if (isDestroyed()) return;
    	 fillData();
    	 // Dismisses whichever dialog was shown last, since each new load replaces the field.
    	 m_ProgressDialog.dismiss();
     }
 };

	
    /**
     * Always restores the searched name. The spinner is filled only when a reply exists and is not
     * the no-match marker. A reply shorter than two entries throws on answered_value[1], which
     * shows the ErrorKey toast instead.
     */
    private void fillData(){
    	inputPerso.setText(_input);  
    try{
	    	if(answered_value!=null && answered_value[1]!=null && !answered_value[1].equals("retsemblable")){
		        String[] list_perso  = WS.getPerso();          		
		       	ArrayAdapter<String> adapter =new ArrayAdapter<String> (ShowListSimilarite.this, R.layout.textview,list_perso);		
		       	selectPerso.setAdapter(adapter);
		       	
	    	}
		     	
    	}catch(ArrayIndexOutOfBoundsException e){
			Toast.makeText(getBaseContext(), getString(R.string.ErrorKey), Toast.LENGTH_LONG).show();
		}
    }
    
    
    protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the searched name is written to the saved state.
		outState.putString("INPUT", _input);	
	}
	
	@Override 
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		  _input = savedInstanceState.getString("INPUT");
		  _description = savedInstanceState.getString("DESCRIPTION");
		  // Refills the name field. The spinner is filled only if a reply has already been stored.
		  fillData();
		 
	}
	
	/**
	 * Gestion particulière du BACK du device
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back frees GameApp resources and closes the screen. Other keys, such as volume, go on to
		// the default handling.
		if (keyCode==KeyEvent.KEYCODE_BACK){
			// Existing behavior aside, freeRessource runs before finish, so GameApp releases its
			// resources even though this screen is only closing.
			AkiEnvironnement.freeRessource();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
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

	/* (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	public void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
