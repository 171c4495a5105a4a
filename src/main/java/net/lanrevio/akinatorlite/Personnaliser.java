/*
 * Lets the player replace the name and picture shown for the current guess, then saves the change.
 * The screen shows the stored picture, and tapping it or the menu button opens the options menu;
 * from there the player picks a gallery image, takes a photo or deletes the customisation. Either
 * image route ends in onActivityResult, which records the media id in temp_id_image, resolves its
 * path into temp_path_image and refreshes the preview. The save button reads those two fields and
 * the typed name, persists them through PersonnaliserContent when something differs, copies them
 * into the shared GameApp state and moves on to the Saved screen.
 */
package net.lanrevio.akinatorlite;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.evriza.capptain.android.sdk.activity.CapptainActivity;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;

import net.lanrevio.akinatorlite.apps.GameApp;
import net.lanrevio.akinatorlite.apps.PersonnaliserContent;
import net.lanrevio.akinatorlite.data.FunctionAkinator;

public class Personnaliser extends CapptainActivity {

	/**
	 * Request code for the camera capture, matched against requestCode in onActivityResult;
	 * RETOUR_GALLERY_OK plays the same role for the gallery pick.
	 */
	private final int RETOUR_APN_OK = 0;
	/**
	 * Set by the camera menu item and read again in onActivityResult, where it titles the stored
	 * copy of the photo.
	 */
	private String TEMP_PHOTO_FILE_TITLE;
	private Uri TEMP_PHOTO_URI;
	private final int RETOUR_GALLERY_OK = 2;
	private GameApp AkiEnvironnement;
	/**
	 * -1 means no image was chosen on this screen; both the save test and the environment update
	 * check against it.
	 */
	private int temp_id_image =-1;
	/**
	 * Filled in onActivityResult from temp_id_image and copied into the environment on save only
	 * when an image was chosen.
	 */
	private String temp_path_image;
	
	
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        GoogleAnalyticsTracker gat = Tracker.getInstance().getTracker();
        if (gat != null) {
        	gat.trackPageView("/Personnalisation");
        	gat.dispatch();
        }
        
        // The application object holds the shared game state read and written by every handler
        // below.
        AkiEnvironnement = (GameApp)getApplicationContext();
		AkiEnvironnement.setActivity(this);
       	    	
        setContentView(R.layout.personnaliser);
        
