/*
 * Runs as a thread that reads one JSON response body from an HttpsURLConnection. It joins the
 * "data" strings of the body's "Answer" array, decodes that text with AppUtil.decode into a
 * reusable byte buffer, and passes buffers longer than 10 bytes to the SIPProvider for
 * decodeMessage and then processMessage. Each pass starts by waiting on this thread's monitor
 * while paused is set or no connection is held. The finally block disconnects and clears the
 * connection after every pass, so each installed connection is read at most once.
 */
package app.transport;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.AppUtil;
import com.elvalio.itelmobiledialer.util.ByteArray;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import logging.LoggerHolder;

public final class DohResponseReader extends Thread{
    /**
     * The loop continues only while this flag and SIPProvider.active are both true; volatile so a
     * write from another thread is seen by run.
     */
    public volatile boolean running;
    public volatile boolean paused;
    public SIPProvider provider;
    public HttpsURLConnection connection;

    public DohResponseReader(SIPProvider provider, String name, HttpsURLConnection connection) {
        super(name);
        this.provider = provider;
        this.connection = connection;
        if (SIPProvider.debug) {
        }
        running = true;
        // Starting paused makes the first pass of run wait on this thread's monitor before the
        // connection is touched.
        paused = true;
    }

    @Override
    public final void run() {
        // One 2000-byte buffer is reused for every pass and reset at the top of each pass.
        ByteArray data = new ByteArray(2000);
        while (SIPProvider.active && running) {
            data.reset();
            BufferedReader in = null;
            BufferedInputStream bodyStream = null;
            try {

                if (paused || connection == null) {
                    synchronized (this) {
                        if (SIPProvider.debug) {
                        }
                        wait();
                    }
                }
                if (SIPProvider.debug) {
                }
                try {
                    bodyStream = new BufferedInputStream(connection.getInputStream());
                    in = new BufferedReader(new InputStreamReader(bodyStream));
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // readLine drops line terminators, so each line gets "\n" again and the body text
                // keeps its line breaks for the JSON parser.
                StringBuilder response = new StringBuilder();
                String input;
                try {

                    while ((input = in.readLine()) != null) {
                        response.append(input).append("\n");
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }


                // An empty or malformed body throws JSONException here; the outer catch
                // (Exception) ends the pass and finally still disconnects.
                JSONObject jsObj = new JSONObject(String.valueOf(response));
                LoggerHolder.logger.info(jsObj.toString(4));
                String  result = extractAnswers(jsObj);
                LoggerHolder.logger.info(result);
                data.copy(result.getBytes());
                LoggerHolder.logger.info(data.toString());
                // decode rewrites data.arr in place and returns the new length, which replaces the
                // length set by copy.
                data.length = AppUtil.decode(data.arr, 0, data.length);
                LoggerHolder.logger.info();
                // Decoded payloads of 10 bytes or fewer never reach the provider; for example, a
                // length of 10 is dropped and 11 is processed.
                if (data.length > 10) {
                    provider.decodeMessage(data);
                    provider.processMessage(data);
                }
                else {
                    if (SIPProvider.debug) {
                    }
                }
                LoggerHolder.logger.verbose(data.length);
            } catch (InterruptedException e) {
                if (SIPProvider.debug) {
                }
            } catch (Exception e) {
                if (SIPProvider.debug) {
                }
            } finally {
                // Runs after every pass, including interrupted and failed ones; the cleared field
                // makes the next pass wait until a new connection is set.
                if (connection != null) {
                    connection.disconnect();
                    connection = null;
                }
            }
        }
        if (SIPProvider.debug) {
        }
    }

    /**
     * Concatenates the "data" strings in array order with all double quotes removed; for example,
     * "\"ab\"" and "\"cd\"" give abcd. A missing "Answer" key gives an empty string, and an entry
     * without "data" throws JSONException.
     */
    public static String extractAnswers(JSONObject jsObj) throws JSONException {
        StringBuilder result = new StringBuilder();
        if (jsObj.has("Answer")) {
            JSONArray answerArr = jsObj.getJSONArray("Answer");
            for (int i = 0; i < answerArr.length(); i++) {
                JSONObject answerObj = answerArr.getJSONObject(i);
                result.append(answerObj.getString("data").replaceAll("\"", ""));
            }
        }

        return String.valueOf(result);
    }

    /**
     * Leaves provider and connection null and running false, so a thread built this way leaves run
     * without reading unless running is set true first.
     */
    public DohResponseReader(String name) {
        super(name);
    }
}
