package com.tornefen.magazinpieseauto;

import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The app's start: opens its launcher activity under Robolectric (the Android host on these
 * machines), against the shop server stand-in, and prints each row of what the screen lists.
 * -Datingeri=6,1 then taps row 6 of the brand list, row 1 of the screen that opens, and so on.
 *   mvn -q test -Dtest=Pornire -Datingeri=6,1
 */
@RunWith(RobolectricTestRunner.class)
public class Pornire {

    @Test
    public void porneste() throws Exception {
        ServerMagazin.porneste();
        PausedExecutorService executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        try {
            Context aplicatie = RuntimeEnvironment.getApplication();
            Intent intent = aplicatie.getPackageManager().getLaunchIntentForPackage(aplicatie.getPackageName());
            String[] atingeri = System.getProperty("atingeri", "").split(",");
            for (int pas = 0; intent != null; pas++) {
                ListActivity ecran = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                        .asSubclass(ListActivity.class), intent).setup().get();
                ServerMagazin.asteapta(executor);
                System.out.println("== " + ecran.getTitle() + ": " + ecran.getClass().getSimpleName());
                ListView lista = ecran.getListView();
                int randuri = lista.getAdapter() == null ? 0 : lista.getAdapter().getCount();
                for (int i = 0; i < randuri; i++) {
                    System.out.println(i + ": " + texte(lista.getAdapter().getView(i, null, lista)));
                }
                if (pas >= atingeri.length || atingeri[pas].trim().isEmpty()) {
                    break;
                }
                int pozitie = Integer.parseInt(atingeri[pas].trim());
                lista.performItemClick(lista.getAdapter().getView(pozitie, null, lista), pozitie, pozitie);
                intent = shadowOf(ecran).getNextStartedActivity();
            }
        } finally {
            ShadowPausedAsyncTask.reset();
            ServerMagazin.opreste();
        }
    }

    /** The texts a row shows, in order. */
    private static String texte(View rand) {
        if (rand instanceof TextView) {
            return rand.getVisibility() == View.VISIBLE ? ((TextView) rand).getText() + " " : "";
        }
        StringBuilder texte = new StringBuilder();
        for (int i = 0; rand instanceof ViewGroup && i < ((ViewGroup) rand).getChildCount(); i++) {
            texte.append(texte(((ViewGroup) rand).getChildAt(i)));
        }
        return texte.toString();
    }
}
