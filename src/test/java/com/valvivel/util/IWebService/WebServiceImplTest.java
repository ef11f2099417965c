package com.valvivel.util.IWebService;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valvivel.AppTestBase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class WebServiceImplTest extends AppTestBase {

    /** A public call carries its arguments in para (an order option of -1 left out) and the user in the header. */
    @Test
    public void callCarriesParaAndHeader() {
        IWebService service = ServiceMgr.getService();
        service.setUsername("guest");
        assertEquals("0", JSON.parseObject(service.MGetEprListPubEx(116.404, 39.915, 2, -1, 1, 10, "0")).getString("code"));
        JSONObject request = server.lastRequest("MGetEprListPubEx");
        assertEquals("guest", request.getString("Username"));
        assertEquals(116.404, request.getDoubleValue("lon"), 1e-9);
        assertEquals(39.915, request.getDoubleValue("lat"), 1e-9);
        assertEquals(2, request.getIntValue("orderflag"));
        assertEquals(1, request.getIntValue("page"));
        assertFalse(request.containsKey("orderoption"));
    }

    /** A refused call answers with the server's code and message. */
    @Test
    public void errorReplies() {
        IWebService service = ServiceMgr.getService();
        service.setUsername("guest");
        JSONObject refused = JSON.parseObject(service.MChangeNamePub("张三"));
        assertEquals("-2", refused.getString("code"));
        assertEquals("请先登录", refused.getString("msg"));
    }
}
