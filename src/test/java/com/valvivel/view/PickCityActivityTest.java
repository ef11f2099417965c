/*
 * Tests PickCityActivity, which is started with the located city in the current_city extra. open
 * waits until the list shows 石家庄市, and the tests then tap rows found by the row helper. They check
 * the result sent back, the dialog for cities without data and the network errors. row searches
 * depth first in child order, so if a text appears twice, the earlier match is returned.
 */
package com.valvivel.view;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvivel.AppTestBase;
import com.valvivel.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PickCityActivityTest extends AppTestBase {

    /** The first visible text view under the view showing exactly the text, or null. */
    private static View row(View view, String text) {
        // Matching uses exact string equality, so an empty string matches the first text view
        // whose text is empty.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private PickCityActivity open(String located) {
        PickCityActivity pick = start(PickCityActivity.class, new Intent().putExtra("current_city", located));
        // Waiting for 石家庄市 means the server's city list has been drawn before any row is looked
        // up.
        runUntil(() -> row(pick.findViewById(R.id.id_pick_city_indexablelayout), "石家庄市") != null);
        return pick;
    }

    /** The cities list under hot and located headers; a tapped city goes back with its service URL. */
    @Test
    public void pickedCityGoesBack() {
        PickCityActivity pick = open("天津市");
        View list = pick.findViewById(R.id.id_pick_city_indexablelayout);
        assertTrue(shows(list, "当前定位"));
        assertTrue(shows(list, "热门城市"));
        row(list, "天津市").performClick();
        assertTrue(pick.isFinishing());
        // The result code must be 1000. For 天津市, the returned URL is the server URL with
        // /hbservice/ replaced by /tj/hbservice/.
        assertEquals(1000, shadowOf(pick).getResultCode());
        Intent result = shadowOf(pick).getResultIntent();
        assertEquals("天津市", result.getStringExtra("current_city"));
        assertEquals(server.url().replace("/hbservice/", "/tj/hbservice/"), result.getStringExtra("current_url"));
    }

    /** A city without data, or an unlocated position, only tells that its data is still to be collected. */
    @Test
    public void cityWithoutDataStays() {
        // An empty located city leaves the located row with empty text, which the row lookup with
        // "" below relies on.
        PickCityActivity pick = open("");
        View list = pick.findViewById(R.id.id_pick_city_indexablelayout);
        row(list, "上海市").performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("本地数据待采集", shadowOf(dialog).getMessage().toString());
        assertFalse(pick.isFinishing());
        // Dismissing first means the isShowing check below can only pass for a newly shown dialog.
        dialog.dismiss();
        row(list, "").performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(pick.isFinishing());
    }

    /** Offline no request is sent; an unreachable server reaches chargeStatus; both show the network error. */
    @Test
    public void offlineOrUnreachableShowsNetworkError() {
        online(false);
        start(PickCityActivity.class, null);
        assertEquals("网络连接失败", toast());
        // Offline, MGetCities never reaches the server, so lastRequest gives null.
        assertNull(server.lastRequest("MGetCities"));

        online(true);
        // Back online with the server stopped, the call fails at the server and gives the same
        // toast. The reset makes toast() read only the new toast.
        server.stop();
        ShadowToast.reset();
        PickCityActivity pick = start(PickCityActivity.class, null);
        assertEquals("网络连接失败", toast());
        // The loading dialog has to be closed even though the call failed.
        assertFalse(pick.loadingDialog.isShowing());
    }
}
