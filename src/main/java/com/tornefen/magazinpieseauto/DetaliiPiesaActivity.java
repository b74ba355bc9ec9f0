/*
 * Shows a part's details and images for the article id passed in the intent. onCreate starts two
 * download tasks: one fetches the attribute list and writes it as bold name plus value lines into
 * a text view, and the other fetches the image path list. When the image list arrives,
 * updateDetaliiPiesaImagini stores the array in matriceJSONImagini and LoadImageFromURL is
 * started. LoadImageFromURL reads that array, downloads each image and adds an ImageView per
 * bitmap to the container. Each fetch reports its own failure with the same error dialog, so both
 * failing shows two dialogs.
 */
package com.tornefen.magazinpieseauto;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetaliiPiesaActivity extends ListActivity {

	//DATE activity
	protected ProgressBar mProgressBar;
	protected String mArtId;
	protected JSONObject mDetaliiPiesa;
	protected JSONObject mDetaliiPiesaImagini;

	JSONArray matriceJSONImagini;
	private final String CRITERIA_DES_TEXT = "CRITERIA_DES_TEXT";
	private final String CRITERIA_VALUE_TEXT = "CRITERIA_VALUE_TEXT";
	private final String PATH = "PATH";
	TextView tv_detalii;
	TextView tv_test;
	LinearLayout container_imagini;
	SpannableStringBuilder string_detalii;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detalii_piesa);
		
		// This screen expects the key LA_ART_ID, unlike the keys used by the category screens.
		mArtId = getIntent().getExtras().getString("LA_ART_ID");
		
		getActionBar().setDisplayHomeAsUpEnabled(true);	
		tv_test = (TextView) findViewById(R.id.test);
        tv_detalii = (TextView) findViewById(R.id.textView_detalii_piesa);
		container_imagini = (LinearLayout) findViewById(R.id.container_imagini);
		string_detalii = new SpannableStringBuilder();
		mProgressBar = (ProgressBar) findViewById(R.id.progressBarDetaliiPiesa);

		// The two tasks are independent, and neither waits for the other's result.
		if(existaConexiune()) {
				mProgressBar.setVisibility(View.VISIBLE);
		MyAsynkTaskDetaliiPiesa getDetaliiPiesa = new MyAsynkTaskDetaliiPiesa ();
		getDetaliiPiesa.execute();
		MyAsynkTaskDetaliiPiesaImagini getDetaliiPiesaImagini = new MyAsynkTaskDetaliiPiesaImagini ();
			getDetaliiPiesaImagini.execute();
		} else {

		Toast.makeText(this, "Nu aveti conexiune la internet", Toast.LENGTH_SHORT).show();

		}	
	} //onCreate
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
	 * Fetches the attribute object whose informatii_primare array feeds updateDetaliiPiesa.
	 */
	private class MyAsynkTaskDetaliiPiesa extends AsyncTask <Object, Void, JSONObject> {
		
		JSONObject sir_detalii_piesa;
		String sir="";
		@Override
		protected JSONObject doInBackground(Object... arg0) {
			
			try {
				URL pieseAutoEsentialeURL = new URL("http://www.shop.example/android/piesa.php?la_art_id=" + mArtId);
				HttpURLConnection conexiuneSite = (HttpURLConnection) pieseAutoEsentialeURL.openConnection();
				conexiuneSite.connect();
		
				if(conexiuneSite.getResponseCode()==HttpURLConnection.HTTP_OK)
				{
					BufferedReader reader = new BufferedReader(
					new InputStreamReader(conexiuneSite.getInputStream()));
					String linieJSON;
					
					while((linieJSON=reader.readLine())!=null){
					sir += linieJSON;
					}
					reader.close();
					sir_detalii_piesa = new JSONObject(sir);
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(DetaliiPiesaActivity.this, "Eroare de server! Reincercati!", Toast.LENGTH_SHORT).show();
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
			
			return sir_detalii_piesa;
			
		}
		@Override
		protected void onPostExecute(JSONObject sir_detalii_piesa) {
			super.onPostExecute(sir_detalii_piesa);
			
			// Stored so updateDetaliiPiesa can read it. A null value means the download or parse
			// failed.
			mDetaliiPiesa = sir_detalii_piesa;
			updateDetaliiPiesa();
		}
	} //end clasa AsyncTackl
		
	private void updateDetaliiPiesa (){
		if(mDetaliiPiesa == null){
			updateDisplayForError();
		} else {
			try {
				
				// Every element needs both criteria keys, and a missing one throws, so control
				// jumps to the catch and the dialog is shown.
				JSONArray matriceJSON = mDetaliiPiesa.getJSONArray("informatii_primare");

				for(int i=0; i<matriceJSON.length(); i++) 
				{
					
					JSONObject obi = matriceJSON.getJSONObject(i);
					
					String l_CRITERIA_DES_TEXT = Html.fromHtml(obi.getString(CRITERIA_DES_TEXT)).toString();
					String l_CRITERIA_VALUE_TEXT = Html.fromHtml(obi.getString(CRITERIA_VALUE_TEXT)).toString();
		
			SpannableStringBuilder str = new SpannableStringBuilder(l_CRITERIA_DES_TEXT);
			// Only the name is bold. EXCLUSIVE_EXCLUSIVE keeps text appended after the span, such
			// as ": 280", from taking the style, giving a line like "Diametru: 280".
			str.setSpan(new StyleSpan(Typeface.BOLD), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// string_detalii starts empty in onCreate and only grows, so each call appends to
			// lines already added.
			string_detalii.append(str).append(": " + l_CRITERIA_VALUE_TEXT  + "\n");
				}
				
				// The view is set only after the whole loop, so a failing element leaves it
				// unchanged, though lines appended before the failure stay in string_detalii.
				tv_detalii.setText(string_detalii);
			} catch (Exception e) {
				
				updateDisplayForError();
			}
					
		}

}
	

/**
 * Fetches the object holding the imagini array of image paths.
 */
private class MyAsynkTaskDetaliiPiesaImagini extends AsyncTask <Object, Void, JSONObject> {
		
		JSONObject sir_imagini_piesa;
		String sir="";
		@Override
		protected JSONObject doInBackground(Object... arg0) {
			
			try {
				URL pieseAutoEsentialeURL = new URL("http://www.shop.example/android/piesa_imagini.php?la_art_id=" + mArtId);
				HttpURLConnection conexiuneSite = (HttpURLConnection) pieseAutoEsentialeURL.openConnection();
				conexiuneSite.connect();
		
				if(conexiuneSite.getResponseCode()==HttpURLConnection.HTTP_OK)
				{
					BufferedReader reader = new BufferedReader(
					new InputStreamReader(conexiuneSite.getInputStream()));
					String linieJSON;
					
					while((linieJSON=reader.readLine())!=null){
					sir += linieJSON;
					}
					reader.close();
					sir_imagini_piesa = new JSONObject(sir);
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(DetaliiPiesaActivity.this, "Eroare de server! Reincercati!", Toast.LENGTH_SHORT).show();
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
			
			return sir_imagini_piesa;
			
		}
		@Override
		protected void onPostExecute(JSONObject sir_imagini_piesa) {
			super.onPostExecute(sir_imagini_piesa);
			
			mDetaliiPiesaImagini = sir_imagini_piesa;
			// The order matters here: matriceJSONImagini must be assigned before LoadImageFromURL
			// starts, or the loader sees null and downloads nothing.
			updateDetaliiPiesaImagini();
			LoadImageFromURL loadImageFromURL = new LoadImageFromURL();
        loadImageFromURL.execute();
		}
	} //end clasa AsyncTackl
		
	private void updateDetaliiPiesaImagini (){
		
		// The bar is hidden only here, so it stays visible until the image list answers, whatever
		// happens to the details request.
		mProgressBar.setVisibility(View.INVISIBLE);
		if(mDetaliiPiesaImagini == null){
			
			updateDisplayForError();
		} else {
			
			try {
				
				// If the key is missing, the exception is ignored and matriceJSONImagini stays
				// null, so the loader returns an empty list.
				matriceJSONImagini = mDetaliiPiesaImagini.getJSONArray("imagini");			
				} catch (Exception e) {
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
	
	/**
	 * Downloads images one after another on its worker thread, in array order.
	 */
	public class LoadImageFromURL extends AsyncTask<String, Void, List<Bitmap>> {
    /**
     * The list is filled as downloads succeed. onPostExecute reads this field rather than its
     * argument, so images fetched before a failure are still shown even when doInBackground
     * returns null.
     */
    List<Bitmap> bitmaps = new ArrayList<Bitmap>(); 
    @Override

    protected List<Bitmap> doInBackground(String... strings) {
        // no image list was loaded, nothing to download
        if (matriceJSONImagini == null) {
            return bitmaps;
        }
        try {

        	for(int i=0; i<matriceJSONImagini.length(); i++) 
		{
				JSONObject obi = matriceJSONImagini.getJSONObject(i);
				// Each PATH is treated as relative: it is HTML-decoded and then prefixed with the
				// site root.
				String l_PATH = "http://shop.example/" + Html.fromHtml(obi.getString(PATH)).toString();		
        URL url = new URL(l_PATH);
        InputStream is = url.openConnection().getInputStream();
        // decodeStream returns null for data it cannot decode, and that null is still added as an
        // entry.
        Bitmap bitMap = BitmapFactory.decodeStream(is);
        is.close();
        bitmaps.add(bitMap);
		}

            return bitmaps;
        } catch (MalformedURLException me) {
        } catch (IOException ie) {
        }catch (JSONException je) {

        }

        return null;
    }

    @Override
    protected void onPostExecute(List<Bitmap> result) {
        super.onPostExecute(result);
      
          // One ImageView is appended per entry, in download order.
          for(int i = 0; i<bitmaps.size(); i++) {
    
			ImageView iv = new ImageView(DetaliiPiesaActivity.this);
			iv.setImageBitmap(bitmaps.get(i));
			container_imagini.addView(iv);
          }
        }
      
}
}
