// Replacement for CustomBanner's DensityUtils (not served by the registry): dp to px.
package com.donkingliang.banner;

import android.content.Context;

public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
