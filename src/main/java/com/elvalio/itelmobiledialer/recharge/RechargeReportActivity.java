package com.elvalio.itelmobiledialer.recharge;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.media.ProgressDialogHolder;

import com.elvalio.itelmobiledialer.util.RechargeUtil;
import com.mxtone.m87282.R;

import java.util.ArrayList;
import java.util.Collections;

import logging.Logger;
import recharge.DateComparator;
import recharge.DialogToggleRunnable;
import recharge.ReportOptionsClickListener;
import recharge.ReportRowViews;
import recharge.SpinnerDialog;

/**
 * The account's recharges as the recharge server lists them ({date, text} per line "date|text"),
 * newest first; the options button opens the ways to recharge.
 */
public class RechargeReportActivity extends Activity {
    public final ArrayList<String[]> entries = new ArrayList<>();
    public final ProgressDialogHolder progress = new ProgressDialogHolder();
    public ArrayAdapter<String[]> adapter;
    public Thread loaderThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_report);
        findViewById(R.id.report_options).setOnClickListener(new ReportOptionsClickListener(this));
        ListView list = findViewById(R.id.report_list);
        list.setEmptyView(findViewById(R.id.report_empty));
        adapter = new ArrayAdapter<String[]>(this, R.layout.report_row, entries) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                if (view == null) {
                    view = getLayoutInflater().inflate(R.layout.report_row, parent, false);
                    ReportRowViews rowViews = new ReportRowViews();
                    rowViews.titleView = view.findViewById(R.id.report_title);
                    rowViews.detailView = view.findViewById(R.id.report_detail);
                    view.setTag(rowViews);
                }
                ReportRowViews rowViews = (ReportRowViews) view.getTag();
                rowViews.titleView.setText(getItem(position)[1]);
                rowViews.detailView.setText(getItem(position)[0]);
                return view;
            }
        };
        list.setAdapter(adapter);
        progress.dialog = new SpinnerDialog(this);
        loaderThread = new Thread(this::loadReport);
        loaderThread.start();
    }

    public final void loadReport() {
        runOnUiThread(new DialogToggleRunnable(progress, 0));
        ArrayList<String[]> rows = new ArrayList<>();
        try {
            SharedPreferences preferences = getSharedPreferences("MobileDialer", 0);
            String url = preferences.getString("recharge_url", getString(R.string.recharge_url));
            for (String line : RechargeUtil.post(url, "CustomerID", preferences.getString("username", ""), "Report", "1").split("\n")) {
                if (line.contains("|")) {
                    rows.add(line.split("\\|", 2));
                }
            }
            Collections.sort(rows, new DateComparator());
        } catch (Exception e) {
            Logger.error(e);
        }
        runOnUiThread(() -> {
            entries.addAll(rows);
            adapter.notifyDataSetChanged();
        });
        runOnUiThread(new DialogToggleRunnable(progress, 1));
    }
}
