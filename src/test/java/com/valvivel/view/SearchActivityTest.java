/*
 * Tests keyword search in SearchActivity. open starts the activity and keeps it and its list in
 * fields, type sets the keyword and fires the search editor action, and rows counts adapter items
 * without headers and footers. open has to run before type or rows, since both read those fields.
 * The tests cover result rows, MGetEprsByKeywordPub keywords and pages, KeyWordModel history
 * chips, paging, the empty view and network failures.
 */
package com.valvivel.view;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.valvivel.AppTestBase;
import com.valvivel.R;
import com.valvivel.model.KeyWordModel;
import com.valvivel.view.ext.refreshlist.RefreshSwipeMenuListView;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchActivityTest extends AppTestBase {

    private SearchActivity search;
    private RefreshSwipeMenuListView list;

    private SearchActivity open() {
        search = start(SearchActivity.class, null);
        list = search.findViewById(R.id.id_search_xlistview);
        return search;
    }

    /** Types the keyword and presses the keyboard's search key, as the user does. */
    private void type(String keyword) {
        EditText field = search.findViewById(R.id.id_search_text);
        field.requestFocus();
        // Focus is set both on the field and as the shadow's current focus before the text and the
        // editor action are sent.
        shadowOf(search).setCurrentFocus(field);
        field.setText(keyword);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private int rows() {
        // With one header and one footer, for example, an adapter count of 12 gives 10 rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** A keyword search lists the matching pools, keeps the keyword, and a row opens that pool's detail. */
    @Test
    public void searchListsPoolsAndOpensOne() {
        open();
        type("东单");
        assertTrue(runUntil(() -> list.getVisibility() == View.VISIBLE && shows(list, "东单游泳馆")));
        assertEquals(1, rows());
        assertEquals("搜索\"东单\"", ((TextView) search.findViewById(R.id.id_search_cond)).getText().toString());
        assertEquals("东单", server.lastRequest("MGetEprsByKeywordPub").getString("keyword"));
        // A successful search stores its keyword as exactly one KeyWordModel row.
        assertEquals(1, DataSupport.where("keyword = ?", "东单").find(KeyWordModel.class).size());
        // The first result comes after the header views, so its position equals
        // getHeaderViewsCount.
        int row = list.getHeaderViewsCount();
        list.performItemClick(list.getChildAt(row), row, list.getAdapter().getItemId(row));
        Intent next = nextStarted(search);
        assertEquals(EprDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(11010101L, next.getLongExtra("eprid", 0));
        assertEquals("东单游泳馆", next.getStringExtra("eprName"));
        // Opening a pool also finishes the search screen.
        assertTrue(search.isFinishing());
    }

    /** Stored keywords show as chips; a chip searches again, and 清空 hides and deletes the history. */
    @Test
    public void historyChipsSearchAndClear() {
        KeyWordModel stored = new KeyWordModel();
        stored.setKeyword("地坛");
        stored.save();
        open();
        View history = search.findViewById(R.id.id_search_history);
        ViewGroup chips = search.findViewById(R.id.view_wordwrap);
        assertEquals(View.VISIBLE, history.getVisibility());
        assertEquals(1, chips.getChildCount());
        chips.getChildAt(0).findViewById(R.id.item_keyword_text).performClick();
        assertTrue(runUntil(() -> shows(list, "地坛游泳馆")));
        // A chip search starts at page 0 and hides the history. Clearing the text then shows the
        // history again and hides the list.
        assertEquals(0, server.lastRequest("MGetEprsByKeywordPub").getIntValue("page"));
        assertEquals(View.GONE, history.getVisibility());
        ((EditText) search.findViewById(R.id.id_search_text)).setText("");
        assertEquals(View.VISIBLE, history.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        search.findViewById(R.id.id_search_del).performClick();
        assertEquals(View.GONE, history.getVisibility());
        // 清空 deletes every KeyWordModel row as well as hiding the chips.
        assertEquals(0, DataSupport.findAll(KeyWordModel.class).size());
    }

    /** Paging: an offline load-more is asked again; load-more asks for the next page and appends; an empty later page keeps the rows; no match then shows the empty view alone. */
    @Test
    public void pagingAndNoResult() {
        open();
        type("游泳");
        assertTrue(runUntil(() -> rows() == 10));
        online(false);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        run(2200);
        // Offline, the search toast reads 无法连接网络. The 2200 ms waits let each load-more attempt
        // finish before its result is checked.
        assertEquals("无法连接网络", toast());
        online(true);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        run(2200);
        // Page 1 is asked for again after the failed attempt, so a failed load-more does not move
        // the page on. The empty page that follows keeps the ten rows.
        assertTrue(runUntil(() -> server.lastRequest("MGetEprsByKeywordPub").getIntValue("page") == 1));
        run(300);
        assertEquals(10, rows());
        assertEquals(View.GONE, search.findViewById(R.id.id_search_null).getVisibility());
        // A new keyword restarts at page 0 and shows the empty view with none of the earlier rows
        // left in the list.
        type("不存在的泳池");
        assertTrue(runUntil(() -> search.findViewById(R.id.id_search_null).getVisibility() == View.VISIBLE));
        assertEquals(0, server.lastRequest("MGetEprsByKeywordPub").getIntValue("page"));
        run(100);
        assertFalse(shows(list, "游泳"));
    }

    /** Rules: an empty keyword still searches but is not stored; offline and a failed call give their toasts. */
    @Test
    public void emptyKeywordOfflineAndFailure() {
        open();
        type("");
        assertTrue(runUntil(() -> server.lastRequest("MGetEprsByKeywordPub") != null));
        // An empty keyword is still sent as "", but no KeyWordModel row is stored for it.
        assertEquals("", server.lastRequest("MGetEprsByKeywordPub").getString("keyword"));
        assertEquals(0, DataSupport.findAll(KeyWordModel.class).size());

        online(false);
        type("东单");
        assertEquals("无法连接网络", toast());
        // Offline, the search only toasts, and no loading dialog is left open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        online(true);

        server.stop();
        type("地坛");
        // With the server stopped, the failure toast is the network_error string resource, read
        // through app.getString.
        assertTrue(runUntil(() -> app.getString(R.string.network_error).equals(toast())));
    }
}
