/*
 * Turns server JSON strings into bean objects. Every public method goes through root, which throws
 * JSONException for null or non-object text. List methods read an array under a fixed or
 * caller-given key through array, so a missing key yields an empty list rather than an error.
 * Fields are read with opt methods, so a missing field becomes "" or the stated default, but an
 * array entry that is not an object throws. The mappers goods, merchant, information, classes and
 * order are shared by the list and detail methods.
 */
package com.renrorio.ynbh.utils;

import com.renrorio.ynbh.beans.Address;
import com.renrorio.ynbh.beans.AdvertisementBean;
import com.renrorio.ynbh.beans.City;
import com.renrorio.ynbh.beans.CityArea;
import com.renrorio.ynbh.beans.ClassBeans;
import com.renrorio.ynbh.beans.CollectListBean;
import com.renrorio.ynbh.beans.Comment;
import com.renrorio.ynbh.beans.GoodsListBean;
import com.renrorio.ynbh.beans.InformationBean;
import com.renrorio.ynbh.beans.LoginInfo;
import com.renrorio.ynbh.beans.MerchantListBean;
import com.renrorio.ynbh.beans.Order;
import com.renrorio.ynbh.beans.PlatformAdBean;
import com.renrorio.ynbh.beans.SearchList;
import com.renrorio.ynbh.beans.Version;
import com.renrorio.ynbh.constant.Constant;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析服务器返回的 JSON。列表为 {"接口名":[...]}，单个对象为 {"接口名":{...}}，
 * 操作结果为 {"result":"1"}。空的或格式错误的返回抛出 JSONException。
 */
public class Utils {

	/**
	 * Turns a null response into the same JSONException that callers already catch for malformed
	 * text.
	 */
	private static JSONObject root(String res) throws JSONException {
		if (res == null) {
			throw new JSONException("没有返回数据");
		}
		return new JSONObject(res);
	}

	/** key 下的数组，没有时为空数组 */
	private static JSONArray array(String res, String key) throws JSONException {
		// optJSONArray also gives null when the key holds a non-array, so that case becomes an
		// empty list too.
		JSONArray a = root(res).optJSONArray(key);
		return a == null ? new JSONArray() : a;
	}

	/** 分享内容，存入 Constant.SHOW_CONTENT */
	public static void analyShareContent(String res) throws JSONException {
		JSONObject o = root(res).optJSONObject("share");
		if (o != null) {
			// SHOW_CONTENT is changed only when a share object exists; a missing content field
			// stores "".
			Constant.SHOW_CONTENT = o.optString("content");
		}
	}

	private static GoodsListBean goods(JSONObject o) {
		GoodsListBean g = new GoodsListBean();
		g.setId(o.optString("id"));
		g.setName(o.optString("name"));
		g.setPrice(o.optString("price"));
		g.setOld_price(o.optString("old_price"));
		g.setDiscount(o.optString("discount"));
		g.setIntro(o.optString("intro"));
		g.setIcon(o.optString("icon"));
		g.setType(o.optString("type"));
		// Distance defaults to 0 when it is missing or not a number.
		g.setJuli(o.optDouble("juli", 0));
		g.setE_uid(o.optString("e_uid"));
		g.setCompany(o.optString("company"));
		return g;
	}

	/** 商品列表，key 为接口名（goods_list、goods_list_erji） */
	public static List<GoodsListBean> analyGoodsList(String res, String key) throws JSONException {
		JSONArray a = array(res, key);
		List<GoodsListBean> list = new ArrayList<GoodsListBean>();
		for (int i = 0; i < a.length(); i++) {
			list.add(goods(a.getJSONObject(i)));
		}
		return list;
	}

	/** 商品详情，没有该商品时为 null */
	public static GoodsListBean analyGoodsInfo(String res) throws JSONException {
		JSONObject o = root(res).optJSONObject("goods_info");
		// An empty {} is treated like a missing object, so callers need only test for null.
		return o == null || o.length() == 0 ? null : goods(o);
	}

