/*
 * Shows a bottom dialog with one icon-and-label cell for each SnsPlatform added through
 * addPlatform, plus a cancel button. Each call to show() inflates a fresh layout from the current
 * platform list, so platforms added later appear only on the next show(). Icons and labels are
 * looked up at show time by resource name through resId. Tapping a cell dismisses the dialog first
 * and then hands the platform and its keyword to the callback set by setShareboardclickCallback.
 */
package com.valvivel.view.ext.uitool;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvivel.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom share panel with one cell (icon and label) per added platform, in the order added.
 * A tap closes the panel and reports the platform and its keyword.
 */
public class ShareBoard {

    Context context;
    List<SnsPlatform> platforms = new ArrayList<>();
    /**
     * Read only when a cell is tapped, so it must be set before any tap.
     */
    ShareBoardlistener listener;
    /**
     * Replaced on every show(); the click handlers dismiss whichever dialog the latest show()
     * created.
     */
    Dialog dialog;

    public ShareBoard(Context context) {
        this.context = context;
    }

    public static SnsPlatform createSnsPlatform(String showWord, String keyword, String icon, String grayIcon, int index) {
        // Only showWord, keyword and icon are passed on to the platform.
        return new SnsPlatform(showWord, keyword, icon);
    }

    public void addPlatform(SnsPlatform platform) {
        platforms.add(platform);
    }

    public void setShareboardclickCallback(ShareBoardlistener l) {
        listener = l;
    }

    public void show() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_share_board, null);
        LinearLayout items = (LinearLayout) view.findViewById(R.id.share_board_items);
        for (final SnsPlatform platform : platforms) {
            View cell = LayoutInflater.from(context).inflate(R.layout.view_share_board_item, items, false);
            ImageView icon = (ImageView) cell.findViewById(R.id.share_board_item_icon);
            // The icon name is looked up as a drawable in the app's own package.
            icon.setImageResource(resId(platform.getIcon(), "drawable"));
            ((TextView) cell.findViewById(R.id.share_board_item_text)).setText(resId(platform.getShowWord(), "string"));
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is assigned further down in show(), but taps arrive only after
                    // dialog.show(), so it is set by then.
                    dialog.dismiss();
                    listener.onclick(platform, platform.getKeyword());
                }
            });
            items.addView(cell);
        }
        view.findViewById(R.id.share_board_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        // A fully transparent window background leaves only the inflated layout visible.
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        window.setGravity(Gravity.BOTTOM);
        // The panel spans the full screen width and is only as tall as its content.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    int resId(String name, String type) {
        // getIdentifier returns 0 when the package has no resource of that name and type.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
