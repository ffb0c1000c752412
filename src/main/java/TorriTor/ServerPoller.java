/*
 * Sends one HTTP GET in a background thread to a fixed base address with the key ID appended. It
 * reads the whole body as a string and passes it to owner.onServerReply; if anything fails it
 * calls owner.showConnectionError instead. A static polling flag lets only one request thread run
 * across all instances. Both outcomes clear that flag, so the loop in run normally ends after one
 * request.
 */
package TorriTor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

class ServerPoller implements Runnable {

    private String baseUrl = "http://api.demosoft.example/u2.aspx?KEY=U&ID=";
    private HttpConnection connection;
    private InputStream inputStream;
    private String response = "";
    /**
     * Static, so it is shared by every poller; while it is set, newly built pollers start no
     * thread.
     */
    private static boolean polling;
    private lock_gprs owner;
    private String keyId;

    public ServerPoller(lock_gprs owner, String keyId) {
        this.owner = owner;
        this.keyId = keyId;
        // The request starts as soon as the poller is built; callers need not keep a reference.
        start();
    }

    private void fetchResponse() throws Exception {
        try {
            connection = (HttpConnection) Connector.open(baseUrl + keyId);
            connection.setRequestMethod(HttpConnection.GET);
            inputStream = connection.openInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            int ch;
            // Reads one byte at a time until the end of the stream, collecting the whole body.
            while ((ch = inputStream.read()) != -1) {
                buffer.write(ch);
            }
            // Decoded with the platform default encoding.
            response = new String(buffer.toByteArray());
            buffer.close();
            // The reply is handed to the owner before the finally block closes the stream and
            // connection.
            deliverResponse();
            System.out.println("msg: " + response);
        } catch (IOException e) {
            System.out.println(e.toString());
            // Rethrown as a plain Exception so that run catches it and reports a connection error.
            throw new Exception(e.toString());
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (connection != null) {
                    connection.close();
                }
            } catch (IOException e) {
                throw new Exception(e.toString());
            }
        }
    }

    private void deliverResponse() {
        // Runs on the poller thread, not the UI thread.
        owner.onServerReply(response);
        stop();
    }

    public void start() {
        if (!polling) {
            polling = true;
            new Thread(this).start();
        }
    }

    public static void stop() {
        if (polling) {
            polling = false;
        }
    }

    public void run() {
        while (polling) {
            try {
                fetchResponse();
            } catch (Exception e) {
                owner.showConnectionError();
                stop();
            }
        }
    }
}
