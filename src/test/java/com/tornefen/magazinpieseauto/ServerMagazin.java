package com.tornefen.magazinpieseauto;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.android.util.concurrent.PausedExecutorService;

/**
 * Runs the shop server stand-in, stubs/ShopServer.java, in a process of its own and points the JVM's
 * http proxy at it, so that the app's unchanged URLs reach it.
 */
final class ServerMagazin {

    /** The requests the stand-in has logged, one line each. */
    static final List<String> cereri = Collections.synchronizedList(new ArrayList<String>());
    private static Process server;

    private ServerMagazin() {
    }

    static void porneste() throws IOException {
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ShopServer.java", "0")
                .redirectErrorStream(true).start();
        final BufferedReader iesire = new BufferedReader(new InputStreamReader(server.getInputStream()));
        String prima = String.valueOf(iesire.readLine());
        if (!prima.startsWith("ShopServer port ")) {
            server.destroy();
            throw new IOException("the stand-in did not start: " + prima);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", prima.substring("ShopServer port ".length()));
        Thread cititor = new Thread(() -> {
            try {
                for (String linie; (linie = iesire.readLine()) != null; ) {
                    cereri.add(linie);
                }
            } catch (IOException e) {
                // the stand-in has stopped
            }
        });
        cititor.setDaemon(true);
        cititor.start();
    }

    static void opreste() {
        server.destroy();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Runs the queued downloads and what their results post, until none is left. */
    static void asteapta(PausedExecutorService executor) {
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (executor.runAll() > 0);
    }
}
