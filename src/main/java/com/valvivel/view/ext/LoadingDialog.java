package com.valvivel.view.ext;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.valvivel.R;

/**
 * Modal spinner dialog with a message. createLoadingDialog only builds it; callers show it.
 */
public class LoadingDialog {

    public static Dialog createLoadingDialog(Context context, String msg) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_loading_dialog, null);
        ((TextView) view.findViewById(R.id.loading_dialog_text)).setText(msg);
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        return dialog;
    }

    /**
     * Called for every reply; dismissing a hidden dialog does nothing.
     */
    public static void closeDialog(Dialog dialog) {
        dialog.dismiss();
    }
}
