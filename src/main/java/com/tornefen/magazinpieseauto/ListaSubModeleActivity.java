/*
 * Lists the engine variants of one submodel. onCreate reads the intent extras, checks connectivity
 * and starts a task that fetches JSON from submodele.php for idSubmodel. onPostExecute stores the
 * parsed object in mSubmodel. updateListaSubModele maps each entry of the "submodele" array to one
 * row, reformatting production dates and replacing "null" values with placeholders. A row tap
 * reads the same array at the tapped position and opens the first-level category screen with that
 * entry's TYP_ID. Three buttons open the shop's Facebook page, the dialer and an SMS composer, and
 * the menu behaves as on the parts list.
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

public class ListaSubModeleActivity extends ListActivity {

    protected String numeMarca;
    /**
     * idSubmodel goes into the request URL, and numeSubmodel is forwarded to the next screen when
     * a row is tapped.
     */
    protected String idSubmodel;
    protected String numeSubmodel;
    protected String[] mListaSubModele;
    /**
     * Holds the parsed response shared by the list builder and onListItemClick. It is null until
     * the task finishes, or when the task failed.
     */
    protected JSONObject mSubmodel;
    protected ProgressBar mProgressBar;

    /**
     * These are the keys of each submodel JSON object, reused as HashMap keys and adapter
     * from-names.
     */
    private final String TYP_CDS_TEXT = "TYP_CDS_TEXT";
    private final String TYP_PCON_START = "TYP_PCON_START";
    private final String TYP_PCON_END = "TYP_PCON_END";
    private final String TYP_CCM = "TYP_CCM";
    private final String TYP_KW_FROM = "TYP_KW_FROM";
    private final String TYP_HP_FROM = "TYP_HP_FROM";
    private final String TYP_CYLINDERS = "TYP_CYLINDERS";
    private final String ENG_CODE = "ENG_CODE";
    private final String TYP_FUEL_DES_TEXT = "TYP_FUEL_DES_TEXT";
    private final String TYP_BODY_DES_TEXT = "TYP_BODY_DES_TEXT";

    private Button btnFb;
    private Button btnCall;
    private Button btnSms;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lista_sub_modele);

        //Mostram butonul "up" pe ActionBar
        getActionBar().setDisplayHomeAsUpEnabled(true);

        mProgressBar = (ProgressBar) findViewById(R.id.progressBarListaSubModele);

        // getExtras() must not be null, so the launching intent has to carry these extras.
        numeMarca = getIntent().getExtras().getString("nume_marca");
        numeSubmodel = getIntent().getExtras().getString("nume_submodel");
        idSubmodel = getIntent().getExtras().getString("id_submodel");

        //Daca exista conexiune atunci ei primesc o lista cu sub-modele
        if (existaConexiune()) {
            mProgressBar.setVisibility(View.VISIBLE);
            MyAsyncTackSubModele getListaSubModele = new MyAsyncTackSubModele();
            getListaSubModele.execute();
        } else {
            Toast.makeText(this, "Nu aveti conexiune la internet", Toast.LENGTH_SHORT).show();

        }

        //Butoane
        btnFb=(Button) findViewById(R.id.btnFb);

        btnCall=(Button) findViewById(R.id.btnCall);

        btnSms=(Button) findViewById(R.id.btnSms);

        // The listeners are attached whether or not a connection exists, so the contact buttons
        // still work when the list cannot load.
        btnFb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the package manager is queried, so the application context is enough here.
                startActivity(getOpenFacebookIntent(getApplicationContext()));
            }
        });

        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL pre-fills the number without placing the call.
                intent.setData(Uri.parse("tel:0700000000"));
                startActivity(intent);
            }
        });

        btnSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // ACTION_SENDTO with an smsto: URI offers only messaging apps, with the recipient
                // filled in and the body left empty.
                Uri sms_uri = Uri.parse("smsto:" + "+0700000000");
                Intent sms_intent = new Intent(Intent.ACTION_SENDTO, sms_uri);
                startActivity(sms_intent);
            }
        });
    }

    //Aceasta metoda verifica daca exista aplicatia de Facebook pe device:
    public static Intent getOpenFacebookIntent(Context context) {

        try {
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            return new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/000000000000000"));
        } catch (Exception e) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/shop.example"));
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
        // Up finishes this screen, the home page item opens the brand list, and the exit item asks
        // for confirmation before finishAffinity.
        if (id == android.R.id.home) {
            finish();
        }
        if (id == R.id.pagina_principala) {
            Intent intent = new Intent(this, ListaMarciActivity.class);
            startActivity(intent);
        }
        if (id == R.id.inchide_aplicatie) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this).setMessage("Vrei sa iesi din aplicatie?")
                    .setCancelable(false).setPositiveButton("DA", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finishAffinity();
                        }
                    }).setNegativeButton("NU", new DialogInterface.OnClickListener() {
                        @Override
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

        // Rows exist only after mSubmodel is set, and there is one row per array entry in the same
        // order, so position indexes the matching JSON object.
        try {
            JSONArray matriceJSON = mSubmodel.getJSONArray("submodele");
            JSONObject obi = matriceJSON.getJSONObject(position);

            Intent detaliiSubModel = new Intent(this, CategoriiNivelUnuActivity.class);
            // The TYP_ID goes out under id_motor_submodel, the same key that ListaPieseActivity
            // reads from its intent.
            detaliiSubModel.putExtra("id_motor_submodel", obi.getString("TYP_ID") + "");
            detaliiSubModel.putExtra("nume_motor_submodel", numeSubmodel);
            startActivity(detaliiSubModel);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //verificam conexiunea
    private boolean existaConexiune() {
        // Returns true only when an active network exists and is connected; a null NetworkInfo
        // counts as offline.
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
     * Uses the same fetch pattern as the parts list: the body lines are concatenated and parsed
     * once. Any exception or non-200 status leaves the returned object null.
     */
    private class MyAsyncTackSubModele extends AsyncTask<Object, Void, JSONObject> {
        String sir = "";
        JSONObject sir_lista_submodele;

        @Override
        protected JSONObject doInBackground(Object... params) {
            try {
                // idSubmodel is appended without URL encoding.
                URL pieseAutoEsentialeURL = new URL("http://www.shop.example/android/submodele.php?id_submodel=" + idSubmodel);
                HttpURLConnection conexiuneSite = (HttpURLConnection) pieseAutoEsentialeURL.openConnection();

                conexiuneSite.connect();
                if (conexiuneSite.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conexiuneSite.getInputStream()));
                    while (true) {
                        String linie = reader.readLine();
                        if (linie == null) {
                            break;
                        }
                        sir += linie;
                    }
                    reader.close();
                    sir_lista_submodele = new JSONObject(sir);
                } else {
                    // The toast is posted to the UI thread because this code runs on the worker
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ListaSubModeleActivity.this, "Eroare de server! Reincercati!", Toast.LENGTH_SHORT).show();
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

            return sir_lista_submodele;
        }

        @Override
        protected void onPostExecute(JSONObject sir_lista_submodele) {
            super.onPostExecute(sir_lista_submodele);
            // Runs on the UI thread, so it stores the result and immediately rebuilds the list
            // from it.
            mSubmodel = sir_lista_submodele;
            updateListaSubModele();
        }
    }

    //Afiseaza intr-o lista in rand cu rand sub-modele
    private void updateListaSubModele() {
        // The bar is hidden before the branch so that it disappears on success and on error alike.
        mProgressBar.setVisibility(View.INVISIBLE);
        if (mSubmodel == null) {
            updateDisplayForError();
        } else {
            try {
                // A missing or non-array "submodele" throws here. The catch below only logs it,
                // leaving the list empty with no dialog.
                JSONArray matriceJSON = mSubmodel.getJSONArray("submodele");

                ArrayList<HashMap<String, String>> listaSubModelecuPropritati = new ArrayList<HashMap<String, String>>();

                mListaSubModele = new String[matriceJSON.length()];

                String l_TYP_CDS_TEXT;
                String l_TYP_PCON_START;
                String l_TYP_PCON_END;
                String l_TYP_CCM;
                String l_TYP_KW_FROM;
                String l_TYP_HP_FROM;
                String l_TYP_CYLINDERS;
                String l_ENG_CODE;
                String l_TYP_FUEL_DES_TEXT;
                String l_TYP_BODY_DES_TEXT;

                for (int i = 0; i < matriceJSON.length(); i++) {
                    JSONObject obi = matriceJSON.getJSONObject(i);

                    // Each getString throws JSONException if its key is absent, which abandons the
                    // whole list. A JSON null comes back as the text null, which the checks below
                    // compare against.
                    l_TYP_CDS_TEXT = Html.fromHtml(obi.getString(TYP_CDS_TEXT)).toString();

                    l_TYP_PCON_START = Html.fromHtml(obi.getString(TYP_PCON_START)).toString();

                    l_TYP_PCON_END = Html.fromHtml(obi.getString(TYP_PCON_END)).toString();

                    l_TYP_CCM = Html.fromHtml(obi.getString(TYP_CCM)).toString();

                    l_TYP_KW_FROM = Html.fromHtml(obi.getString(TYP_KW_FROM)).toString();

                    l_TYP_HP_FROM = Html.fromHtml(obi.getString(TYP_HP_FROM)).toString();

                    l_TYP_CYLINDERS = Html.fromHtml(obi.getString(TYP_CYLINDERS)).toString();

                    l_ENG_CODE = Html.fromHtml(obi.getString(ENG_CODE)).toString();

                    l_TYP_FUEL_DES_TEXT = Html.fromHtml(obi.getString(TYP_FUEL_DES_TEXT)).toString();

                    l_TYP_BODY_DES_TEXT = Html.fromHtml(obi.getString(TYP_BODY_DES_TEXT)).toString();


                    HashMap<String, String> obiHashMap = new HashMap<String, String>();
                    obiHashMap.put(TYP_CDS_TEXT, l_TYP_CDS_TEXT);

                    // Dates come as YYYYMM and are shown as MM.YYYY
                    if (l_TYP_PCON_START.contentEquals("null")) {
                        obiHashMap.put(TYP_PCON_START, "indisponibil");
                    } else {
                        // Example: 200403 becomes 03.2004 -, and the trailing dash joins it to the
                        // end date in the row. substring needs at least six characters.
                        obiHashMap.put(TYP_PCON_START, l_TYP_PCON_START.substring(4, 6) + "." + l_TYP_PCON_START.substring(0, 4) + " -");
                    }

                    // A null end date is shown as prezent. Otherwise 201012 becomes 12.2010 by the
                    // same reordering.
                    if (l_TYP_PCON_END.contentEquals("null")) {
                        obiHashMap.put(TYP_PCON_END, "prezent");
                    } else {
                        obiHashMap.put(TYP_PCON_END, l_TYP_PCON_END.substring(4, 6) + "." + l_TYP_PCON_END.substring(0, 4));
                    }

                    obiHashMap.put(TYP_CCM, l_TYP_CCM);
                    obiHashMap.put(TYP_KW_FROM, l_TYP_KW_FROM);
                    obiHashMap.put(TYP_HP_FROM, l_TYP_HP_FROM);

                    // Only the start date, end date, cylinder count and engine code get a fallback
                    // for null. The other fields are shown as received.
                    if (l_TYP_CYLINDERS.contentEquals("null")) {
                        obiHashMap.put(TYP_CYLINDERS, "indisponibil");
                    } else {
                        obiHashMap.put(TYP_CYLINDERS, l_TYP_CYLINDERS);
                    }

                    if (l_ENG_CODE.contentEquals("null")) {
                        obiHashMap.put(ENG_CODE, "indisponibil");
                    } else {
                        obiHashMap.put(ENG_CODE, l_ENG_CODE);
                    }

                    obiHashMap.put(TYP_FUEL_DES_TEXT, l_TYP_FUEL_DES_TEXT);
                    obiHashMap.put(TYP_BODY_DES_TEXT, l_TYP_BODY_DES_TEXT);

                    listaSubModelecuPropritati.add(obiHashMap);

                }

                // The ten keys match the ten view ids below by position: description, start, end,
                // ccm, kW, HP, cylinders, engine code, fuel and body.
                String[] from = {TYP_CDS_TEXT, TYP_PCON_START, TYP_PCON_END,
                        TYP_CCM, TYP_KW_FROM, TYP_HP_FROM,
                        TYP_CYLINDERS, ENG_CODE, TYP_FUEL_DES_TEXT,
                        TYP_BODY_DES_TEXT
                };
                SimpleAdapter adapter = new SimpleAdapter(this, listaSubModelecuPropritati, R.layout.layout_rand_submodel,
                        from, new int[]{R.id.textView4, R.id.textView5,
                        R.id.textView6, R.id.textView7, R.id.textView8,
                        R.id.textView9, R.id.textView10, R.id.textView11, R.id.textView12
                        , R.id.textView13});
                setListAdapter(adapter);


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * The OK button has no listener, so dismissing the dialog leaves the screen open with an empty
     * list.
     */
    private void updateDisplayForError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.error_title));
        builder.setMessage(getString(R.string.error_message));
        builder.setPositiveButton(android.R.string.ok, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

}
