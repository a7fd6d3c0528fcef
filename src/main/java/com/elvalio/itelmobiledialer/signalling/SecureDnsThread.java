/*
 * Resolves a STUN reply through two DNS-over-HTTPS TXT lookups and passes it to the StunConnector.
 * The first lookup reads a list name (a different one for the TEST dialer type), joins its TXT
 * data and splits it on ";" into hosts. The second picks one host at random, queries provider plus
 * host under the same suffix, decodes the joined TXT data in place, and calls parseStunResponse
 * with kind 2 and the label "SecureDNS". If the first lookup fails, hosts stays null and no second
 * request is made. The connection field is reused for both requests and disconnected after each
 * one.
 */
package com.elvalio.itelmobiledialer.signalling;

import androidx.appcompat.widget.AppHelpers;

import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.util.AppUtil;
import com.elvalio.itelmobiledialer.util.ByteArray;
import com.elvalio.itelmobiledialer.util.RandomUtil;

import logging.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Random;

import java.net.HttpURLConnection;

public final class SecureDnsThread extends Thread {
    public final StunConnector owner;
    public ByteArray payload;
    public String provider = null;
    public HttpURLConnection connection = null;
    // The setting "doh_url" points the lookups elsewhere (the stand-in on 127.0.0.1); the given URL is its default.
    public final String baseUrl = AppUtil.preferences.getString("doh_url", "https://dns.google.com/resolve?name=");
    /**
     * Appended to every query name; it also makes each request ask for TXT records.
     */
    public final String domainSuffix = ".stun-directory.example&type=TXT";
    public String[] hosts = null;
    public final int kind;
    public final String listUrl;

    public SecureDnsThread(StunConnector owner, ByteArray payload, String providerName) {
        this.owner = owner;
        new Random();

        if (DialerService.dialerType == DialerService.DialerType.TEST)
            this.listUrl = baseUrl + "silver.prov.subdomain.list" + domainSuffix;
        else
            this.listUrl = baseUrl + "prov.subdomain.list" + domainSuffix;

        this.payload = payload;
        this.kind = 2;
        this.provider = providerName;
        this.start();
    }

    // Concatenates the quoted "data" values of a DNS-over-HTTPS TXT answer
    public static String parseTxtRecords(String rawRecords) {
        // The regex matches two quote characters in a row. In a body containing "data": "\"abc\""
        // the piece before the match ends in \, so skipping the 11-character prefix and dropping
        // the last character leaves abc.
        String[] entries = rawRecords.split("\\\"\"");

        String parsedRecord = "";

        // The last piece is the text after the final record, so it is skipped. A body with no
        // match yields an empty string.
        for (int i = 0; i < entries.length - 1; i++) {
            parsedRecord = AppHelpers.builder(parsedRecord).append(entries[i].substring(entries[i].indexOf("\"data\": \"\\\"") + 11, entries[i].length() - 1)).toString();
        }

        return parsedRecord;
    }

    @Override
    public final void run() {
        try {
            try {
                String rawRecords = null;

                // The list request waits at most 3 s to connect and 5 s per read; the second
                // request below sets no timeouts.
                this.connection = ((HttpURLConnection)(new URL(listUrl)).openConnection());
                this.connection.setConnectTimeout(3000);
                this.connection.setReadTimeout(5000);

                InputStream in = new BufferedInputStream(this.connection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                StringBuilder result = new StringBuilder();
                String line = "";

                try {
                    while ((line = reader.readLine()) != null) {
                        result.append(line + "\n");
                    }

                    rawRecords = result.toString();
                } catch (IOException e) {
                    // The wrapped exception is caught by the outer catch; the finally still closes
                    // the stream first.
                    throw new RuntimeException(e);
                } finally {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                rawRecords = parseTxtRecords(rawRecords);

                Logger.logDetail(new Object[]{rawRecords});

                this.hosts = rawRecords.split(";");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            // Disconnecting here frees the connection before the field is reused for the second
            // request.
            if (this.connection != null) {
                this.connection.disconnect();
            }
        }

        if (this.hosts != null) {
            try {
                try {
                    String dnsQuery;
                    URL sslUrl;

                    // A random host is taken from the list parsed in the first stage.
                    int random = RandomUtil.nextInt();
                    int randomIndex = random % this.hosts.length;
                    String domain = hosts[randomIndex];

                    // The parts are joined with no separator, so provider "a." and host "b" give
                    // the name a.b followed by the suffix.
                    dnsQuery = baseUrl + provider + domain + domainSuffix;
                    sslUrl = new URL(dnsQuery);

                    this.connection = ((HttpURLConnection)sslUrl.openConnection());

                    InputStream in = new BufferedInputStream(this.connection.getInputStream());
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                    StringBuilder result = new StringBuilder();
                    String line = "";

                    try {
                        while ((line = reader.readLine()) != null) {
                            result.append(line + "\n");
                        }
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    } finally {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    dnsQuery = parseTxtRecords(result.toString());

                    this.payload = new ByteArray(dnsQuery);
                    // The decoded bytes replace the text in the same array, and length is set to
                    // the decoded size.
                    this.payload.length = AppUtil.decode(this.payload.arr, 0, this.payload.length);

                    this.owner.parseStunResponse(this.payload.arr, this.payload.length, this.kind, "SecureDNS");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } finally {
                if (this.connection != null) {
                    this.connection.disconnect();
                }
            }
        }
    }
}
