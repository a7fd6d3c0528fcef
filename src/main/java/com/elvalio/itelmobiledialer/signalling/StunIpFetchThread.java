/*
 * Fetches one DNS-over-HTTPS TXT record named lookupName, joins its data, writes it to
 * SDNS_STUN_IP.txt, saves the current time under IP_FETCH_TIME, and then asks the StunConnector to
 * reload its server list. These three steps run in that order and only after the answer has been
 * read and parsed. Any exception is dropped without logging. The thread starts itself in the
 * constructor.
 */
package com.elvalio.itelmobiledialer.signalling;

import android.content.SharedPreferences;

import androidx.appcompat.widget.AppHelpers;

import com.elvalio.itelmobiledialer.util.AppUtil;
import com.elvalio.itelmobiledialer.util.RandomUtil;

import logging.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Date;

import java.net.HttpURLConnection;

public final class StunIpFetchThread extends Thread {

    public final StunConnector owner;
    public final String lookupName;
    // The setting "doh_url" points the lookups elsewhere (the stand-in on 127.0.0.1); the given URL is its default.
    public final String baseUrl = AppUtil.preferences.getString("doh_url", "https://dns.google.com/resolve?name=");
    public URL url = null;
    public HttpURLConnection connection = null;
    /**
     * Appended after lookupName; it also requests the TXT record type.
     */
    public final String domainSuffix = ".stun-directory.example&type=TXT";

    public StunIpFetchThread(StunConnector owner, String lookupName) {
        this.owner = owner;
        this.lookupName = lookupName;
        this.start();
    }

    // Concatenates the quoted "data" values of a DNS-over-HTTPS TXT answer
    public static String parseTxtRecords(String rawRecords) {
        String[] entries = rawRecords.split("\\\"\"");

        String parsedRecord = "";

        for (int i = 0; i < entries.length - 1; i++) {
            parsedRecord = AppHelpers.builder(parsedRecord).append(entries[i].substring(entries[i].indexOf("\"data\": \"\\\"") + 11, entries[i].length() - 1)).toString();
        }

        return parsedRecord;
    }

    @Override
    public final void run() {
        String primaryData;
        StunConnector connector = this.owner;

        try {
            // The built URL is kept in the url field and logged before the connection opens.
            Logger.log(new Object[]{(url = new URL(baseUrl + lookupName + domainSuffix)).toString()});
            this.connection = (HttpURLConnection) this.url.openConnection();
            InputStream in = new BufferedInputStream(this.connection.getInputStream());
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));

            StringBuilder result = new StringBuilder();
            String line = "";

            try {
                while ((line = reader.readLine()) != null) {
                    result.append(line + "\n");
                }
            } catch (IOException e) {
                // The wrapped exception skips the file write, the timestamp and the reload, and
                // the outer catch swallows it.
                throw new RuntimeException(e);
            } finally {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }

            primaryData = parseTxtRecords(result.toString());
            Logger.log(new Object[]{primaryData});

            RandomUtil.writeFile(connector.sipProvider.context, "SDNS_STUN_IP.txt", primaryData.getBytes(), 0, primaryData.length());

            // This is simply the current time in milliseconds since the epoch.
            long curTime = new Date(System.currentTimeMillis()).getTime();
            SharedPreferences.Editor editor = AppUtil.preferences.edit();
            editor.putLong("IP_FETCH_TIME", curTime);
            // apply() saves the timestamp asynchronously, so the reload below does not wait for
            // the write to disk.
            editor.apply();

            // This runs last, after the new file and the timestamp have been saved.
            connector.loadServerList();
        } catch (Exception e) {
        } finally {
            this.connection.disconnect();
        }
    }
}
