package com.elvalio.itelmobiledialer.util;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import app.http.PostRequest;
import app.http.message.HttpExecutor;

/**
 * Holds the screen a recharge runs for (activity) and sends the recharge server's form requests.
 */
public final class RechargeUtil {
    public Object activity;

    public RechargeUtil(Object activity) {
        this.activity = activity;
    }

    /** Recharges the account with a voucher; the server answers its result code. */
    public static int processRecharge(RechargeUtil rechargeUtil, String url, String customerId, String pin) throws IOException {
        return Integer.parseInt(post(url, "CustomerID", customerId, "PIN", pin));
    }

    /** Posts name/value pairs form-encoded through the app's HTTP client; returns the answer text. */
    public static String post(String url, String... fields) throws IOException {
        PostRequest request = new PostRequest(url);
        ArrayList<NameValuePair> pairs = new ArrayList<>();
        for (int i = 0; i + 1 < fields.length; i += 2) {
            pairs.add(new BasicNameValuePair(fields[i], fields[i + 1]));
        }
        request.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
        HttpExecutor client = new HttpExecutor(null);
        try {
            return EntityUtils.toString(client.execute(request).getEntity()).trim();
        } finally {
            client.getConnectionManager().shutdown();
        }
    }
}
