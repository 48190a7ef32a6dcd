/*
 * Writes beans into the SQLite cache helpers and reads them back through the same helper. The home
 * cache keeps goods order and fields, including the double distance, and a second goods write
 * replaces the first while the ads stay. The goods cache keeps nested subclasses and area counts,
 * and a class without subclasses reads back as null. The information and merchant helpers return
 * what was written. Checks on Constant's lock flags show that each write and read released them.
 */
package com.renrorio.ynbh.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.renrorio.ynbh.beans.AdvertisementBean;
import com.renrorio.ynbh.beans.CityArea;
import com.renrorio.ynbh.beans.ClassBeans;
import com.renrorio.ynbh.beans.GoodsListBean;
import com.renrorio.ynbh.beans.InformationBean;
import com.renrorio.ynbh.beans.MerchantListBean;
import com.renrorio.ynbh.constant.Constant;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The offline caches: what a screen writes comes back in order, and a write replaces the last copy. */
@RunWith(RobolectricTestRunner.class)
public class SqliteCacheTest {

	/**
	 * Price and discount are the same for every bean; only id, name and distance vary.
	 */
	private static GoodsListBean goods(String id, String name, double juli) {
		GoodsListBean g = new GoodsListBean();
		g.setId(id);
		g.setName(name);
		g.setPrice("9.90");
		g.setDiscount("8.5");
		g.setJuli(juli);
		return g;
	}

	private static ClassBeans cls(String id, String name) {
		ClassBeans c = new ClassBeans();
		c.setId(id);
		c.setName(name);
		return c;
	}

	@Test
	public void homeCacheReadsBackAndIsReplacedByTheNextWrite() {
		HomeSqliteHelper helper = new HomeSqliteHelper(RuntimeEnvironment.getApplication());
		helper.addGoods(Arrays.asList(goods("1", "苹果", 1234.5), goods("2", "香蕉", 0)));
		AdvertisementBean ad = new AdvertisementBean();
		ad.setId("7");
		ad.setType("2");
		ad.setPath("http://x/a.png");
		helper.addAd(Arrays.asList(ad));

		List<GoodsListBean> goods = helper.getGoods();
		assertEquals(2, goods.size());
		assertEquals("苹果", goods.get(0).getName());
		assertEquals("8.5", goods.get(0).getDiscount());
		// A delta of 0 requires the double 1234.5 to come back exactly.
		assertEquals(1234.5, goods.get(0).getJuli(), 0);
		assertEquals("2", goods.get(1).getId());
		assertEquals("http://x/a.png", helper.getAd().get(0).getPath());
		// Both lock flags are false again after the writes and reads.
		assertFalse(Constant.dbinfolocked || Constant.dbadlocked);

		helper.addGoods(Arrays.asList(goods("3", "梨", 5)));
		// The second write left one goods, so it replaced the two earlier ones instead of adding
		// to them.
		assertEquals(1, helper.getGoods().size());
		assertEquals("梨", helper.getGoods().get(0).getName());
		// Replacing the goods left the single ad in place.
		assertEquals(1, helper.getAd().size());
		helper.close();
	}

	@Test
	public void goodsClassesKeepTheirSubclassesAndAreaCounts() {
		ClassBeans food = cls("10", "美食");
		// The first subclass shares its parent's id; both subclasses must come back in order.
		food.setSubclass(Arrays.asList(cls("10", "全部"), cls("11", "火锅")));
		CityArea area = new CityArea();
		area.setCityid("5");
		area.setCount("3");
		food.setCitylist(new ArrayList<CityArea>(Arrays.asList(area)));
		GoodsSqliteHelper helper = new GoodsSqliteHelper(RuntimeEnvironment.getApplication());
		helper.addGoodsClass(Arrays.asList(food, cls("20", "服装")));
		helper.addArea(Arrays.asList(cls("5", "五华区")));
		helper.addGoodsList(Arrays.asList(goods("1", "苹果", 0)));

		List<ClassBeans> read = helper.getGoodsClass();
		assertEquals(2, read.size());
		assertEquals("火锅", read.get(0).getSubclass().get(1).getName());
		assertEquals("3", read.get(0).getCitylist().get(0).getCount());
		// A class written without subclasses reads back null, not an empty list.
		assertNull(read.get(1).getSubclass());
		assertEquals("五华区", helper.getArea().get(0).getName());
		assertEquals("苹果", helper.getGoodsList().get(0).getName());
		assertFalse(Constant.dbgoodslocked);
		helper.close();
	}

	@Test
	public void informationAndMerchantListsReadBack() {
		InformationBean info = new InformationBean();
		info.setId("4");
		info.setTitle("开业");
		// The creation time is stored and returned as the same string.
		info.setCreate_time("1714550400");
		InformationSqliteHelper infoHelper = new InformationSqliteHelper(RuntimeEnvironment.getApplication());
		infoHelper.addInformationList(Arrays.asList(info));
		infoHelper.addInformationClass(Arrays.asList(cls("1", "新闻")));
		assertEquals("开业", infoHelper.getInformationList().get(0).getTitle());
		assertEquals("1714550400", infoHelper.getInformationList().get(0).getCreate_time());
		assertEquals("新闻", infoHelper.getInformationClass().get(0).getName());

		MerchantListBean m = new MerchantListBean();
		m.setId("8");
		m.setCompany("小店");
		m.setTel("0871-1");
		MerchantSqliteHelper merchantHelper = new MerchantSqliteHelper(RuntimeEnvironment.getApplication());
		merchantHelper.addMerchantList(Arrays.asList(m));
		assertEquals("小店", merchantHelper.getMerchantList().get(0).getCompany());
		assertEquals("0871-1", merchantHelper.getMerchantList().get(0).getTel());
		infoHelper.close();
		merchantHelper.close();
	}
}
