package com.valvivel.view.Mine;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.valvivel.AppTestBase;
import com.valvivel.R;
import com.valvivel.model.ScanHisModel;
import com.valvivel.view.EprDetailActivity;

import org.junit.Test;
import org.litepal.crud.DataSupport;

import java.util.List;

import static org.junit.Assert.*;

public class RecordsActivityTest extends AppTestBase {

    private static void visit(long eprid, String name) {
        ScanHisModel m = new ScanHisModel();
        m.setEprid(eprid);
        m.setName(name);
        m.save();
    }

    /** J54: visited pools list newest first from the server; a tap opens the pool, a swipe item deletes the entry. */
    @Test
    public void browsingHistory() {
        visit(11010101, "东单游泳馆");
        visit(11010102, "地坛游泳馆");
        RecordsActivity a = start(RecordsActivity.class, null);
        ListView list = a.findViewById(R.id.id_records_list);
        assertTrue(runUntil(() -> list.getChildCount() == 4));
        assertEquals(JSONArray.parseArray("[11010102,11010101]"), server.lastRequest("MGetEprListByIdList").getJSONArray("idlist"));
        assertTrue(shows(list.getChildAt(1), "地坛游泳馆"));
        assertTrue(shows(list.getChildAt(2), "东单游泳馆"));
        list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
        Intent detail = nextStarted(a);
        assertEquals(EprDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(11010101L, detail.getLongExtra("eprid", 0));
        ((ViewGroup) ((ViewGroup) list.getChildAt(1)).getChildAt(1)).getChildAt(0).performClick();
        run(400);
        List<ScanHisModel> left = DataSupport.findAll(ScanHisModel.class);
        assertEquals(1, left.size());
        assertEquals(11010101L, left.get(0).getEprid());
        assertTrue(shows(list.getChildAt(1), "东单游泳馆"));
        assertFalse(shows(list, "地坛游泳馆"));
    }

    /** J54: with no history the empty note shows instead of the list. */
    @Test
    public void emptyHistory() {
        RecordsActivity a = start(RecordsActivity.class, null);
        assertTrue(runUntil(() -> a.findViewById(R.id.id_records_null).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, a.findViewById(R.id.id_records_list).getVisibility());
    }
}
