/*
 * Collects the sheet's row texts, their click listeners, and the look of the rows and of the
 * cancel row through chained setters. create() then inflates view_action_sheet and fills its item
 * container with the rows, separated by one-pixel lines. It styles the cancel view and shows
 * everything in a borderless dialog pinned full width to the bottom of the screen. Setters only
 * store values, so everything must be set before create(); later changes never reach a sheet
 * already built.
 */
package com.valvivel.view.ext;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvivel.R;
import com.valvivel.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet of choices with a separate cancel row, built through DialogBuilder.
 */
public class ActionSheet {

    public static class DialogBuilder {

        // Set by create(). The row and cancel listeners dismiss it themselves.
        public Dialog dialog;
        Context context;
        String cancelText;
        /**
         * Sizes and colours left unset stay 0 and are passed on as 0: rows get a 0 dp height and 0
         * sp text, and colour 0 is a fully transparent ARGB value.
         */
        int sheetHeight, cancelHeight, sheetTextSize, cancelTextSize;
        int sheetTextColor, cancelTextColor;
        /**
         * These are parallel lists: addSheet appends to both, so index i of one always matches
         * index i of the other, which the loop in create() relies on.
         */
        List<String> sheetTexts = new ArrayList<>();
        List<View.OnClickListener> sheetListeners = new ArrayList<>();
        View.OnClickListener cancelListener;

        public DialogBuilder(Context context) {
            this.context = context;
        }

        public DialogBuilder setCancel(String text) {
            cancelText = text;
            return this;
        }

        /** In dp. */
        public DialogBuilder setSheetHeight(int height) {
            sheetHeight = height;
            return this;
        }

        /** In dp. */
        public DialogBuilder setCancelHeight(int height) {
            cancelHeight = height;
            return this;
        }

        public DialogBuilder setSheetTextColor(int color) {
            sheetTextColor = color;
            return this;
        }

        public DialogBuilder setCancelTextColor(int color) {
            cancelTextColor = color;
            return this;
        }

        /** In sp. */
        public DialogBuilder setSheetTextSize(int size) {
            sheetTextSize = size;
            return this;
        }

        /** In sp. */
        public DialogBuilder setCancelTextSize(int size) {
            cancelTextSize = size;
            return this;
        }

        /** Rows appear in call order. */
        public DialogBuilder addSheet(String text, View.OnClickListener listener) {
            sheetTexts.add(text);
            sheetListeners.add(listener);
            return this;
        }

        public DialogBuilder addCancelListener(View.OnClickListener listener) {
            cancelListener = listener;
            return this;
        }

        /**
         * Builds the sheet and shows it at the bottom of the screen.
         */
        public Dialog create() {
            View view = LayoutInflater.from(context).inflate(R.layout.view_action_sheet, null);
            LinearLayout items = (LinearLayout) view.findViewById(R.id.action_sheet_items);
            // A divider goes before every row except the first, so n rows get n - 1 lines; three
            // rows lay out as row, line, row, line, row.
            for (int i = 0; i < sheetTexts.size(); i++) {
                if (i > 0) {
                    View line = new View(context);
                    line.setBackgroundColor(0xffe5e5e5);
                    items.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                }
                TextView row = new TextView(context);
                row.setGravity(Gravity.CENTER);
                row.setText(sheetTexts.get(i));
                row.setTextColor(sheetTextColor);
                row.setTextSize(TypedValue.COMPLEX_UNIT_SP, sheetTextSize);
                row.setOnClickListener(sheetListeners.get(i));
                items.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        DensityUtil.dip2px(context, sheetHeight)));
            }
            // The cancel view comes from the layout rather than being created here, so its
            // existing layout params are resized in place; the new height is read when the dialog
            // is first laid out.
            TextView cancel = (TextView) view.findViewById(R.id.action_sheet_cancel);
            cancel.setText(cancelText);
            cancel.setTextColor(cancelTextColor);
            cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, cancelTextSize);
            cancel.getLayoutParams().height = DensityUtil.dip2px(context, cancelHeight);
            cancel.setOnClickListener(cancelListener);

            // Each create() call builds and shows a new dialog and overwrites the dialog field
            // with it.
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);
            // A tap outside the sheet dismisses it without calling the cancel listener, which only
            // hangs on the cancel view.
            dialog.setCanceledOnTouchOutside(true);
            Window window = dialog.getWindow();
            // A transparent window background leaves only the layout's own background visible,
            // with no default dialog frame around the sheet.
            window.setBackgroundDrawable(new ColorDrawable(0x00000000));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.show();
            return dialog;
        }
    }
}
