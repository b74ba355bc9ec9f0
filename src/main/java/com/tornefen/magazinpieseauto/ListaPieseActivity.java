/*
 * Shows the parts list for one engine variant and one category. onCreate reads two intent extras,
 * checks connectivity and starts a background task that downloads JSON from piese.php with both
 * values in the query string. The parsed result lands in mPiese on the UI thread. updateListaPiese
 * then turns the "piese" array into adapter rows, pairing each price/id entry with the next
 * entry's article details. Each row keeps its article id in a hidden text view, which alert reads
 * back to open the detail screen. Menu items close the screen, open the brand list, or ask before
 * closing the app.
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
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

public class ListaPieseActivity extends ListActivity {

    protected String[] mListaPiese;
    /**
     * Set in onPostExecute. It is null when the request, the HTTP status or the parsing failed,
     * and updateListaPiese treats that null as the error case.
     */
    protected JSONObject mPiese;
    protected ProgressBar mProgressBar;
    /**
     * Both ids come from the launching intent and go verbatim into the request query string.
     */
    protected String strId;
    protected String idMotorSubModel;

    /**
     * These keys are shared by the JSON objects, the row HashMaps and the adapter's from array, so
     * one name serves reading, storing and binding.
     */
    private final String LA_ART_ID = "LA_ART_ID";
    private final String PRI_PRICE = "PRI_PRICE";
    private final String ART_ARTICLE_NR = "ART_ARTICLE_NR";
    private final String SUP_BRAND = "SUP_BRAND";
    private final String ART_COMPLETE_DES_TEXT = "ART_COMPLETE_DES_TEXT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_piese);

        // getExtras() must be non-null, so the launching intent has to carry extras. A missing key
        // yields null, which string concatenation turns into the text null inside the URL.
        strId = getIntent().getExtras().getString("str_id");
        idMotorSubModel=getIntent().getExtras().getString("id_motor_submodel");
        //Mostram butonul "up" pe ActionBar
        getActionBar().setDisplayHomeAsUpEnabled(true);

        mProgressBar = (ProgressBar) findViewById(R.id.progressBarListaPiese);

        // Without a connection no task is started, so the list stays empty and no error dialog
        // appears.
        if (existaConexiune()) {
            mProgressBar.setVisibility(View.VISIBLE);
            MyAsyncTackListaPiese getListaPiese = new MyAsyncTackListaPiese();
            getListaPiese.execute();
        } else {
            Toast.makeText(this, "Nu aveti conexiune la internet", Toast.LENGTH_SHORT).show();
        }
    }

    // Incarca meniul in action bar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_lista_modele, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // These are separate ifs rather than else-if, and every item is still passed to the
        // superclass afterwards.
        if (id == android.R.id.home) {
            finish();
        }
        if (id==R.id.pagina_principala){
            Intent intent= new Intent(this,ListaMarciActivity.class);
            startActivity(intent);
        }
        if (id==R.id.inchide_aplicatie){
            AlertDialog.Builder alertBuilder=new AlertDialog.Builder(this).setMessage("Vrei sa iesi din aplicatie?")
                    .setCancelable(false).setPositiveButton("DA", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // finishAffinity closes this activity and the activities below it in
                            // the task that share its affinity.
                            finishAffinity();
                        }
                    }).setNegativeButton("NU", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                        }
                    });
            AlertDialog alertDialog= alertBuilder.create();
            alertDialog.show();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        Toast.makeText(this, "Nu aveti conexiune la internet", Toast.LENGTH_SHORT).show();

    }

    //verificam conexiunea
    private boolean existaConexiune() {
        // getActiveNetworkInfo returns null when no network is active, so the method returns true
        // only for an existing, connected network.
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        Boolean esteConexiune = false;
        // if will return false if "networkInfo" is empty(value null)
        if (networkInfo != null && networkInfo.isConnected()) {
            esteConexiune = true;
        }

        return esteConexiune;
    }


    /**
     * Runs the download and parsing off the UI thread. sir accumulates the body, and
     * sir_lista_piese stays null unless parsing succeeds; onPostExecute passes that value on
     * unchanged.
     */
    private class MyAsyncTackListaPiese extends AsyncTask<Object, Void, JSONObject> {
        String sir = "";
        JSONObject sir_lista_piese;

        @Override
        protected JSONObject doInBackground(Object... params) {
            try {
                // The query values are appended without URL encoding, so the ids must already be
                // safe to place in a URL.
                URL pieseAutoEsentialeURL = new URL("http://www.shop.example/android/piese.php?" +
                        "id_motor_submodel="+idMotorSubModel+"&id_categorie=" + strId);
                HttpURLConnection conexiuneSite = (HttpURLConnection) pieseAutoEsentialeURL.openConnection();

                conexiuneSite.connect();
                if (conexiuneSite.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conexiuneSite.getInputStream()));
                    // readLine strips line terminators, so the lines are joined with no
                    // separators, which the JSON parser does not need between tokens.
                    while (true) {
                        String linie = reader.readLine();
                        if (linie == null) {
                            break;
                        }
                        sir += linie;
                    }
                    reader.close();
                    sir_lista_piese = new JSONObject(sir);
                } else {
                    // doInBackground runs on a worker thread, so the toast is posted to the UI
                    // thread. The method still returns null here, so the error dialog follows as
                    // well.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ListaPieseActivity.this, "Eroare de server! Reincercati!", Toast.LENGTH_SHORT).show();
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

            return sir_lista_piese;
        }

        @Override
        protected void onPostExecute(JSONObject sir_lista_piese) {
            super.onPostExecute(sir_lista_piese);
            // onPostExecute runs on the UI thread after doInBackground, which lets it store the
            // result and rebuild views directly.
            mPiese = sir_lista_piese;
            updateListaPiese();
        }
    }

    private void updateListaPiese() {
        // The bar is hidden first so that it disappears on both the success path and the error
        // path.
        mProgressBar.setVisibility(View.INVISIBLE);
        if (mPiese == null) {
            updateDisplayForError();
        } else {
            try {
                // getJSONArray throws JSONException when "piese" is missing or is not an array.
                // The catch below only logs it, so the list stays empty and no dialog is shown.
                JSONArray matriceJSON = mPiese.getJSONArray("piese");

                ArrayList<HashMap<String, String>> listaPiese = new ArrayList<HashMap<String, String>>();

                mListaPiese = new String[matriceJSON.length()];

                String l_PRI_PRICE;
                String l_LA_ART_ID;

                String l_ART_ARTICLE_NR;
                String l_SUP_BRAND;
                String l_ART_COMPLETE_DES_TEXT;

                // m always points one past i, at the second object of each pair: i=0 with m=1,
                // then i=2 with m=3.
                int m=1;
                int step=2;
                // With lungime=5 the loop runs only for i=0 and i=2, since i must stay below 4, so
                // the unpaired entry at index 4 is not shown. An empty or one-entry array produces
                // no rows.
                int lungime=matriceJSON.length();

                    // Each part spans two consecutive entries: price/id, then article details
                    for (int i = 0; i < lungime-1; i+=step) {

                        JSONObject obi = matriceJSON.getJSONObject(i);
                        // Html.fromHtml decodes HTML entities and tags, and toString keeps only
                        // the plain text. getString throws if a key is absent, which abandons the
                        // whole list.
                        l_PRI_PRICE = Html.fromHtml(obi.getString(PRI_PRICE)).toString();
                        l_LA_ART_ID= Html.fromHtml(obi.getString(LA_ART_ID)).toString();

                        JSONObject obi2 = matriceJSON.getJSONObject(m);
                        l_ART_ARTICLE_NR= Html.fromHtml(obi2.getString(ART_ARTICLE_NR)).toString();
                        l_SUP_BRAND= Html.fromHtml(obi2.getString(SUP_BRAND)).toString();
                        l_ART_COMPLETE_DES_TEXT=Html.fromHtml(obi2.getString(ART_COMPLETE_DES_TEXT)).toString();

                        HashMap<String, String> obiHashMap = new HashMap<String, String>();
                        obiHashMap.put(LA_ART_ID,l_LA_ART_ID);
                        obiHashMap.put(PRI_PRICE, l_PRI_PRICE);

                        obiHashMap.put(ART_ARTICLE_NR,l_ART_ARTICLE_NR);
                        obiHashMap.put(SUP_BRAND,l_SUP_BRAND);
                        obiHashMap.put(ART_COMPLETE_DES_TEXT, l_ART_COMPLETE_DES_TEXT);
                        listaPiese.add(obiHashMap);
                        m=m+step;

                    }

                // from and the id array match by position. LA_ART_ID goes to the hidden
                // text_invizibil view and the price to the price view, followed by article number,
                // brand and description.
                String[] from = {LA_ART_ID, PRI_PRICE, ART_ARTICLE_NR,
                        SUP_BRAND,ART_COMPLETE_DES_TEXT};
                SimpleAdapter adapter = new SimpleAdapter(this, listaPiese, R.layout.layout_rand_piese,
                        from, new int[]{R.id.text_invizibil, R.id.textViewRandPiesePret,
                        R.id.textView25,R.id.textView26,R.id.textView27});
                setListAdapter(adapter);


            }
            catch (JSONException e){
                e.printStackTrace();
            }
        }

    }


    private void updateDisplayForError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.error_title));
        builder.setMessage(getString(R.string.error_message));
        builder.setPositiveButton(android.R.string.ok, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The public View parameter lets this method act as a click handler. ACTION_DIAL only
     * pre-fills the dialer and does not place the call.
     */
    public void apeleaza(View v){
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:0700000000"));
        startActivity(intent);
    }

    /**
     * Looks for text_invizibil from v's parent, so v must sit directly inside the row view. The
     * article id stored there by the adapter is passed on under the LA_ART_ID extra.
     */
    public void alert(View v){
        View parent=(View) v.getParent();
        ListView lista=getListView();
        lista.getPositionForView(parent);
        TextView tv=(TextView) parent.findViewById(R.id.text_invizibil);
        String str=(String) tv.getText();
        Intent intent=new Intent(this,DetaliiPiesaActivity.class);
        intent.putExtra(LA_ART_ID,str);
        startActivity(intent);
    }
}
