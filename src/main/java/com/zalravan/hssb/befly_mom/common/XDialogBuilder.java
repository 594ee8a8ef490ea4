/*
 * Builds dialogs without showing them; callers configure and show the returned object.
 */
package com.zalravan.hssb.befly_mom.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

public class XDialogBuilder {

    /**************************************
     *			 Progress Dialog	      *
     **************************************/
    public static ProgressDialog getProgressDialog(Activity activity, String message){
        try{
            ProgressDialog progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(message);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            return progressDialog;
        }catch(Exception e){
            // Any failure while building yields null, so callers must check the result before
            // calling show.
            return null;
        }
    }
    /**************************************
     *			 Alert Dialog	          *
     **************************************/
    public static AlertDialog.Builder getAlertDialogBuilder(Context context, String title, String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Title and message are each set only when non-null and non-empty; with title "" and
        // message "Saved" the builder carries just the message.
        if(title != null && !title.equals("")){
            builder.setTitle(title);
        }
        if(message != null && !message.equals("")){
            builder.setMessage(message);
        }
        return builder;
    }
}
