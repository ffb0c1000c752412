/*
 * Drives the suite's lock_gprs MIDlet through its forms and commands, checking each form's text
 * through Phone.form and the values it keeps in the record stores rms_isUnlock and rms_lockCode.
 * Tests that need the licence server start it on a free port and point the JVM's HTTP proxy at it;
 * the others run with no proxy set.
 */
package TorriTor;

import com.sun.net.httpserver.HttpServer;
import licence.LicenceServer;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

import static TorriTor.Phone.choose;
import static TorriTor.Phone.form;
import static TorriTor.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The suite's MIDlet, lock_gprs, as the emulator starts it; the licence
 * request goes to stubs/LicenceServer through the JVM's proxy settings.
 */
public class LockTest {

    /**
     * The code entry form as Phone.form renders it: an empty field labelled "Sifre :", then the
     * three commands in order.
     */
    private static final String CODE_ENTRY = "Sifre : []\n{Devam}{Yeni sifre al}{CIKIS}";
    private HttpServer server;

    /**
     * Starts the suite with the licence-server stand-in reached, and chooses
     * DEVAM.
     */
    private void toCodeEntry() throws Exception {
        // Port 0 lets the system pick a free port, which is read back for the proxy setting.
        server = LicenceServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        Phone.start("TorriTor.lock_gprs");
        choose("DEVAM");
        waitFor("code entry", () -> form().endsWith(CODE_ENTRY));
    }

    @After
    public void stopLicenceServer() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void firstStartShowsWelcomeAndKeepsLockCode() throws Exception {
        Phone.start("TorriTor.lock_gprs");
        assertTrue(form(), form().startsWith("Elmas Avcisi 2\nHosgeldiniz.\n"));
        assertTrue(form(), form().endsWith("{CIKIS}{DEVAM}"));
        // Before any request, the store already says NotConnect and holds a seven-digit lock code.
        assertEquals("NotConnect", Phone.record("rms_isUnlock"));
        assertTrue(Phone.record("rms_lockCode").matches("[0-9]{7}"));
    }

    @Test
    public void serverRefusesAndWrongOrEmptyCodeIsRejected() throws Exception {
        toCodeEntry();
        // Reaching the server turns the stored value to Connect.
        assertEquals("Connect", Phone.record("rms_isUnlock"));

        Phone.type("12345678");
        choose("Devam");
        assertTrue(form(), form().startsWith("Hatali Sifre!"));
        assertTrue(form(), form().endsWith("{Tekrar dene}{Yeni sifre al}{CIKIS}"));
        // An empty code is rejected as well.
        Phone.type("");
        choose("Tekrar dene");
        assertTrue(form(), form().startsWith("Hatali Sifre!"));

        choose("Yeni sifre al");
        waitFor("code entry again", () -> form().endsWith(CODE_ENTRY));
        assertEquals("Connect", Phone.record("rms_isUnlock"));
    }

    @Test
    public void restartAfterConnectGoesToCodeEntry() throws Exception {
        toCodeEntry();
        choose("CIKIS");
        waitFor("MIDlet ended", () -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
        // With Connect stored, a restart skips the welcome and opens on code entry.
        Phone.restart();
        assertTrue(form(), form().endsWith(CODE_ENTRY));
    }

    @Test
    public void noServerShowsConnectionErrorEachTry() throws Exception {
        // No proxy is set here, so each try is expected to end in a connection error while the
        // store stays NotConnect.
        Phone.start("TorriTor.lock_gprs");
        choose("DEVAM");
        waitFor("connection error", () -> form().contains("Baglanti Hatasi!"));
        assertTrue(form(), form().endsWith("{CIKIS}{Tekrar dene}"));
        choose("Tekrar dene");
        waitFor("connection error again", () -> form().contains("Baglanti Hatasi!"));
        assertEquals("NotConnect", Phone.record("rms_isUnlock"));
    }

    @Test
    public void cikisEndsTheMidlet() throws Exception {
        Phone.start("TorriTor.lock_gprs");
        choose("CIKIS");
        waitFor("MIDlet ended", () -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
    }
}
