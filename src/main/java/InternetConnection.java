/*
 * Downloads one URL in the background. The constructor starts a thread at once. run opens an HTTP
 * connection, reads the whole body into memory and passes it to the receiver. It reports a failure
 * instead when the status is not 200 or an IOException is thrown.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Fetches one URL over HTTP on a thread of its own and hands the body, or the failure, to the
 * receiver.
 */
public class InternetConnection implements Runnable
{
    String url;
    Receiver receiver;

    /**
     * Creating the object is the only call needed, because the thread starts here.
     */
    InternetConnection(String url, Receiver receiver) {
        this.url = url;
        this.receiver = receiver;
        new Thread(this).start();
    }

    public void run() {
        HttpConnection conn = null;
        InputStream in = null;
        try {
            conn = (HttpConnection)Connector.open(url);
            if (conn.getResponseCode() != HttpConnection.HTTP_OK) {
                receiver.failure(url);
                return;
            }
            in = conn.openInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            // Copies 1024-byte chunks until read signals the end of the stream.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            byte[] data = out.toByteArray();
            receiver.received(url, data, data.length);
        } catch (IOException e) {
            receiver.failure(url);
        } finally {
            // Closing runs on every path, including the early return for a non-200 status; errors
            // while closing are ignored.
            try {
                if (in != null) {
                    in.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (IOException e) {
            }
        }
    }
}
