package com.example.eltaxi;

import android.app.Activity;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

/**
 * A loading dialog over the given activity that the user cannot cancel; it stays until
 * dismissdialog is called.
 */
public class Dialog {
    private final AlertDialog alertDialog;

    public Dialog(Activity activity) {
        alertDialog = new AlertDialog.Builder(activity)
                .setView(new ProgressBar(activity))
                .setCancelable(false)
                .create();
    }

    public void startLoadingdialog() {
        alertDialog.show();
    }

    public void dismissdialog() {
        alertDialog.dismiss();
    }
}
