package com.elvalio.itelmobiledialer.dialogues;

import com.elvalio.itelmobiledialer.util.BaseActivity;

import java.util.ArrayList;

/** The confirm dialogue (written by the screens area; here only what the number picker reads). */
public abstract class ConfirmDialogue extends BaseActivity {
    public ArrayList<Boolean> checkedStates = new ArrayList<>();
    public String pickedNumber = "";
}
