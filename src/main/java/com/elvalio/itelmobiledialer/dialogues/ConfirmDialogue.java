/*
 * Shows a message in a dialog-styled layout and prepares the state its two buttons and the number
 * list work on. onCreate copies the Action extra into dialogParams, shows the operator-code field
 * only for the action OperatorCodeAlert, and, when a Numbers list is given, shows it through
 * NumberListAdapter. ConfirmResultListener, ConfirmCloseListener and the adapter each get this
 * activity, and its public fields are the state they share.
 */
package com.elvalio.itelmobiledialer.dialogues;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.mxtone.m87282.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dialog.listeners.ConfirmCloseListener;
import dialog.listeners.ConfirmResultListener;
import dialog.listeners.NumberListAdapter;

/**
 * A question shown as a dialog, answered for a result ("Return Action", and "Operator Code" or
 * "NumberPicked" where asked). Extras: "Action", "Message", "Numbers" (a picker list).
 */
public class ConfirmDialogue extends BaseActivity {

    /**
     * Always holds an "Action" entry after onCreate, an empty string when the extra is absent, so
     * lookups never return null.
     */
    public Map<String, String> dialogParams = new HashMap<>();
    public Intent resultIntent = new Intent();
    public ArrayList<Boolean> checkedStates = new ArrayList<>();
    public EditText operatorCodeInput;
    public boolean readyToFinish = true;
    public String pickedNumber = "";
    public List<String> numbers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_dialogue);
        String action = getIntent().getStringExtra("Action");
        // Storing "" for a missing extra lets later equals checks on the action run without a null
        // test.
        dialogParams.put("Action", action == null ? "" : action);
        ((TextView) findViewById(R.id.confirm_message)).setText(getIntent().getStringExtra("Message"));
        operatorCodeInput = findViewById(R.id.confirm_opcode);
        // Compared against the raw extra: a missing action hides the field, as any other action
        // does.
        operatorCodeInput.setVisibility("OperatorCodeAlert".equals(action) ? View.VISIBLE : View.GONE);
        ArrayList<String> picked = getIntent().getStringArrayListExtra("Numbers");
        if (picked != null) {
            // The extra's list itself becomes numbers and is the list the adapter shows; without
            // the extra, numbers stays empty and the list view gets no adapter.
            numbers = picked;
            ((ListView) findViewById(R.id.confirm_numbers)).setAdapter(new NumberListAdapter(this, this, numbers));
        }
        findViewById(R.id.confirm_ok).setOnClickListener(new ConfirmResultListener(this));
        findViewById(R.id.confirm_cancel).setOnClickListener(new ConfirmCloseListener(this));
    }
}
