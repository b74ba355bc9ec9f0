package com.tornefen.magazinpieseauto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The screens that download from the shop server (jobs 4 to 10), against stubs/ShopServer.java. */
@RunWith(RobolectricTestRunner.class)
public class DescarcareTest {

    private PausedExecutorService executor;

    @BeforeClass
    public static void pornesteServerul() throws IOException {
        ServerMagazin.porneste();
    }

    @AfterClass
    public static void opresteServerul() {
        ServerMagazin.opreste();
    }

    @Before
    public void descarcariInTest() {
        executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
    }

    @After
    public void reset() {
        ShadowPausedAsyncTask.reset();
    }

    /** Starts the screen and waits for its downloads, including those that finished ones start. */
    private <T extends Activity> T deschide(Class<T> ecran, String... extras) {
        Intent intent = new Intent();
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        T activity = Robolectric.buildActivity(ecran, intent).setup().get();
        ServerMagazin.asteapta(executor);
        return activity;
    }

    private static View rand(ListActivity activity, int pozitie) {
        ListView lista = activity.getListView();
        return lista.getAdapter().getView(pozitie, null, lista);
    }

    private static String text(View rand, int id) {
        return ((TextView) rand.findViewById(id)).getText().toString();
    }

    /** Taps the row and returns what it started. */
    private static Intent apasa(ListActivity activity, int pozitie) {
        activity.getListView().performItemClick(rand(activity, pozitie), pozitie, pozitie);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertIntent(Intent intent, Class<?> ecran, String... extras) {
        assertEquals(ecran.getName(), intent.getComponent().getClassName());
        for (int i = 0; i < extras.length; i += 2) {
            assertEquals(extras[i], extras[i + 1], intent.getStringExtra(extras[i]));
        }
    }

    @Test
    public void modeleleUneiMarci() {
        ListaModeleActivity activity = deschide(ListaModeleActivity.class, "id_marca", "603", "nume_marca", "DACIA");
        assertEquals(2, activity.getListAdapter().getCount());
        View logan = rand(activity, 0);
        assertEquals("LOGAN (LS_)", text(logan, R.id.textView));
        assertEquals("09.2004 -", text(logan, R.id.textView2));
        assertEquals("12.2012", text(logan, R.id.textView3));
        assertEquals("prezent", text(rand(activity, 1), R.id.textView3));

        assertIntent(apasa(activity, 1), ListaSubModeleActivity.class,
                "id_submodel", "5002", "nume_submodel", "SANDERO", "nume_marca", "DACIA");
    }

    @Test
    public void varianteleDeMotor() {
        ListaSubModeleActivity activity = deschide(ListaSubModeleActivity.class,
                "nume_marca", "DACIA", "nume_submodel", "LOGAN (LS_)", "id_submodel", "5001");
        assertEquals(2, activity.getListAdapter().getCount());
        String[] asteptate = {"1.4", "09.2004 -", "12.2012", "1390", "55", "75", "4", "K7J 710", "Benzina", "Sedan",
                "1.5 dCi", "indisponibil", "prezent", "1461", "50", "68", "indisponibil", "indisponibil", "Motorina", "Sedan"};
        int[] campuri = {R.id.textView4, R.id.textView5, R.id.textView6, R.id.textView7, R.id.textView8,
                R.id.textView9, R.id.textView10, R.id.textView11, R.id.textView12, R.id.textView13};
        for (int i = 0; i < asteptate.length; i++) {
            assertEquals(asteptate[i], text(rand(activity, i / 10), campuri[i % 10]));
        }

        assertIntent(apasa(activity, 1), CategoriiNivelUnuActivity.class, "id_motor_submodel", "10002");
    }

    @Test
    public void categoriileDeNivelUnu() {
        CategoriiNivelUnuActivity activity = deschide(CategoriiNivelUnuActivity.class,
                "id_motor_submodel", "10001", "nume_motor_submodel", "LOGAN (LS_)");
        assertEquals(2, activity.getListAdapter().getCount());
        assertEquals("Sistem de franare", text(rand(activity, 0), R.id.textViewRandCategoriiNivelDoi));
        assertEquals("Filtre", text(rand(activity, 1), R.id.textViewRandCategoriiNivelDoi));

        assertIntent(apasa(activity, 1), CategoriiNivelDoiActivity.class,
                "str_id", "200", "id_motor_submodel", "10001");
    }

    @Test
    public void subcategoriile() {
        CategoriiNivelDoiActivity activity = deschide(CategoriiNivelDoiActivity.class,
                "str_id", "100", "id_motor_submodel", "10001");
        assertEquals("Discuri frana", text(rand(activity, 0), R.id.textViewRandCategoriiNivelDoi));
        assertEquals("Placute frana", text(rand(activity, 1), R.id.textViewRandCategoriiNivelDoi));

        assertIntent(apasa(activity, 0), ListaPieseActivity.class, "str_id", "110", "id_motor_submodel", "10001");
        assertIntent(apasa(activity, 1), CategoriiNivelDoiActivity.class, "str_id", "120", "id_motor_submodel", "10001");
    }

    @Test
    public void piesele() {
        ListaPieseActivity activity = deschide(ListaPieseActivity.class, "str_id", "110", "id_motor_submodel", "10001");
        assertEquals(2, activity.getListAdapter().getCount());
        ViewGroup brembo = (ViewGroup) rand(activity, 1);
        assertEquals("215.00", text(brembo, R.id.textViewRandPiesePret));
        assertEquals("09.9145.10", text(brembo, R.id.textView25));
        assertEquals("BREMBO", text(brembo, R.id.textView26));
        assertEquals("Disc frana ventilat", text(brembo, R.id.textView27));

        // The row's two buttons, Detalii then Suna, come last in it.
        brembo.getChildAt(brembo.getChildCount() - 2).performClick();
        assertIntent(shadowOf(activity).getNextStartedActivity(), DetaliiPiesaActivity.class, "LA_ART_ID", "90002");
        brembo.getChildAt(brembo.getChildCount() - 1).performClick();
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void detaliilePiesei() {
        DetaliiPiesaActivity activity = deschide(DetaliiPiesaActivity.class, "LA_ART_ID", "90001");
        assertEquals("Diametru [mm]: 259\nGrosime disc frana [mm]: 20,6\nTip disc frana: plin\n",
                ((TextView) activity.findViewById(R.id.textView_detalii_piesa)).getText().toString());
        ViewGroup imagini = activity.findViewById(R.id.container_imagini);
        assertEquals(2, imagini.getChildCount());
        assertTrue(((ImageView) imagini.getChildAt(1)).getDrawable() != null);
    }

    @Test
    public void faraInternetNuSeFaceNicioCerere() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        int inainte = ServerMagazin.cereri.size();
        ListaModeleActivity activity = deschide(ListaModeleActivity.class, "id_marca", "603", "nume_marca", "DACIA");
        assertEquals("Nu aveti conexiune la internet", ShadowToast.getTextOfLatestToast());
        assertNull(activity.getListAdapter());
        assertEquals(inainte, ServerMagazin.cereri.size());
    }

    @Test
    public void cerereaRefuzataAratEroarea() {
        deschide(ListaPieseActivity.class, "str_id", "", "id_motor_submodel", "10001");
        assertEquals("Eroare de server! Reincercati!", ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_title),
                shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void faraDateListaGoalaFaraEroare() {
        ListaModeleActivity activity = deschide(ListaModeleActivity.class, "id_marca", "999", "nume_marca", "X");
        assertEquals(0, activity.getListAdapter().getCount());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
