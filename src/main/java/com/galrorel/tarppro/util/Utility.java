/*
 * Static helpers: one shows an alert dialog with a single button, and two read and write an access
 * token string in the app's default shared preferences under one fixed key.
 */
package com.galrorel.tarppro.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;

public class Utility {
    private static String API_KEY = "API_TOCKEN_KEY";

    public static void showAlertMessage(String title, String message, Context context) {
        AlertDialog.Builder builder;
        // From API 21 the dialog uses the Material alert theme; older releases keep the builder's
        // default theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(context);
        }
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    public static String getAPITocken(Context context) {
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(context);
        // Before any token is saved, the text "No API key found" is returned instead of null, so
        // callers detect a missing token by comparing with it.
        return sharedPreferences.getString(API_KEY, "No API key found");
    }

    public static void saveAPITocken(Context context, String accessToken) {
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes the preference synchronously on the calling thread before returning.
        sharedPreferences.edit().putString(API_KEY, accessToken).commit();
    }
}
