/*
 * Drives the coupon detail and recommendation loaders against the StandIn server and checks what
 * they broadcast and keep. Each test starts the app through StandIn.start and registers a recorder
 * for the loader's action before loading. It then waits on StandIn.next for the answering
 * broadcast. The detail loader is keyed by goods_id: a good answer is kept under that id as a bean
 * of four JSON parts, while a failure carries the server's message and keeps nothing. The
 * recommendation test keeps loading pages until the loader reports the bottom.
 */
package com.lf.coupon.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.testing.AppTest;
import com.lf.testing.StandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CouponDetailLoadersTest extends AppTest {
    @Test
    public void detailLoadsFourPartsAndBroadcastsGoodsId() throws Exception {
        Application app = StandIn.start();
        CouponDetailLoader loader = CouponDetailLoader.getInstance(app);
        // Recording starts before loadWithParams because a broadcast sent before the receiver
        // exists would never reach the list.
        List<Intent> got = StandIn.record(app, loader.getAction());
        HashMap<String, String> params = new HashMap<>();
        params.put("goods_id", "560000000003");
        loader.loadWithParams(params);

        Intent intent = StandIn.next(got, 0);
        assertTrue(intent.getBooleanExtra("baseloader_status", false));
        assertEquals("560000000003", intent.getStringExtra("goods_id"));
        CouponDetailBean bean = loader.getData("560000000003");
        assertNotNull(bean);
        // Each bean part is a JSON string, so parsing it here fails the test if the loader stored
        // text that is not a JSON object.
        assertTrue(new JSONObject(bean.getItemInfo()).getJSONArray("pics").length() > 0);
        assertNotNull(new JSONObject(bean.getSellerInfo()).getString("shopName"));
        assertEquals(1, new JSONObject(bean.getDeliveryInfo()).getJSONArray("carriageList").length());
        assertTrue(new JSONObject(bean.getMobileDescInfo()).getJSONArray("descList").length() > 0);
    }

    @Test
    public void unknownGoodsEndsWithTheServersMessage() throws Exception {
        Application app = StandIn.start();
        CouponDetailLoader loader = CouponDetailLoader.getInstance(app);
        List<Intent> got = StandIn.record(app, loader.getAction());
        HashMap<String, String> params = new HashMap<>();
        params.put("goods_id", "1");
        loader.loadWithParams(params);

        Intent intent = StandIn.next(got, 0);
        assertFalse(intent.getBooleanExtra("baseloader_status", true));
        assertEquals("没有找到该商品", intent.getStringExtra("message"));
    }

    @Test
    public void anAnswerWhoseDataIsNoDetailIsAFailureAndKeepsNothing() throws Exception {
        CouponDetailLoader loader = CouponDetailLoader.getInstance(StandIn.start());
        HashMap<String, String> params = new HashMap<>();
        params.put("goods_id", "560000000005");
        // parse is called directly, with no broadcast, on a body whose data holds only itemInfo
        // and lacks the other three parts. Any result but "OK" counts as failure, and the goods id
        // must then have no bean kept.
        assertFalse("OK".equals(loader.parse("{\"status\":\"ok\",\"data\":{\"itemInfo\":{}}}", params)));
        assertNull(loader.getData("560000000005"));
    }

    @Test
    public void recommendationsPageUntilTheBottom() throws Exception {
        Application app = StandIn.start();
        CouponRecommendlLoader loader = CouponRecommendlLoader.getInstance(app);
        LoadParam param = new LoadParam();
        param.addParams("goods_id", "560000000001");
        List<Intent> got = StandIn.record(app, loader.getAction());
        int pages = 0;
        // Each pass loads one page, and the n-th broadcast must carry page_index n as text, so the
        // first answer says "1", the second "2", and so on.
        while (!loader.isReachBottom(param)) {
            loader.loadResource(param);
            Intent intent = StandIn.next(got, pages++);
            assertTrue(intent.getBooleanExtra("baseloader_status", false));
            assertEquals("560000000001", intent.getStringExtra("goods_id"));
            assertEquals(String.valueOf(pages), intent.getStringExtra("page_index"));
        }
        assertTrue(pages >= 1);
        assertTrue(loader.get(param).size() > 0);
        loader.release();
    }
}
