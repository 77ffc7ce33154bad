/*
 * Checks the goods search, lookup-by-id, share token and short link loaders against the StandIn
 * server. The load helper notes the recorder's size, starts one page, and waits for the broadcast
 * at that index. It then returns the loader's accumulated list for the same LoadParam, so repeated
 * calls show paging. The tests assert filtering, price ordering, paging to the bottom, and that
 * repeated token and short-link requests give the same answer.
 */
package com.lf.coupon.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.logic.goods.GoodsBean;
import com.lf.coupon.logic.goods.NewGoodsSortFenyeLoader;
import com.lf.coupon.logic.goods.SearchCouponByIdLoader;
import com.lf.coupon.logic.goods.share.TaoKouLingLoader;
import com.lf.testing.AppTest;
import com.lf.testing.StandIn;
import com.lf.tools.share.ShortUrlLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GoodsLoadersTest extends AppTest {
    /**
     * Returns everything loaded so far under param, not just the latest page; a failed broadcast
     * fails the test before get is read.
     */
    private ArrayList<GoodsBean> load(NewGoodsSortFenyeLoader loader, LoadParam param, List<Intent> got) {
        int before = got.size();
        loader.loadResource(param);
        assertTrue(StandIn.next(got, before).getBooleanExtra("baseloader_status", false));
        return loader.get(param);
    }

    @Test
    public void searchFiltersAndSorts() throws Exception {
        Application app = StandIn.start();
        NewGoodsSortFenyeLoader loader = NewGoodsSortFenyeLoader.getInstance(app);
        List<Intent> got = StandIn.record(app, loader.getAction());
        LoadParam param = new LoadParam();
        param.addParams("classify_id", "3");
        param.addParams("has_coupon", "true");
        param.addParams("start_price", "10");
        param.addParams("end_price", "200");
        param.addParams("sort", "price_asc");
        ArrayList<GoodsBean> list = load(loader, param, got);
        assertFalse(list.isEmpty());
        double last = 0;
        for (GoodsBean goods : list) {
            assertTrue(goods.getCut_money() > 0);
            assertTrue(goods.getCoupons_money() >= 10 && goods.getCoupons_money() <= 200);
            // last starts at 0, so the first good only needs a non-negative coupons_money and each
            // next one must not be lower, which checks price_asc.
            assertTrue(goods.getCoupons_money() >= last);
            // Without a from_where parameter, each good carries an empty string.
            assertEquals("", goods.getFrom_where());
            last = goods.getCoupons_money();
        }
        // For these filters, a single load is expected to reach the bottom.
        assertTrue(loader.isReachBottom(param));

        LoadParam word = new LoadParam();
        word.addParams("word", "耳机");
        for (GoodsBean goods : load(loader, word, got)) {
            assertTrue(goods.getGoods_name().contains("耳机"));
        }
    }

    @Test
    public void searchPagesToTheLastPage() throws Exception {
        Application app = StandIn.start();
        NewGoodsSortFenyeLoader loader = NewGoodsSortFenyeLoader.getInstance(app);
        List<Intent> got = StandIn.record(app, loader.getAction());
        LoadParam param = new LoadParam();
        param.addParams("from_where", "main");
        // Pages add 20 each: 20 goods after the first load and 40 after the second. The third load
        // adds between 1 and 19, and isReachBottom holds after it.
        assertEquals(20, load(loader, param, got).size());
        assertFalse(loader.isReachBottom(param));
        assertEquals(40, load(loader, param, got).size());
        int all = load(loader, param, got).size();
        assertTrue(all > 40 && all < 60);
        assertTrue(loader.isReachBottom(param));
        assertEquals("main", loader.get(param).get(0).getFrom_where());
        assertFalse(loader.get(param).get(0).getRec_requestid().isEmpty());
        loader.release(param);
    }

    @Test
    public void searchByIdFindsOrFails() throws Exception {
        Application app = StandIn.start();
        // This loader is constructed directly rather than taken from a singleton; addParam sets
        // the param that the next loadResource uses.
        SearchCouponByIdLoader loader = new SearchCouponByIdLoader(app);
        List<Intent> got = StandIn.record(app, loader.getAction());
        LoadParam param = new LoadParam();
        param.addParams("goods_id", "560000000005");
        param.addParams("from_where", "clipboard_search");
        loader.addParam(param);
        loader.loadResource();
        Intent found = StandIn.next(got, 0);
        assertTrue(found.getBooleanExtra("baseloader_status", false));
        assertEquals("560000000005", ((GoodsBean) loader.get()).getGoods_id());
        assertEquals("clipboard_search", ((GoodsBean) loader.get()).getFrom_where());

        LoadParam unknown = new LoadParam();
        unknown.addParams("goods_id", "42");
        loader.addParam(unknown);
        loader.loadResource();
        assertFalse(StandIn.next(got, 1).getBooleanExtra("baseloader_status", true));
        // After the failed lookup, get must return null, so the good found before is not left
        // behind.
        assertNull(loader.get());
    }

    @Test
    public void tokenAndShortLinkAreTheSameForTheSameGoodsOrLink() throws Exception {
        Application app = StandIn.start();
        TaoKouLingLoader tkl = TaoKouLingLoader.getInstance(app);
        List<Intent> got = StandIn.record(app, tkl.getAction());
        HashMap<String, String> params = new HashMap<>();
        params.put("goods_id", "560000000007");
        params.put("text", "name");
        tkl.loadWithParams(params);
        assertEquals("560000000007", StandIn.next(got, 0).getStringExtra("goods_id"));
        String first = tkl.getTKL();
        // The token must be eight letters or digits between two full-width yen signs.
        assertTrue(first.matches("￥[A-Za-z0-9]{8}￥"));
        tkl.loadWithParams(params);
        StandIn.next(got, 1);
        // A second request for the same goods id and text must return the very same token.
        assertEquals(first, tkl.getTKL());

        ShortUrlLoader shortUrl = ShortUrlLoader.getInstance(app);
        List<Intent> links = StandIn.record(app, shortUrl.getAction());
        String longUrl = "http://127.0.0.1:8090/share.html?goods_id=560000000007&user_id=";
        // The short link is read back by the long URL it was made for, and a second request for
        // that URL must give the same code.
        shortUrl.loadShortUrl(longUrl);
        StandIn.next(links, 0);
        String code = shortUrl.getShortUrl(longUrl);
        assertNotNull(code);
        assertTrue(code.startsWith("http://127.0.0.1:8090/s/"));
        shortUrl.loadShortUrl(longUrl);
        StandIn.next(links, 1);
        assertEquals(code, shortUrl.getShortUrl(longUrl));
    }
}
