/*
 * Downloads and shows the models of the car brand chosen on the brand screen. onCreate reads the
 * brand id and name from the intent, and when a network is connected it starts MyAsynkTask, which
 * fetches a JSON document for that id off the main thread. onPostExecute stores the result in
 * mMarca, and updateListaModele turns its "modele" array into list rows or shows an error dialog.
 * onListItemClick reads the same array again by position to pass the tapped model on, so rows must
 * stay in array order.
 */
package com.tornefen.magazinpieseauto;

import android.annotation.SuppressLint;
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

public class ListaModeleActivity extends ListActivity {

	private Button btnCall;
	private Button btnSms;
	private Button btnFb;
	
	protected ProgressBar mProgressBar;
	/**
	 * Parsed server response. It is null until the task finishes, and it stays null when the
	 * download or the parse failed. Both updateListaModele and onListItemClick read it.
	 */
	protected JSONObject mMarca;
	protected String[] mListaModele;

	protected String idMarca;
	protected String numeMarca;

	/**
	 * JSON field names inside each model object, reused as the SimpleAdapter keys.
	 */
	private final String KEY_MOD_CDS_TEXT = "MOD_CDS_TEXT";
	private final String KEY_MOD_PCON_START = "MOD_PCON_START";
	private final String KEY_MOD_PCON_END = "MOD_PCON_END";

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lista_modele);
		
		btnFb = (Button) findViewById(R.id.btnFb);
		btnCall = (Button) findViewById(R.id.btnCall);
		btnSms = (Button) findViewById(R.id.btnSms);

		btnFb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				startActivity(getOpenFacebookIntent(getApplicationContext()));
				
			}
		});
		
		btnCall.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:0700000000"));
				startActivity(intent);				
			}
		});
		
		btnSms.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Uri sms_uri = Uri.parse("smsto:+0700000000");
				Intent sms_intent = new Intent(android.content.Intent.ACTION_SENDTO, sms_uri);
				startActivity(sms_intent);
			}
		});
		
		// Shown in place of the list while the models are loading
		mProgressBar = (ProgressBar) findViewById(R.id.progressBarListaModele);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// Brand id and name passed from ListaMarciActivity
		idMarca = getIntent().getExtras().getString("id_marca");
		numeMarca = getIntent().getExtras().getString("nume_marca");
		
		// Without a connection the task is never started, so the progress bar stays hidden, mMarca
		// stays null and the list stays empty.
		if (existaConexiune()) {
			mProgressBar.setVisibility(View.VISIBLE);
			MyAsynkTask getListaModele = new MyAsynkTask();
			// execute runs doInBackground on a worker thread, then onPostExecute on the UI thread
			// with its return value.
			getListaModele.execute();
		} else {
			Toast.makeText(ListaModeleActivity.this, "Nu aveti conexiune la internet", Toast.LENGTH_SHORT).show();
		}

	}
	
	public static Intent getOpenFacebookIntent(Context context) {
		Intent intent;
		try {
			context.getPackageManager().getPackageInfo("com.facebook.katana", 0); //Checks if FB is even installed.
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/000000000000000")); //Trys to make intent with FB's URI
		} catch (Exception e) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/example.page")); //catches and opens a url to the desired page
		}
		return intent;
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_lista_modele, menu);
		return true;
	}

	/**
	 * Gives actionBar functions.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		// Respond to the action bar's Up/Home button
		if (id == android.R.id.home) {
			finish();
		}

		// Starts a new instance of the brand screen on top of the stack, with no intent flags.
		if (id == R.id.pagina_principala) {
			Intent intent = new Intent(this, ListaMarciActivity.class);
			startActivity(intent);
		}

		if (id == R.id.inchide_aplicatie) {

			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this)
					.setMessage("Vrei sa iesi din aplicatie?")
					.setCancelable(false)
					.setPositiveButton("DA", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialogInterface, int i) {
							finishAffinity();
						}
					})
					.setNegativeButton("NU", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialogInterface, int i) {
							dialogInterface.cancel();
						}
					});

			AlertDialog alertDialog = alertBuilder.create();
			alertDialog.show();

		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		try {

			// Re-reads the array instead of keeping the row data. position equals the array index
			// because updateListaModele added one row per element, in order.
			JSONArray matriceJSON = mMarca.getJSONArray("modele");
			JSONObject obi = matriceJSON.getJSONObject(position);

			Intent intent = new Intent(this, ListaSubModeleActivity.class);
			intent.putExtra("nume_marca", numeMarca); //string
			// Only the raw name text and MOD_ID are forwarded, under the extra names that
			// ListaSubModeleActivity is given.
			intent.putExtra("nume_submodel", "" + obi.getString(KEY_MOD_CDS_TEXT)); //string
			intent.putExtra("id_submodel", "" + obi.getString("MOD_ID")); //string
			
			startActivity(intent);

	} catch (JSONException e) {
		e.printStackTrace();
	}
	}

	private boolean existaConexiune() {

		// Reports only whether an active network is connected, not whether the server can be
		// reached.
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		Boolean esteConexiune = false;

		if (networkInfo != null && networkInfo.isConnected()) {
			esteConexiune = true;
		}

		return esteConexiune;
	}


	private class MyAsynkTask extends AsyncTask<Object, Void, JSONObject> {

		/**
		 * Accumulates the response body. Lines are joined without separators, which JSON parsing
		 * tolerates because line breaks outside strings are only whitespace.
		 */
		String sir = "";
		JSONObject sir_lista_modele;

		@Override
		protected JSONObject doInBackground(Object... arg0) {

			try {

				// The brand id from the intent is appended as it is to the query string.
				URL pieseAutoEsentialeURL = new URL("http://www.shop.example/android/modele.php?id_marca=" + idMarca);
				
				HttpURLConnection conexiuneSite = (HttpURLConnection) pieseAutoEsentialeURL.openConnection();

				conexiuneSite.connect();
				// Only a 200 response is read. Any other code shows a toast and leaves
				// sir_lista_modele null.
				if (conexiuneSite.getResponseCode() == HttpURLConnection.HTTP_OK) {

					BufferedReader reader = new BufferedReader(
							new InputStreamReader(
									conexiuneSite.getInputStream()));

					String line;
					while ((line = reader.readLine()) != null) {
						sir += line;
						
					}
					reader.close();

					// Parsing here keeps that work off the UI thread. A malformed body throws
					// JSONException, which the generic catch below handles, leaving the result
					// null.
					sir_lista_modele = new JSONObject(sir);

				}else{
					// Toasts must be shown from the UI thread
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(ListaModeleActivity.this, "Eroare de server! Reincercati!" , Toast.LENGTH_SHORT).show();
						}
					});
				}
				conexiuneSite.disconnect();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Null whenever a step above failed; onPostExecute passes that on, and
			// updateListaModele reports it as an error.
			return sir_lista_modele;

		}

		@Override
		protected void onPostExecute(JSONObject sir_lista_modele) {
			super.onPostExecute(sir_lista_modele);

			// intializare cu textul primit.
			mMarca = sir_lista_modele;

			//S-A TERMINAT CU CONVERSIA. DACA SUNT ERORI SA AFISEZE STRINGURILE RESPECTIVE
			updateListaModele();

		}

	}

	/**
	 * Hides the progress bar, then either builds one HashMap per model for SimpleAdapter or shows
	 * the error dialog.
	 */
	private void updateListaModele() {

		// after we have JSONObject in mMarca we first check if it is
		// null and if not display the array of Models

		mProgressBar.setVisibility(View.INVISIBLE);

		if (mMarca == null) {
			updateDisplayForError();
		} else {
			try {

				JSONArray matriceJSON = mMarca.getJSONArray("modele");
				ArrayList<HashMap<String, String>> listaModelecuPropritati = new ArrayList<HashMap<String, String>>();

				mListaModele = new String[matriceJSON.length()];

				for (int i = 0; i < matriceJSON.length(); i++) {

					JSONObject obi = matriceJSON.getJSONObject(i);

					String l_MOD_CDS_TEXT = Html.fromHtml(obi.getString(KEY_MOD_CDS_TEXT)).toString();
					String l_MOD_PCON_START = Html.fromHtml(obi.getString(KEY_MOD_PCON_START)).toString();
					String l_MOD_PCON_END = Html.fromHtml(obi.getString(KEY_MOD_PCON_END)).toString();

					HashMap<String, String> obiHashMap = new HashMap<String, String>();

					//Puts contents into hashMap
					obiHashMap.put(KEY_MOD_CDS_TEXT, l_MOD_CDS_TEXT);
					// A start or end value of "0" is shown as "prezent". Other values are read as
					// a four-digit year followed by a two-digit month: "200311" becomes "11.2003
					// -" as a start and "11.2003" as an end.
					if (l_MOD_PCON_START.contentEquals("0")) {
						obiHashMap.put(KEY_MOD_PCON_START, "prezent");
					} else {
						obiHashMap.put(KEY_MOD_PCON_START, (""
								+ l_MOD_PCON_START.substring(4, 6) + "."
								+ l_MOD_PCON_START.substring(0, 4)+" -"));
					}
					if (l_MOD_PCON_END.contentEquals("0")) {
						obiHashMap.put(KEY_MOD_PCON_END, "prezent");
					} else {
						obiHashMap.put(KEY_MOD_PCON_END, (""
								+ l_MOD_PCON_END.substring(4, 6) + "."
								+ l_MOD_PCON_END.substring(0, 4)));
					}

					listaModelecuPropritati.add(obiHashMap);
					
				}

				// The keys pair by position with the three TextView ids in the row layout.
				String[] from = { KEY_MOD_CDS_TEXT, KEY_MOD_PCON_START, KEY_MOD_PCON_END };

				SimpleAdapter adapter = new SimpleAdapter(ListaModeleActivity.this,
						listaModelecuPropritati, R.layout.layout_rand_modele, from,
						new int[] { R.id.textView, R.id.textView2, R.id.textView3 });

				setListAdapter(adapter);

			} catch (JSONException e) {
				e.printStackTrace();
				// A missing field in any element aborts the whole list, so no partial list is
				// shown, only the dialog.
				updateDisplayForError();
			}

		}
	}

	private void updateDisplayForError() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The title and message come from string resources. The OK button has a null listener, so
		// it only dismisses the dialog.
		builder.setTitle(getString(R.string.error_title));
		builder.setMessage(getString(R.string.error_message));
		builder.setPositiveButton(android.R.string.ok, null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

}
