/*
 * Drives the top-up form as a series of requests that are answered by broadcasts. onCreate loads
 * the connection settings into TopUpClient's statics, wires the spinners and buttons to listener
 * classes, registers one receiver for four answer actions, and starts JobTaskRunner task 5. Each
 * answer is PREFIX plus a name: onAnswer strips the prefix and reads the matching data from the
 * client singleton. It then fills a spinner or, for a quote, shows it and opens
 * ConfirmTopUpActivity.
 */
package com.elvalio.itelmobiledialer.topup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.jobservice.JobTaskRunner;
import app.topup.ContactPickListener;
import app.topup.OperatorSelectedListener;
import app.topup.TopUpBackListener;
import app.topup.TopUpClient;
import app.topup.TopUpOption;
import app.topup.TopUpSubmitListener;

import com.elvalio.itelmobiledialer.util.AppUtil;
import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.itelmobiledialer.util.ContactPicker;
import com.mxtone.m87282.R;

import java.util.ArrayList;

import payment.TopUpAmountData;

/** Mobile top-up form: country, operator, product, number and amount, then the quote. */
public class MobileTopUpActivity extends BaseActivity {
    /**
     * Every top-up broadcast action begins with this string, and the receiver in onCreate removes
     * exactly its length to recover the answer name.
     */
    public static final String PREFIX = "com.elvalio.itelmobiledialer.topup.";

    public TopUpClient topUpClient;
    public EditText mobileNumberField;
    public EditText amountField;
    public Spinner countrySpinner;
    public Spinner operatorSpinner;
    public Spinner productSpinner;
    public TextView quoteView;
    public Button submitButton;
    public int operatorIndex;
    /**
     * In this class, stage is set only when a quote arrives, and it is set to 1.
     */
    public int stage;
    public Handler handler;
    public BroadcastReceiver answerReceiver;

    /** Server address and credentials: preferences, defaulting to what the app has set. */
    public static void loadSettings(Context context) {
        // The host and port keep their current static values unless the preferences hold entries
        // for them.
        android.content.SharedPreferences preferences = context.getSharedPreferences("MobileDialer", 0);
        TopUpClient.host = preferences.getString("topup_host", TopUpClient.host);
        TopUpClient.port = preferences.getInt("topup_port", TopUpClient.port);
        // The user name and password are copied only while userName is empty, so later calls never
        // replace credentials that are already set.
        if (TopUpClient.userName.isEmpty()) {
            TopUpClient.userName = preferences.getString("username", "");
            TopUpClient.authKey = preferences.getString("password", "");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobile_topup_layout);
        this.handler = new Handler();
        loadSettings(this);
        this.topUpClient = TopUpClient.getInstance(this);
        this.mobileNumberField = findViewById(R.id.mobile_number);
        this.amountField = findViewById(R.id.amount);
        this.countrySpinner = findViewById(R.id.country_name);
        this.operatorSpinner = findViewById(R.id.operator_name);
        this.productSpinner = findViewById(R.id.product_name);
        this.quoteView = findViewById(R.id.quote);
        this.submitButton = findViewById(R.id.submit_button);
        // The second argument separates the country spinner (1) from the operator spinner (0)
        // inside the shared listener class.
        this.countrySpinner.setOnItemSelectedListener(new OperatorSelectedListener(this, 1));
        this.operatorSpinner.setOnItemSelectedListener(new OperatorSelectedListener(this, 0));
        this.submitButton.setOnClickListener(new TopUpSubmitListener(this));
        findViewById(R.id.back_button).setOnClickListener(new TopUpBackListener(this));
        findViewById(R.id.contact_picker).setOnClickListener(new ContactPickListener(this));
        this.answerReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // For example, PREFIX + "TOP_UP_AMOUNT" yields "TOP_UP_AMOUNT" for the switch in
                // onAnswer.
                onAnswer(intent.getAction().substring(PREFIX.length()));
            }
        };
        IntentFilter filter = new IntentFilter();
        // LOGIN_FAILED has no case of its own and lands in the default branch of onAnswer.
        for (String action : new String[]{"TOP_UP_COUNTRY_LIST", "TOP_UP_OPERATOR_LIST", "TOP_UP_AMOUNT", "LOGIN_FAILED"}) {
            filter.addAction(PREFIX + action);
        }
        AppUtil.registerReceiver(this, this.answerReceiver, filter);
        // The task sends no reply to this method; its results come back only through
        // answerReceiver.
        new JobTaskRunner(5, this).execute(new String[]{""});
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(this.answerReceiver);
        super.onDestroy();
    }

    /**
     * Only the option names are shown, so a spinner position is also the index into the client's
     * option list.
     */
    private void fill(Spinner spinner, Object options) {
        ArrayList<String> names = new ArrayList<>();
        // The options object is cast to a list of TopUpOption, so it must hold only that type.
        for (Object option : (ArrayList) options) {
            names.add(((TopUpOption) option).name);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    void onAnswer(String answer) {
        // Every answer, including a login failure, dismisses the shared progress dialog first.
        TopUpClient.progressDialog.dismiss();
        switch (answer) {
            case "TOP_UP_COUNTRY_LIST":
                fill(this.countrySpinner, this.topUpClient.countryList.countries);
                return;
            case "TOP_UP_OPERATOR_LIST":
                fill(this.operatorSpinner, this.topUpClient.operatorList.operators);
                return;
            case "TOP_UP_AMOUNT":
                TopUpAmountData quote = this.topUpClient.topUpAmount;
                this.quoteView.setText(quote.amount + " " + quote.currency + "\n" + quote.description);
                // After a quote, the submit button stays disabled; nothing in this class enables
                // it again.
                this.stage = 1;
                this.submitButton.setEnabled(false);
                // The amount is read from the field when the quote arrives, so an edit made after
                // submitting is what ConfirmTopUpActivity receives.
                Intent intent = new Intent(this, ConfirmTopUpActivity.class);
                intent.putExtra("operatorIndex", this.operatorIndex);
                intent.putExtra("amount", this.amountField.getText().toString());
                startActivity(intent);
                return;
            default:
                // Reached only by LOGIN_FAILED, the one registered action without a case.
                Toast.makeText(this, R.string.login_failed, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results under request code 12321 with RESULT_OK are used; a cancelled pick leaves
        // the field unchanged.
        if (requestCode == 12321 && resultCode == RESULT_OK) {
            String number = ContactPicker.getInstance().getNumberFromUri(getApplicationContext(), data.getData());
            if (number != null) {
                // Only digits are kept, so "+44 20 7946" becomes "44207946".
                this.mobileNumberField.setText(number.replaceAll("\\D", ""));
            }
        }
    }
}
