package com.tornefen.magazinpieseauto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Start, contact buttons and action-bar menu (jobs 1 to 3). */
@RunWith(RobolectricTestRunner.class)
public class PornireTest {

    @Before
    public void faraDescarcari() {
        // The download screens' tasks stay queued and never reach the network here.
        ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
    }

    @After
    public void reset() {
        ShadowPausedAsyncTask.reset();
    }

    @Test
    public void lansatorulDeschideListaMarcilor() {
        Intent lansator = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.tornefen.magazinpieseauto");
        assertEquals(ListaMarciActivity.class.getName(), lansator.getComponent().getClassName());

        ListaMarciActivity activity = Robolectric.buildActivity(ListaMarciActivity.class, lansator).setup().get();
        ListView lista = activity.getListView();
        assertEquals(45, lista.getAdapter().getCount());
        View dacia = lista.getAdapter().getView(6, null, lista);
        assertEquals("DACIA", ((TextView) dacia.findViewById(R.id.textView_nume_marca)).getText().toString());
        ImageView icon = dacia.findViewById(R.id.imageView_nume_marca);
        assertEquals(R.drawable.marca_dacia, shadowOf(icon.getDrawable()).getCreatedFromResId());

        lista.performItemClick(dacia, 6, 6);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ListaModeleActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("603", intent.getStringExtra("id_marca"));
        assertEquals("DACIA", intent.getStringExtra("nume_marca"));
    }

    @Test
    public void butoaneleDeContact() {
        Activity activity = Robolectric.buildActivity(ListaMarciActivity.class).setup().get();

        activity.findViewById(R.id.btnCall).performClick();
        Intent apel = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, apel.getAction());
        assertEquals("tel:0700000000", apel.getDataString());

        activity.findViewById(R.id.btnSms).performClick();
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:+0700000000", sms.getDataString());

        activity.findViewById(R.id.btnFb).performClick();
        assertEquals("https", shadowOf(activity).getNextStartedActivity().getData().getScheme());

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        activity.findViewById(R.id.btnFb).performClick();
        Intent aplicatie = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, aplicatie.getAction());
        assertEquals("fb", aplicatie.getData().getScheme());
    }

    @Test
    public void meniulBareiDeActiuni() {
        Activity marci = Robolectric.buildActivity(ListaMarciActivity.class).setup().get();
        RoboMenu meniu = new RoboMenu(marci);
        marci.onCreateOptionsMenu(meniu);
        assertEquals(1, meniu.size());
        assertEquals(R.id.inchide_aplicatie, meniu.getItem(0).getItemId());

        Intent intent = new Intent().putExtra("id_marca", "603").putExtra("nume_marca", "DACIA");
        Activity modele = Robolectric.buildActivity(ListaModeleActivity.class, intent).setup().get();
        shadowOf(modele).clickMenuItem(R.id.pagina_principala);
        assertEquals(ListaMarciActivity.class.getName(),
                shadowOf(modele).getNextStartedActivity().getComponent().getClassName());

        shadowOf(modele).clickMenuItem(R.id.inchide_aplicatie);
        AlertDialog intrebare = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Vrei sa iesi din aplicatie?", shadowOf(intrebare).getMessage().toString());
        intrebare.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(intrebare.isShowing());
        assertFalse(modele.isFinishing());

        shadowOf(modele).clickMenuItem(R.id.inchide_aplicatie);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(modele.isFinishing());

        shadowOf(marci).clickMenuItem(android.R.id.home);
        assertTrue(marci.isFinishing());
    }
}
