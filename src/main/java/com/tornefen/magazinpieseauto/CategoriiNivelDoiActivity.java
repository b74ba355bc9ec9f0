/*
 * Shows one level of a category tree as a list, fetched as JSON for the category and engine
 * submodel passed in the intent. onCreate checks for a network and starts
 * MyAsyncTackSubCategoriiNivelDoi. Its doInBackground downloads and parses the object, and its
 * onPostExecute stores it in mCategoriiNivelDoi and calls updateListaCategoriiNivelDoi to build
 * the list. onListItemClick reads that same stored object by row position and opens either the
 * parts list or another instance of this activity, so deeper levels are walked by stacking
 * activities. Three buttons open a social page, the dialer and an SMS composer.
 */
package com.tornefen.magazinpieseauto;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoriiNivelDoiActivity extends ListActivity {
	//Variabilele Facebook, Call, SMS
	private Button btnFb;
	private Button btnCall;
	private Button btnSms;
	// JSON activity	
	protected ProgressBar mProgressBar;
	protected JSONObject mCategoriiNivelDoi;
 	protected String [] mListaCategoriiNivelDoi;
	protected String strId;
	protected String idMotorSubModel;
 	private final String STR_DES_TEXT = "STR_DES_TEXT";
		
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_categorii_nivel_doi);
		
		// Both extras must be supplied by the caller, since getExtras() returns null when the
		// launching intent carried none.
		strId = getIntent().getExtras().getString("str_id");
		idMotorSubModel = getIntent().getExtras().getString("id_motor_submodel");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		mProgressBar = (ProgressBar) findViewById(R.id.progressBarListaCategoriiNivelDoi);

		// With no network no task starts and mCategoriiNivelDoi stays null, but the list then has
		// no rows, so onListItemClick is never reached.
		if(existaConexiune()) {
				mProgressBar.setVisibility(View.VISIBLE);
		MyAsyncTackSubCategoriiNivelDoi getListaCategoriiNivelDoi = new MyAsyncTackSubCategoriiNivelDoi();
		getListaCategoriiNivelDoi.execute();
		} else {
		Toast.makeText(this, "Nu aveti conexiune la internet", Toast.LENGTH_SHORT).show();
		}	
		//Facebook, Call, SMS btns
		btnFb = (Button) findViewById(R.id.btnFb);
		btnCall = (Button) findViewById(R.id.btnCall);
		btnSms = (Button) findViewById(R.id.btnSms);

		//Facebook, Call, SMS btns action
		btnFb.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View arg0) {

			startActivity(getOpenFacebookIntent(getApplicationContext()));
			}
		});

			
		btnCall.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
							
			Intent intent=new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:0700000000"));
				startActivity(intent);
			}
		});

			
		btnSms.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
			Uri sms_uri = Uri.parse("smsto:+0700000000");
			Intent sms_intent = new Intent(Intent.ACTION_SENDTO, sms_uri);
			startActivity(sms_intent);
			}
		});
				
	} //onCreate
	//Used for Facebook btn
	public static Intent getOpenFacebookIntent(Context context) {
			
	Intent intent;
	try {
	
	context.getPackageManager()
	.getPackageInfo("com.facebook.katana", 0);
	intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/000000000000000"));
		
	}catch (Exception e) {
	intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/shoppage"));
	}
	
		return intent;	
	} //end
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_lista_modele, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();		
		//atunci cand dam click pe sageata de inapoi din ActionBar backMenuIcon
		if (id == android.R.id.home){
			finish();
		}	
		if(item.getItemId() == R.id.pagina_principala){
		
			Intent intent = new Intent(this, ListaMarciActivity.class);
			startActivity(intent);
		}
		if(item.getItemId() == R.id.inchide_aplicatie){
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this)
			.setMessage("Vrei sa iesi din aplicatie?")
			.setCancelable(false)
			.setPositiveButton("DA", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					// finishAffinity closes this activity and those below it in the task that
					// share its affinity, which exits the app from any depth.
					finishAffinity();
					
				}
			})
			.setNegativeButton("NU", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					dialogInterface.cancel();
				}
			});
			 AlertDialog alertDialog = alertBuilder.create();
		     alertDialog.show();	
		}
		
		// Handle item selection
		return super.onOptionsItemSelected(item);
	}
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		try {
			// Position maps straight to the array index because updateListaCategoriiNivelDoi added
			// exactly one adapter row per element of this array, in the same order.
			JSONArray matriceJSON = mCategoriiNivelDoi.getJSONArray("categorii_nivel_doi");
			JSONObject obi = matriceJSON.getJSONObject(position);		
				
				// A "0" means a leaf, which opens the parts list; otherwise, for example with "3",
				// a new copy of this activity opens with the child's STR_ID and fetches that
				// node's children.
				if (obi.getString("DESCENDANTS").contentEquals("0")){		
					Intent intent = new Intent(this, ListaPieseActivity.class );
					intent.putExtra("str_id", "" + obi.getString("STR_ID"));
					// The submodel id is forwarded unchanged, so every level and the parts list
					// query the same engine submodel.
					intent.putExtra("id_motor_submodel", "" +idMotorSubModel);					
					startActivity(intent);
				} else {
					Intent intent = new Intent(this,CategoriiNivelDoiActivity.class );
					intent.putExtra("str_id", "" + obi.getString("STR_ID"));
					intent.putExtra("id_motor_submodel", "" +idMotorSubModel);					
					startActivity(intent);
					
				}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Returns true only when an active network exists and reports connected; getActiveNetworkInfo
	 * returns null when there is none.
	 */
	private boolean existaConexiune() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        Boolean esteConexiune = false;
        if(networkInfo != null && networkInfo.isConnected()) {
        	esteConexiune = true;
        }	
		return esteConexiune;
	}
	/**
	 * doInBackground runs on a worker thread, and onPostExecute runs on the UI thread, where views
	 * may be touched.
	 */
	private class MyAsyncTackSubCategoriiNivelDoi extends AsyncTask <Object, Void, JSONObject> {
		
		JSONObject sir_lista_categorii_nivel_doi;
		/**
		 * Accumulates the whole response body for one execution.
		 */
		String sir="";
		@Override
		protected JSONObject doInBackground(Object... params) {
			try {
				// Both intent values go into the query string as received.
				URL pieseAutoEsentialeURL = new URL("http://www.shop.example/android/categorii_nivel_doi.php?id_motor_submodel=" + idMotorSubModel + "&id_categorie_nivel_doi=" + strId);
				HttpURLConnection conexiuneSite = (HttpURLConnection) pieseAutoEsentialeURL.openConnection();
				conexiuneSite.connect();
		
				if(conexiuneSite.getResponseCode()==HttpURLConnection.HTTP_OK)
				{
					BufferedReader reader = new BufferedReader(
					new InputStreamReader(conexiuneSite.getInputStream()));
					String linieJSON;
					
					// readLine drops line terminators, so lines are joined with no separator,
					// which JSON parsing accepts when newlines fall only between tokens.
					while((linieJSON=reader.readLine())!=null){
					sir += linieJSON;
					}
					reader.close();
					sir_lista_categorii_nivel_doi = new JSONObject(sir);
				} else {
					// Toasts must be shown from the UI thread, so the message is posted there, and
					// the result stays null, which also leads to the error dialog.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(CategoriiNivelDoiActivity.this, "Eroare de server! Reincercati!", Toast.LENGTH_SHORT).show();
						}
					});
				}
				conexiuneSite.disconnect();
			}catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				
				e.printStackTrace();
			}catch (Exception e){
				e.printStackTrace();
			}
			
			// Any caught failure before the parse completes returns null, which
			// updateListaCategoriiNivelDoi treats as an error.
			return sir_lista_categorii_nivel_doi;
			
		}
		@Override
		protected void onPostExecute(JSONObject sir_lista_categorii_nivel_doi) {
			super.onPostExecute(sir_lista_categorii_nivel_doi);
			// Stored on the activity so onListItemClick can later read the same array.
			mCategoriiNivelDoi = sir_lista_categorii_nivel_doi;
			updateListaCategoriiNivelDoi();
		}
	} //end clasa AsyncTackl
	
	private void updateListaCategoriiNivelDoi (){
		
		// Hidden before branching so both the error path and the success path end with the bar
		// gone.
		mProgressBar.setVisibility(View.INVISIBLE);

		if(mCategoriiNivelDoi == null){
			updateDisplayForError();
		} else {
			
			try {
				JSONArray matriceJSON = mCategoriiNivelDoi.getJSONArray("categorii_nivel_doi");
				ArrayList<HashMap<String, String>> listaCategoriiNivelDoi = new ArrayList<HashMap<String, String>>();
				mListaCategoriiNivelDoi = new String[matriceJSON.length()];
				for(int i=0; i<matriceJSON.length(); i++) 
				{
					// Html.fromHtml turns markup and entities into plain text, so "A &amp; B" is
					// shown as "A & B".
					String l_STR_DES_TEXT = Html.fromHtml(matriceJSON.getJSONObject(i).getString(STR_DES_TEXT)).toString();
					HashMap<String, String> obiHashMap = new HashMap<String, String>();
					obiHashMap.put(STR_DES_TEXT, l_STR_DES_TEXT);		
					listaCategoriiNivelDoi.add(obiHashMap);
				}
				String[] from = {STR_DES_TEXT};
				int[] to = {R.id.textViewRandCategoriiNivelDoi};
				// SimpleAdapter copies the STR_DES_TEXT value of each map into the row's text
				// view.
				SimpleAdapter  adapter = new SimpleAdapter(this, listaCategoriiNivelDoi, R.layout.layout_rand_categorii_nivel_doi, from, to);
				setListAdapter(adapter);
			} catch (JSONException e) {
				// A missing key or malformed array leaves the list without an adapter and shows no
				// dialog.
				e.printStackTrace();
			}	
		}

	}

	private void updateDisplayForError(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.error_title));
		builder.setMessage(getString (R.string.error_message)); 
		builder.setPositiveButton(android.R.string.ok, null);
		AlertDialog dialog = builder.create();
		dialog.show();
	} 
}