	private static List<ClassBeans> classes(JSONArray a) throws JSONException {
		List<ClassBeans> list = new ArrayList<ClassBeans>();
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			ClassBeans c = new ClassBeans();
			c.setId(o.optString("id"));
			c.setName(o.optString("name"));
			// The class count defaults to "0", while the area count below defaults to "".
			c.setCount(o.optString("count", "0"));
			c.setIcon(o.optString("icon"));
			JSONArray sub = o.optJSONArray("subclass");
			// Subclasses are parsed by the same method recursively; an empty or missing subclass
			// array leaves subclass unset rather than empty.
			if (sub != null && sub.length() > 0) {
				c.setSubclass(classes(sub));
			}
			JSONArray areas = o.optJSONArray("citylist");
			// A present but empty citylist gives an empty list, while a missing one leaves
			// citylist unset.
			if (areas != null) {
				ArrayList<CityArea> citylist = new ArrayList<CityArea>();
				for (int j = 0; j < areas.length(); j++) {
					CityArea area = new CityArea();
					area.setCityid(areas.getJSONObject(j).optString("cityid"));
					area.setCount(areas.getJSONObject(j).optString("count"));
					citylist.add(area);
				}
				c.setCitylist(citylist);
			}
			list.add(c);
		}
		return list;
	}

	/** 分类、区域（一级、二级及各区域条数），key 为接口名 */
	public static List<ClassBeans> analygetInforClassList(String res, String key) throws JSONException {
		return classes(array(res, key));
	}

	/** 首页分类，与 analygetInforClassList 同一格式 */
	public static List<ClassBeans> analygetInforClassList_home(String res, String key) throws JSONException {
		// Delegates, so the home page parses exactly like analygetInforClassList.
		return analygetInforClassList(res, key);
	}

	/** 商家分类，与 analygetInforClassList 同一格式 */
	public static List<ClassBeans> analygetInforClassList1(String res, String key) throws JSONException {
		return analygetInforClassList(res, key);
	}

	private static MerchantListBean merchant(JSONObject o) {
		MerchantListBean m = new MerchantListBean();
		m.setId(o.optString("id"));
		m.setCompany(o.optString("company"));
		m.setIntro(o.optString("intro"));
		m.setIcon(o.optString("icon"));
		m.setAddress(o.optString("address"));
		m.setTel(o.optString("tel"));
		m.setJuli(o.optDouble("juli", 0));
		return m;
	}

	public static List<MerchantListBean> analyMerchantList(String res) throws JSONException {
		// Same shape as the other lists: a missing or non-array key gives an empty list.
		JSONArray a = array(res, "enterprise_subbranch_list");
		List<MerchantListBean> list = new ArrayList<MerchantListBean>();
		for (int i = 0; i < a.length(); i++) {
			list.add(merchant(a.getJSONObject(i)));
		}
		return list;
	}

	/** 商家详情，没有该商家时为 null */
	public static MerchantListBean analyMerchantInfo(String res) throws JSONException {
		JSONObject o = root(res).optJSONObject("subbranch_info");
		return o == null || o.length() == 0 ? null : merchant(o);
	}

	private static InformationBean information(JSONObject o) {
		InformationBean b = new InformationBean();
		b.setId(o.optString("id"));
		b.setTitle(o.optString("title"));
		b.setContent(o.optString("content"));
		b.setPath(o.optString("path"));
		b.setIsnew(o.optString("isnew"));
		b.setCreate_time(o.optString("create_time"));
		return b;
	}

	public static List<InformationBean> analyInformationList(String res) throws JSONException {
		JSONArray a = array(res, "dynamic_list");
		List<InformationBean> list = new ArrayList<InformationBean>();
		for (int i = 0; i < a.length(); i++) {
			list.add(information(a.getJSONObject(i)));
		}
		return list;
	}

	/** 资讯详情，没有该资讯时为 null */
	public static InformationBean analyInformationInfo(String res) throws JSONException {
		JSONObject o = root(res).optJSONObject("dynamic_info");
		return o == null || o.length() == 0 ? null : information(o);
	}

	public static List<AdvertisementBean> analyAdvertisement(String res) throws JSONException {
		JSONArray a = array(res, "advertisement");
		List<AdvertisementBean> list = new ArrayList<AdvertisementBean>();
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			AdvertisementBean ad = new AdvertisementBean();
			ad.setId(o.optString("id"));
			ad.setType(o.optString("type"));
			ad.setPath(o.optString("path"));
			list.add(ad);
		}
		return list;
	}

	public static ArrayList<PlatformAdBean> analyPlatformAdBeanList(String res) throws JSONException {
		JSONArray a = array(res, "getPlatformAd");
		ArrayList<PlatformAdBean> list = new ArrayList<PlatformAdBean>();
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			PlatformAdBean ad = new PlatformAdBean();
			ad.setId(o.optString("id"));
			ad.setPath(o.optString("path"));
			ad.setJumpurl(o.optString("jumpurl"));
			ad.setShowonce(o.optString("showonce"));
			ad.setHour(o.optString("hour"));
			list.add(ad);
		}
		return list;
	}

	/** 服务器上的版本，没有时为 null */
	public static Version analyversion(String res) throws JSONException {
		// Unlike the other detail methods, an empty {} still yields a Version with "" fields.
		JSONObject o = root(res).optJSONObject("get_version");
		if (o == null) {
			return null;
		}
		Version v = new Version();
		v.setVersion(o.optString("version"));
		v.setPath(o.optString("path"));
		v.setContent(o.optString("content"));
		return v;
	}

	public static List<SearchList> analySearchList(String res) throws JSONException {
		JSONArray a = array(res, "search");
		List<SearchList> list = new ArrayList<SearchList>();
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			SearchList s = new SearchList();
			s.setId(o.optString("id"));
			s.setName(o.optString("name"));
			s.setIcon(o.optString("icon"));
			s.setIntro(o.optString("intro"));
			s.setPrice(o.optString("price"));
			s.setType(o.optString("type"));
			list.add(s);
		}
		return list;
	}

	public static List<City> analygetCityList(String res) throws JSONException {
		JSONArray a = array(res, "getCityList");
		List<City> list = new ArrayList<City>();
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			City c = new City();
			c.setName(o.optString("name"));
			c.setLon(o.optString("lon"));
			c.setLat(o.optString("lat"));
			list.add(c);
		}
		return list;
	}

	public static List<Comment> analyCommentList(String res) throws JSONException {
		JSONArray a = array(res, "comment_list");
		List<Comment> list = new ArrayList<Comment>();
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Comment c = new Comment();
			c.setId(o.optString("id"));
			c.setMember_name(o.optString("member_name"));
			c.setIcon(o.optString("icon"));
			c.setContent(o.optString("content"));
			c.setCreate_time(o.optString("create_time"));
			list.add(c);
		}
		return list;
	}

	public static List<Address> analyAddress(String res) throws JSONException {
		JSONArray a = array(res, "getAddressList");
		List<Address> list = new ArrayList<Address>();
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Address address = new Address();
			address.setId(o.optString("id"));
			address.setContact(o.optString("contact"));
			address.setTel(o.optString("tel"));
			address.setArea(o.optString("area"));
			address.setAddress(o.optString("address"));
			address.setDef(o.optString("def"));
			list.add(address);
		}
		return list;
	}

	/** 操作结果：1 成功，2 失败，3 已存在 */
	public static String analyCheck(String res) throws JSONException {
		// getString throws JSONException when result is missing, unlike the opt reads elsewhere;
		// the code comes back as text, e.g. "1".
		return root(res).getString("result");
	}

	/** 登录，用户名或密码错误时为 null */
	public static LoginInfo analyLogin(String res) throws JSONException {
		JSONObject r = root(res);
		JSONObject o = r.optJSONObject("login");
		// Needs both result "1" and a login object; e.g. {"result":"2"} returns null.
		if (!"1".equals(r.optString("result")) || o == null) {
			return null;
		}
		LoginInfo info = new LoginInfo();
		info.setId(o.optString("id"));
		info.setName(o.optString("name"));
		info.setTel(o.optString("tel"));
		return info;
	}

	private static Order order(JSONObject o) throws JSONException {
		Order b = new Order();
		b.setId(o.optString("id"));
		b.setOrderId(o.optString("orderId"));
		b.setOrderNum(o.optString("orderNum"));
		b.setName(o.optString("name"));
		b.setE_uid(o.optString("e_uid"));
		b.setTotalPrice(o.optString("totalPrice"));
		b.setFreight(o.optString("freight"));
		b.setNature(o.optString("nature"));
		b.setPay(o.optString("pay"));
		b.setUsed(o.optString("used"));
		b.setState(o.optString("state"));
		b.setRemark(o.optString("remark"));
		b.setTel(o.optString("tel"));
		b.setCreate_time(o.optString("create_time"));
		b.setInfoId(o.optString("infoId"));
		b.setGid(o.optString("gid"));
		b.setGoodsName(o.optString("goodsName"));
		b.setPrice(o.optString("price"));
		b.setCount(o.optString("count"));
		b.setIcon(o.optString("icon"));
		b.setComment(o.optString("comment"));
		// Nested orderList entries go through the same mapper recursively, so a shop group holds
		// its orders; a missing orderList gives an empty list.
		b.setOrderList(orders(o.optJSONArray("orderList")));
		return b;
	}

	private static ArrayList<Order> orders(JSONArray a) throws JSONException {
		ArrayList<Order> list = new ArrayList<Order>();
		// The null test in the loop condition lets orders accept a missing array and return an
		// empty list.
		for (int i = 0; a != null && i < a.length(); i++) {
			list.add(order(a.getJSONObject(i)));
		}
		return list;
	}

	/** 订单列表或购物车（按商家分组），key 为接口名（getOrderList、getCartList） */
	public static ArrayList<Order> analygetOrderList(String res, String key) throws JSONException {
		return orders(array(res, key));
	}

	/** 订单详情，没有该订单时为 null */
	public static Order analyOrderInfo(String res) throws JSONException {
		JSONObject o = root(res).optJSONObject("getOrderInfo");
		// An empty {} counts as no order, as in the other detail methods.
		return o == null || o.length() == 0 ? null : order(o);
	}

	/** 提交订单的结果：state 1 成功（带订单号、总价、名称、运费），2 失败 */
	public static Order analySubmitOrder(String res) throws JSONException {
		// getJSONObject throws JSONException when submitOrder is missing, so this never returns
		// null.
		return order(root(res).getJSONObject("submitOrder"));
	}

	public static List<CollectListBean> analyCollectList(String res) throws JSONException {
		JSONArray a = array(res, "collect_list");
		List<CollectListBean> list = new ArrayList<CollectListBean>();
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			CollectListBean c = new CollectListBean();
			c.setId(o.optString("id"));
			c.setName(o.optString("name"));
			c.setPath(o.optString("path"));
			c.setTel_intro(o.optString("tel_intro"));
			c.setAddr_price(o.optString("addr_price"));
			list.add(c);
		}
		return list;
	}
}