        fillData();

	}
      
    public void fillData()
    {
    	WeakReference<ImageView> img_perso = new WeakReference<ImageView>((ImageView) findViewById(R.id.ImgVproposition));

		try {
			// A missing stored reference throws here and is swallowed, leaving the layout's own
			// image; a cleared soft reference gives null, which simply empties the view.
			img_perso.get().setImageBitmap(AkiEnvironnement.getSrPhotoBitmap().get());
		} catch (NullPointerException e) {
			
		}
		
		img_perso.get().setOnClickListener(
				new OnClickListener(){
					public void onClick(View v)
					{		
						AkiEnvironnement.tap();  
				        // Opens the options menu as if the menu key had been pressed, so tapping
				        // the picture and the button give the same choices.
				        Personnaliser.this.getWindow().openPanel(Window.FEATURE_OPTIONS_PANEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));

					}
				}
		);
		
    	
        //recuperation du nom de la proposition
		final TextView custom_name = (TextView)findViewById(R.id.Custom_name);
		custom_name.setText(AkiEnvironnement.getProposition());
		
        //setting du nouveau nom de proposition 
		final EditText edited_name = (EditText)findViewById(R.id.nouveau_nom_proposition);
		// A hint is not text: when the field is left empty on save, the length test below falls
		// back to the current display name.
		if (!AkiEnvironnement.getNom_a_afficher().equals(AkiEnvironnement.getProposition())) //si la personne avait deja personnalisé son mec
		{
			edited_name.setHint(AkiEnvironnement.getNom_a_afficher());			
		}

			
		final Button btnOpenMenu = (Button) findViewById(R.id.btnOpenMenu);
		btnOpenMenu.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                	AkiEnvironnement.tap();  
                	Personnaliser.this.getWindow().openPanel(Window.FEATURE_OPTIONS_PANEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
                }
        });
		
		Button bt_sauvegarder_personnalisation = (Button)findViewById(R.id.sauvegarder_personalisation);
		bt_sauvegarder_personnalisation.setOnClickListener(
				new OnClickListener(){
					public void onClick(View v)
					{		
						AkiEnvironnement.tap();
						String nouveau_nom_proposition;
						nouveau_nom_proposition = edited_name.getText().toString(); 
				    	FunctionAkinator.Log(nouveau_nom_proposition);    	

						// Placeholder text or fewer than two characters keep the current name; for
						// example "" or "A" keep it while "Al" is accepted.
						if(nouveau_nom_proposition.equals(getString(R.string.ChangeName)) || nouveau_nom_proposition.length()<2)
						{
							nouveau_nom_proposition = AkiEnvironnement.getNom_a_afficher();
						}
				    	FunctionAkinator.Log(nouveau_nom_proposition);
				    	
						// Storage is written only when an image was chosen or the name differs
						// from the guess; an empty field on a never-customised guess writes
						// nothing but still reaches the Saved screen.
						if((temp_id_image != -1) || !nouveau_nom_proposition.equals(AkiEnvironnement.getProposition()))
						{
							PersonnaliserContent PC = new PersonnaliserContent(getBaseContext());
							PC.sauvegarde_personnalisation(temp_id_image, nouveau_nom_proposition); //effectue seulement si on a bien quelque chose a changer 				
						}
				    	FunctionAkinator.Log(nouveau_nom_proposition);
				    	
						// The environment is updated whether or not anything was written to
						// storage.
						AkiEnvironnement.setNom_a_afficher(nouveau_nom_proposition);// on sauvegarde le nom
						AkiEnvironnement.setNomPersonnalise(nouveau_nom_proposition);
						if(temp_id_image != -1) // si l'user a choisi une image il faut mettre à jour l'environnement
						{
							//CHANGER LE PATH DE L IMAGE
							AkiEnvironnement.set_path_image_personnalise(temp_path_image);			
							//CHANGER LE BITMAP 	
							AkiEnvironnement.setSrPhotoBitmap(new SoftReference<Bitmap>(AkiEnvironnement.getBitmapFromPath()));
						}
						
						Intent saved = new Intent(Personnaliser.this, Saved.class);
						startActivity(saved);
						// Finishing means Back from Saved does not come back to this form.
						finish();
						
					}
				}
		);
    }
     
	
	@Override 
	public boolean onCreateOptionsMenu(Menu menu) { 
		MenuInflater inflater = getMenuInflater(); 
		// The perso menu supplies the three item ids handled in onOptionsItemSelected.
		inflater.inflate(R.menu.perso, menu); 
		return true;
	} 
	
	@Override 
	public boolean onOptionsItemSelected(MenuItem item) { 
		switch (item.getItemId()) {
			case R.id.menuGallery:
				// The picker returns a content URI whose last segment is the media id read in
				// onActivityResult.
				Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		        photoPickerIntent.setType("image/*");
		        startActivityForResult(photoPickerIntent, RETOUR_GALLERY_OK);
		        return true;
			case R.id.menuCamera:
				TEMP_PHOTO_FILE_TITLE = AkiEnvironnement.getNom_donne_a_l_image_personnalisee() + ".JPG";
		    	
		    	ContentValues values = new ContentValues();
		        values.put(MediaStore.Images.Media.TITLE, TEMP_PHOTO_FILE_TITLE);
		        values.put(MediaStore.Images.Media.DESCRIPTION,"Image capture by camera");
		        try {
		        	// An empty media row is inserted first so the camera has a URI to write into;
		        	// this throws when storage is unavailable, and every failure shows the same
		        	// storage toast.
		        	TEMP_PHOTO_URI = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		        	  Intent intent = new  Intent(MediaStore.ACTION_IMAGE_CAPTURE );
		        	  intent.putExtra(MediaStore.EXTRA_OUTPUT,TEMP_PHOTO_URI );
		        	  intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		        	  startActivityForResult (intent, RETOUR_APN_OK );
		    
		        } catch(UnsupportedOperationException e)
		        {
		        	Toast.makeText(getBaseContext(),getString(R.string.SDcard),Toast.LENGTH_LONG).show(); 
		        } catch(final IllegalStateException e)
		        {
		        	Toast.makeText(getBaseContext(),getString(R.string.SDcard),Toast.LENGTH_LONG).show(); 
		        } catch (Exception e)
		        {
		        	Toast.makeText(getBaseContext(),getString(R.string.SDcard),Toast.LENGTH_LONG).show();	
		        }
		        // The item counts as handled even when the capture could not start.
		        return true;
			case R.id.DeletePersona:
				PersonnaliserContent PC = new PersonnaliserContent(getBaseContext());
				PC.suppression_personnalisation();	
				// RESULT_OK tells the calling screen that the customisation was removed.
				setResult(Activity.RESULT_OK);
				finish();
				return true;				
			default:
				return false;		
		}
		
	} 
	
	
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);

		// A cancelled pick or capture returns before the preview refresh, so an earlier choice
		// stays in place.
		if (resultCode == Activity.RESULT_CANCELED) { return; }

		ImageView img_perso ;
		
		switch (requestCode)
		{
			/* Galerie */
			case RETOUR_GALLERY_OK:
			    Uri imgUri = intent.getData();
			    final String photoUri = intent.getDataString();
			    if (photoUri != null)
			    {
			    	// The media id is the last path segment of the picked content URI, narrowed to
			    	// int. A URI without a numeric id keeps the earlier choice.
			        // On récupère l'Id du média
			    	try {
			    		temp_id_image = (int) ContentUris.parseId(imgUri);
					} catch (Exception e) {
					} catch (OutOfMemoryError e)
					{
					}
			    }
		        break;
			/* APN */	
			case RETOUR_APN_OK:
				//record l'image
				if(resultCode == Activity.RESULT_OK)
				{
					try {
						// The full photo is read back from the camera's output URI and stored
						// again under the chosen title.
						Bitmap photo = MediaStore.Images.Media.getBitmap(getContentResolver(), TEMP_PHOTO_URI);
						MediaStore.Images.Media.insertImage(getContentResolver(), photo , TEMP_PHOTO_FILE_TITLE, "Akinator");
						//recupere l'image
						Uri uri_apn = MediaStore.Images.Media.EXTERNAL_CONTENT_URI; //uri 
						String[] proj_apn = {MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATE_TAKEN}; //projection 
						String orderBy_apn = MediaStore.Images.ImageColumns.DATE_ADDED+" DESC"; //tri 
						// Rows are sorted newest first, so the first row's _ID is that of the most
						// recently added image, which right after insertImage is the copy just
						// stored.
						Cursor mCursor_apn = managedQuery(uri_apn, proj_apn, null, null,orderBy_apn); //recupere ici apn
						mCursor_apn.moveToFirst(); //se place tout au début
						temp_id_image = mCursor_apn.getInt(mCursor_apn.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID));						
					} catch (NullPointerException | IOException e) {
						FunctionAkinator.Log("e","pb recup photo ", e);

					}
				} else if (resultCode == Activity.RESULT_CANCELED)
			    {
			    	Toast.makeText(this, "Picture was not taken", Toast.LENGTH_SHORT).show();
			    }				
				else
			    {
			    	Toast.makeText(this, "Picture was not taken", Toast.LENGTH_SHORT).show();
			    }
				break;  
			
		}	// SWITCH
		
		img_perso = (ImageView)findViewById(R.id.ImgVproposition);
		// Runs after both branches, so the preview always reflects the current temp_id_image,
		// including -1 when nothing was obtained.
		temp_path_image = FunctionAkinator.get_path_image_from_id(this, temp_id_image); 
		FunctionAkinator.display_apercu_photo_perso(this, img_perso, temp_path_image);

        
	}
	
	@Override
	public void onLowMemory() {
	  // Finishing here drops any unsaved choice of name or image.
	  super.onLowMemory();
	  	FunctionAkinator.Log("e","onLowMemory Perso");

	    // onLowMemory() Called when the system has determined that it is time for running processes to trim their memory 
	    // allocations.
	  	finish(); // on sort de la activity
	}
	
	@Override
	  public void onStart() {
	    super.onStart();
	    // AkiEnvironnement is already set by onCreate, which runs before onStart; this session is
	    // closed in onStop.
	    FlurryAgent.onStartSession(this, AkiEnvironnement.getFlurryLicence());
	}
	
	@Override
	  public void onStop() {
	    super.onStop();
	    FlurryAgent.onEndSession(this);
	}
	
}
