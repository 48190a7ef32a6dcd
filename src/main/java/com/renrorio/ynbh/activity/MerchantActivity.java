/*
 * Shows a paged list of merchants fetched from a server, with filters for category, area and
 * ordering, and falls back to a locally cached list when there is no network. Requests run as
 * tasks on a shared thread pool. Each finished list request posts message 100 to the handler,
 * whose arg1 tag picks the outcome: 1 replaces the list after a full reload, 2 replaces it after a
 * pull refresh, 3 appends a further page. Filter popups report choices back through broadcasts.
 * The receivers store the choice and call getData, which rebuilds currentMap from the stored
 * filters and reloads from the first page. The area and category lists are loaded in the
 * background into areaClass and merchantsClass, which the filter header clicks read.
 */
package com.renrorio.ynbh.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.renrorio.ynbh.R;
import com.renrorio.ynbh.adapter.MerchantListAdapter;
import com.renrorio.ynbh.beans.CityArea;
import com.renrorio.ynbh.beans.ClassBeans;
import com.renrorio.ynbh.beans.MerchantListBean;
import com.renrorio.ynbh.db.MerchantSqliteHelper;
import com.renrorio.ynbh.utils.HttpUtil;
import com.renrorio.ynbh.utils.SharePerfenceUtil;
import com.renrorio.ynbh.utils.StringUtil;
import com.renrorio.ynbh.utils.ThreadPoolManager;
import com.renrorio.ynbh.utils.Utils;
import com.renrorio.ynbh.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * 商家
 */
@SuppressLint("HandlerLeak")
public class MerchantActivity extends StsActivity implements XListView.IXListViewListener,
        View.OnClickListener
{
    // 商家列表适配器
    static MerchantListAdapter adapter;
    // 增加线程池
    ThreadPoolManager manager;
    /**
     * Shown in place of the list when there is no network and nothing is cached. The retry control
     * inside it, update_data, is wired to updateClickListener.
     */
    RelativeLayout show_noNetwork;
    /**
     * Shown when a full reload (tag 1) returns no merchants; the list adapter is cleared at the
     * same time.
     */
    RelativeLayout show_noData;
    TextView update_data;
    XListView listView;
    // 返回按钮
    ImageView back_img_id;
    // 标题
    TextView page_title;
    // 缓存技术
    MerchantSqliteHelper sqliteHelper;
    /**
     * Made visible together with a non-empty result and hidden when a full reload comes back
     * empty.
     */
    LinearLayout llay_version_id;
    // 所在区域布局
    private LinearLayout layout_area;
    // 推荐布局
    private LinearLayout layout_other;
    /**
     * Request parameters for the merchant list endpoint, shared by onCreate, the retry listener,
     * onRefresh, onLoadMore and getData. The first four overwrite only the paging and id keys, so
     * filter keys set earlier stay in the map. getData replaces the whole map. fullDate copies it
     * before use, so changing it later does not alter a request already queued.
     */
    Map<String, String> currentMap = new HashMap<String, String>();
    // 标题栏
    RelativeLayout title_btn;
    // 搜索栏
    RelativeLayout layout_search;
    // 搜索简略图
    ImageView search_img_id;
    // 搜索按钮
    TextView s_button_id;
    // 搜索框
    EditText search_edt;
    /**
     * Header that opens the category popup; onClick shows that popup only after merchantsClass has
     * data.
     */
    private LinearLayout layout_class;
    TextView text_class;
    // 区域数据
    List<ClassBeans> areaClass = new ArrayList<ClassBeans>();
    // 商家分类数据
    List<ClassBeans> merchantsClass = new ArrayList<ClassBeans>();
    TextView text_area;
    // 推荐数据集合
    List<ClassBeans> other;
    TextView text_other;
    /**
     * Zero-based page index sent as now_page. onLoadMore raises it before each request, and the
     * handler lowers it again when that page comes back empty. onRefresh and getData reset it to
     * 0.
     */
    private int offset = 0;
    /**
     * Page size sent as page_num with every list request.
     */
    private int count = 10;
    /**
     * Category id from the category popup broadcast; getData sends it as cid when non-empty.
     */
    String classType;
    /**
     * Ordering choice from the choice popup, stored as the decimal id. getData sends "0" as
     * coordinates and any other value as order.
     */
    String otherType;
    /**
     * Area id from the area popup broadcast, or the chosen target city set in onResume; getData
     * sends it as city.
     */
    String areaType;
    /**
     * Longitude and latitude joined as "lon,lat"; it is set in setEvent and rebuilt in getData for
     * the "0" choice.
     */
    String coordinates;
    /** id */
    int choice2index = 0;
    /**
     * Position of the selected area passed to showClassPop; -1 until an area broadcast supplies an
     * index.
     */
    int areaindex = -1;
    /**
     * Index into merchantsClass of the selected category. The category broadcast sets it, and it
     * is used both to open the popup and to copy per-area counts.
     */
    int classindex = 0;
    /**
     * True while the search bar is showing instead of the title; each title_btn click flips it.
     */
    boolean isSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant);
        // 获得线程池实例
        manager = ThreadPoolManager.getInstance();
        // Both receivers are registered before the views exist. They only touch views when a
        // broadcast arrives, which follows the popups that need this screen.
        registerBoradcastReceiver();
        // init binds every view and creates sqliteHelper, so it has to run before any of the code
        // below reads them.
        init();
        // search_edt is bound in init, so attaching the key listener has to come after it.
        revampSoftKeyboardButton();
        // 初始化界面内容
        if (isNetworkConnected(getApplicationContext()))
        {
            startProgressDialog();
            show_noNetwork.setVisibility(View.GONE);
            // First page of the unfiltered list: page 0 with count entries, plus coordinates when
            // available.
            currentMap.put("platform_id", getString(R.string.platform_id));
            currentMap.put("business_id", getString(R.string.business_id));
            currentMap.put("now_page", String.valueOf(0));
            currentMap.put("page_num", String.valueOf(count));
            if (coordinates != null && !"".equals(coordinates))
            {
                currentMap.put("coordinates", coordinates);
            }
            // Area and category lists load in their own pool tasks alongside the list request, so
            // they may arrive in any order and after the list is shown.
            getCityAreaList();
            getMerchantsClassList();
            // Tag 1 marks a full reload; the handler stops the progress dialog on this path.
            fullDate(1, currentMap);
        }
        else
        {
            // Offline start: shows whatever merchant list was cached by earlier successful
            // requests, without paging or filters.
            if (sqliteHelper.getMerchantList().size() > 0)
            {
                show_noNetwork.setVisibility(View.GONE);
                MerchantActivity.adapter = new MerchantListAdapter(getApplicationContext(),
                        sqliteHelper.getMerchantList());
                listView.setAdapter(MerchantActivity.adapter);
            }
            else
            {
                show_noNetwork.setVisibility(View.VISIBLE);
            }
            // The dialog is started only on the connected path, so this call just makes sure none
            // is left open.
            stopProgressDialog();
        }
    }

    @Override
    protected void onPause()
    {
        // Paired with JPushInterface.onResume in onResume so the push library sees this screen's
        // lifecycle.
        JPushInterface.onPause(this);
        super.onPause();
    }

    private void init()
    {
        // 返回按钮
        back_img_id = (ImageView) this.findViewById(R.id.back_img_id);
        // 标题
        page_title = (TextView) this.findViewById(R.id.page_title);
        // 下拉列表
        listView = (XListView) this.findViewById(R.id.merchant_listView);
        // Cache holding the last fetched merchant pages and categories, read when the device is
        // offline.
        sqliteHelper = new MerchantSqliteHelper(getApplicationContext());
        show_noData = (RelativeLayout) this.findViewById(R.id.show_noData);
        show_noNetwork = (RelativeLayout) this.findViewById(R.id.show_noNetwork);
        update_data = (TextView) this.findViewById(R.id.update_data);
        llay_version_id = (LinearLayout) this.findViewById(R.id.llay_version_id);
        // 所在区域
        layout_area = (LinearLayout) this.findViewById(R.id.layout_area);
        // 推荐布局
        layout_other = (LinearLayout) this.findViewById(R.id.layout_other);
        // 所在区域
        text_area = (TextView) this.findViewById(R.id.text_area);
        // 选择2
        text_other = (TextView) this.findViewById(R.id.text_other);
        // 商家分类布局
        layout_class = (LinearLayout) this.findViewById(R.id.layout_class);
        // 标题栏
        title_btn = (RelativeLayout) this.findViewById(R.id.title_btn);
        // 搜素布局
        layout_search = (RelativeLayout) this.findViewById(R.id.layout_search);
        // 搜索简略图
        search_img_id = (ImageView) this.findViewById(R.id.search_img_id);
        // 搜索按钮
        s_button_id = (TextView) this.findViewById(R.id.s_button_id);
        // 搜索框
        search_edt = (EditText) this.findViewById(R.id.search_edt);
        // 商家分类
        text_class = (TextView) this.findViewById(R.id.text_class);
        setEvent();
    }

    /**
     * Wires listeners and builds the fixed entries of the choice popup; called once from init
     * after all views are bound.
     */
    private void setEvent()
    {
        // Back is not shown on this screen; the Back key is handled by onKeyDown instead.
        back_img_id.setVisibility(View.GONE);
        // 设置XListView可以上拉加载更多
        listView.setPullLoadEnable(true);
        // Routes pull-to-refresh and pull-up to onRefresh and onLoadMore.
        listView.setXListViewListener(this);
        layout_area.setOnClickListener(this);
        layout_class.setOnClickListener(this);
        layout_other.setOnClickListener(this);
        listView.setOnItemClickListener(listOnItemClickListener);
        update_data.setOnClickListener(updateClickListener);
        title_btn.setOnClickListener(this);
        layout_search.setOnClickListener(this);
        s_button_id.setOnClickListener(this);
        page_title.setText(getString(R.string.merchant_title));
        // Built from the stored location, longitude first.
        coordinates = SharePerfenceUtil.getLocationInfo(getApplicationContext()).getLon() + ","
                + SharePerfenceUtil.getLocationInfo(getApplicationContext()).getLat();
        // Choice popup entries come from a string array resource and carry only a name. The
        // popup's reply is handled by mBroadcastReceiver, and getData treats id "0" as the nearby
        // option.
        other = new ArrayList<ClassBeans>();
        String[] otherNames = getResources().getStringArray(R.array.merchantother);
        int length = otherNames.length;
        for (int i = 0; i < length; i++)
        {
            ClassBeans temp = new ClassBeans();
            temp.setName(otherNames[i]);
            other.add(temp);
        }
    }

    /**
     * Queues a background request for the area list and replaces areaClass with the parsed result.
     * On an empty reply or a JSON error the previous list stays. onResume empties areaClass before
     * calling this, so in that case a failure leaves it empty and the area header only shows a
     * toast.
     */
    private void getCityAreaList()
    {
        if (manager != null)
        {
            manager.addTask(new Runnable()
            {
                @Override
                public void run()
                {
                    HttpUtil httpUtil = new HttpUtil();
                    Map<String, String> pram = new HashMap<String, String>();
                    pram.put("business_id", getString(R.string.business_id));
                    pram.put("platform_id", getString(R.string.platform_id));
                    pram.put("type", "2");
                    // A target city the user chose takes precedence over the name of the located
                    // city as the area request's id.
                    if (SharePerfenceUtil.getChooseTargetCity(getApplicationContext()) != null)
                    {
                        pram.put("id",
                                SharePerfenceUtil.getChooseTargetCity(getApplicationContext()));
                    }
                    else
                    {
                        pram.put(
                                "id",
                                SharePerfenceUtil.getLocationInfo(getApplicationContext())
                                        .getName());
                    }
                    try
                    {
                        // This clears the merchant-data update flag before the area request is sent,
                        // whether or not the request succeeds.
                        SharePerfenceUtil.clearUpdateMerchantData(getApplicationContext());
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    // Blocking call on the pool thread; the URL is the server address string
                    // joined with the endpoint path.
                    String res = httpUtil.doPost(getString(R.string.ip).concat(
                            getString(R.string.getCityAreaList_url)), pram);
                    if (res != null && !"".equals(res))
                    {
                        try
                        {
                            // The field is replaced from the worker thread and later read on the
                            // UI thread by onClick and the category receiver.
                            areaClass = Utils.analygetInforClassList(res, "getCityAreaList");
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Queues a background request for merchant categories for the chosen or located city. It
     * stores the parsed list in merchantsClass and also writes it to the cache when parsing
     * returned a list.
     */
    private void getMerchantsClassList()
    {
        if (manager != null)
        {
            manager.addTask(new Runnable()
            {
                @Override
                public void run()
                {
                    HttpUtil httpUtil = new HttpUtil();
                    Map<String, String> pram = new HashMap<String, String>();
                    pram.put("business_id", getString(R.string.business_id));
                    pram.put("platform_id", getString(R.string.platform_id));
                    if (SharePerfenceUtil.getChooseTargetCity(getApplicationContext()) != null)
                    {
                        pram.put("city",
                                SharePerfenceUtil.getChooseTargetCity(getApplicationContext()));
                    }
                    else
                    {
                        pram.put(
                                "city",
                                SharePerfenceUtil.getLocationInfo(getApplicationContext())
                                        .getName());
                    }
                    String res = httpUtil.doPost(getString(R.string.ip).concat(
                            getString(R.string.merchants_classification_url)), pram);
                    Log.d("msg", "class====>>>" + res);
                    if (res != null && !"".equals(res))
                    {
                        try
                        {
                            // The parser's result is assigned as is. onClick checks for null as
                            // well as empty before opening the category popup.
                            merchantsClass = Utils.analygetInforClassList1(res,
                                    "merchants_classification");
                            if (merchantsClass != null)
                            {
                                Log.d("msg", "merhants===>>>" + merchantsClass.size());
                                sqliteHelper.addMerchantsClass(merchantsClass);
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    // 填充界面内容
    private void fullDate(final int tag, final Map<String, String> map)
    {
        // Snapshot of the parameters taken on the calling thread, so the task is unaffected by
        // later changes to currentMap.
        final Map<String, String> pram = new HashMap<String, String>(map);
        manager.addTask(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    HttpUtil httpUtil = new HttpUtil();
                    String res = httpUtil.doPost(getString(R.string.ip).concat(
                            getString(R.string.enterprise_subbranch_list_url)), pram);
                    // Stays null when the reply is empty or cannot be parsed, and the handler
                    // treats null the same as an empty page.
                    List<MerchantListBean> merchantListBeans = null;
                    if (res != null && !"".equals(res))
                    {
                        try
                        {
                            merchantListBeans = Utils.analyMerchantList(res);
                            // Each parsed page is written to the cache that the offline paths
                            // read.
                            sqliteHelper.addMerchantList(merchantListBeans);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    // The result reaches the UI thread only through this message. If the request
                    // code throws before this point, the outer catch logs it and no message is
                    // sent for that request.
                    Message message = handler.obtainMessage();
                    message.what = 100;
                    message.arg1 = tag;
                    message.obj = merchantListBeans;
                    // 填充页面内容
                    handler.sendMessage(message);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Created with no Looper in a field initializer, so it is tied to the thread that builds the
     * activity, the main thread. That makes it the place where list results touch views.
     */
    private Handler handler = new Handler()
    {
        public void handleMessage(android.os.Message msg)
        {
            switch (msg.what)
            {
                // Result of fullDate: arg1 is the tag given to fullDate and obj is the parsed page
                // or null.
                case 100:
                    List<MerchantListBean> result = (List<MerchantListBean>) msg.obj;
                    int tag = msg.arg1;
                    if (result != null && result.size() != 0)
                    {
                        show_noData.setVisibility(View.GONE);
                        llay_version_id.setVisibility(View.VISIBLE);
                        // Pull refresh replaces the whole list with page 0.
                        if (tag == 2)
                        {
                            adapter = new MerchantListAdapter(getApplicationContext(), result);
                            listView.setAdapter(adapter);
                            onLoad();
                        }
                        else if (tag == 1)
                        {
                            if (result.size() != 0 && result != null)
                            {
                                // A new adapter replaces the old one, dropping any pages that were
                                // appended before.
                                adapter = new MerchantListAdapter(getApplicationContext(), result);
                                listView.setAdapter(adapter);
                                stopProgressDialog();
                                onLoad();
                            }
                            else
                            {
                                adapter = new MerchantListAdapter(getApplicationContext(), null);
                                listView.setAdapter(adapter);
                            }
                        }
                        else if (tag == 3)
                        {
                            // Appends the page to the adapter already showing; setMoreMerchantInfo
                            // adds the rows and notifyDataSetChanged redraws them.
                            if (adapter != null)
                            {
                                adapter.setMoreMerchantInfo(result);
                                adapter.notifyDataSetChanged();
                                onLoad();
                            }
                        }
                    }
                    else
                    {
                        // An empty result is handled per tag. Refresh keeps the current rows and
                        // shows a toast, load-more rolls the page back, and a full reload shows
                        // the no-data view.
                        if (tag == 2)
                        {
                            showToast(getString(R.string.goods_not_data));
                            onLoad();
                        }
                        else if (tag == 3)
                        {
                            // Undoes the increment from onLoadMore so the next pull asks for the
                            // same page again. For example, offset 2 becomes 3 for the request, an
                            // empty reply returns it to 2, and the next pull requests page 3
                            // again.
                            offset -= 1;
                            showToast(getString(R.string.goods_not_more_data));
                            onLoad();
                        }
                        else
                        {
                            // Reached for tag 1, or any other tag, with no rows; the list is
                            // emptied and the no-data view shown.
                            show_noData.setVisibility(View.VISIBLE);
                            llay_version_id.setVisibility(View.GONE);
                            stopProgressDialog();
                            listView.setAdapter(null);
                        }
                    }
                    break;
                // Sent by the retry listener when it is offline with nothing cached; the dialog it
                // opened is dismissed 500 ms later.
                case 0:
                    // The TimerTask runs on a timer thread rather than the UI thread. A new Timer
                    // is created on each message and cancelled once its task has run.
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask()
                    {
                        public void run()
                        {
                            stopProgressDialog();
                            timer.cancel();
                        }
                    }, 500);
                    break;
            }
        };
    };
    // 点击事件
    private View.OnClickListener updateClickListener = new View.OnClickListener()
    {
        // Retry action from the no-network view. With a network it reloads the first page using
        // the current filters. Without one it shows the cache or keeps the no-network view. It
        // does not reload the area and category lists.
        @Override
        public void onClick(View arg0)
        {
            MerchantActivity.this.startProgressDialog();
            if (isNetworkConnected(getApplicationContext()))
            {
                show_noNetwork.setVisibility(View.GONE);
                currentMap.put("platform_id", getString(R.string.platform_id));
                currentMap.put("business_id", getString(R.string.business_id));
                // Only now_page is reset here, not offset, so a later pull-up continues from the
                // offset held before the retry.
                currentMap.put("now_page", String.valueOf(0));
                currentMap.put("page_num", String.valueOf(count));
                fullDate(1, currentMap);
            }
            else
            {
                if (sqliteHelper.getMerchantList().size() > 0)
                {
                    show_noNetwork.setVisibility(View.GONE);
                    MerchantActivity.adapter = new MerchantListAdapter(getApplicationContext(),
                            sqliteHelper.getMerchantList());
                    listView.setAdapter(MerchantActivity.adapter);
                    stopProgressDialog();
                }
                else
                {
                    show_noNetwork.setVisibility(View.VISIBLE);
                    // The dialog opened at the top of this method is closed through the delayed
                    // message rather than at once.
                    handler.sendEmptyMessage(0);
                }
            }
        }
    };

    // 适配器点击事件
    private AdapterView.OnItemClickListener listOnItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // The list's first position is not a merchant row. Positions are shifted down by one
            // before indexing the adapter, so position 1 opens item 0 and position 0 does nothing.
            if ((position - 1) > -1)
            {
                MerchantListBean merchantListBean = (MerchantListBean) adapter
                        .getItem(position - 1);
                Intent in = new Intent(getApplicationContext(), MerchantInfoActivity.class);
                // The merchant id is the only extra MerchantInfoActivity receives.
                in.putExtra("merchant_id", merchantListBean.getId());
                startActivity(in);
            }
        }
    };

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh()
    {
        if (isNetworkConnected(getApplicationContext()))
        {
            // Starts paging over; the filter keys already in currentMap are kept, so the refresh
            // uses the current filters.
            offset = 0;
            currentMap.put("platform_id", getString(R.string.platform_id));
            currentMap.put("business_id", getString(R.string.business_id));
            currentMap.put("now_page", String.valueOf(0));
            currentMap.put("page_num", String.valueOf(count));
            fullDate(2, currentMap);
        }
        else
        {
            // Without a network the header spinner is stopped here, because no handler message
            // will come to stop it.
            listView.stopRefresh();
            showToast(getString(R.string.net_work_not_use));
        }
    }

    /**
     * 上拉加载更多
     */
    @Override
    public void onLoadMore()
    {
        if (isNetworkConnected(getApplicationContext()))
        {
            // Moves to the next page before the request. For example, after the first page (offset
            // 0) the request carries now_page 1 and page_num 10.
            offset += 1;
            currentMap.put("platform_id", getString(R.string.platform_id));
            currentMap.put("business_id", getString(R.string.business_id));
            currentMap.put("now_page", "" + offset);
            currentMap.put("page_num", "" + count);
            fullDate(3, currentMap);
        }
        else
        {
            // Stops the footer spinner, since no request is queued to end it.
            listView.stopLoadMore();
            showToast(getString(R.string.net_work_not_use));
        }
    }

    /**
     * 停止刷新和加载，更新刷新时间
     */
    private void onLoad()
    {
        // Both indicators are stopped because this is shared by the refresh, load-more and
        // full-reload paths.
        listView.stopRefresh();
        listView.stopLoadMore();
        // 获得最后更新时间
        long time = SharePerfenceUtil.getUpdateTime(getApplicationContext(), "1");
        // 获得当前时间
        long nowTime = System.currentTimeMillis();
        // 判断是否超过三分钟
        if ((nowTime - time) > 3 * 60 * 1000)
        {
            // More than three minutes (180000 ms) since the stored time, for example 300000 ms:
            // the label shows that earlier time formatted. Otherwise it shows the "just now" text.
            listView.setRefreshTime(StringUtil.pareHMSData(time));
        }
        else
        {
            listView.setRefreshTime("刚刚");
        }
        // Stores the current time under key "1" after the label is set, so the label always
        // reflects the update before this one.
        SharePerfenceUtil.setUpdateTime(getApplicationContext(), System.currentTimeMillis(), "1");
    }

    // 按当前筛选条件重新加载数据
    public void getData()
    {
        // Builds a new parameter map, so a filter that is null or empty is left out, and
        // coordinates are dropped unless "0" is the choice. For example, classType set and
        // otherType "2" give cid and order=2 with no city or coordinates.
        offset = 0;
        currentMap = new HashMap<String, String>();
        currentMap.put("platform_id", getString(R.string.platform_id));
        currentMap.put("business_id", getString(R.string.business_id));
        currentMap.put("now_page", "0");
        if (areaType != null && !"".equals(areaType))
        {
            currentMap.put("city", areaType);
        }
        if (classType != null && !"".equals(classType))
        {
            currentMap.put("cid", classType);
        }
        if (otherType != null && !"".equals(otherType))
        {
            // 附近
            if ("0".equals(otherType))
            {
                // Rebuilt from the latest stored location rather than the value read in setEvent.
                coordinates = SharePerfenceUtil.getLocationInfo(getApplicationContext()).getLon()
                        + "," + SharePerfenceUtil.getLocationInfo(getApplicationContext()).getLat();
                if (coordinates != null && !"".equals(coordinates))
                {
                    currentMap.put("coordinates", coordinates);
                }
                else
                {
                    showToast("定位当前位置失败");
                }
            }
            else
            {
                // Any choice other than "0" is passed through unchanged as the order parameter.
                currentMap.put("order", otherType);
            }
        }
        currentMap.put("page_num", String.valueOf(count));
        // Filter changes always reload as a full reload (tag 1), replacing the list.
        fullDate(1, currentMap);
    }

    // 创建广播对象
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
    {
        // Receives the choice popup's result: id is the chosen entry and name is the label shown
        // in the header.
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals("ynbh.Choice_merchant"))
            {
                startProgressDialog();
                // 获取的数据
                String name = intent.getStringExtra("name");
                if (isNetworkConnected(getApplicationContext()))
                {
                    startProgressDialog();
                    // The two reads use different defaults. Without an id extra, choice2index
                    // becomes -1 while otherType becomes "0", which getData treats as the nearby
                    // choice.
                    choice2index = intent.getIntExtra("id", -1);
                    otherType = String.valueOf(intent.getIntExtra("id", 0));
                    // 填充数据
                    text_other.setText("" + name);
                    // Reloads from page 0 with the new ordering and the category and area filters
                    // already stored.
                    getData();
                }
                else
                {
                    showToast(getString(R.string.net_work_not_use));
                    stopProgressDialog();
                }
            }
        }
    };

    // 注册广播
    public void registerBoradcastReceiver()
    {
        // 创建注册器
        IntentFilter myIntentFilter = new IntentFilter();
        // 添加动作
        myIntentFilter.addAction("ynbh.Choice_merchant");

        // 注册广播
        registerReceiver(mBroadcastReceiver, myIntentFilter);
        // 创建注册器
        IntentFilter intentFilter = new IntentFilter();
        // 添加动作
        intentFilter.addAction("ynbh.classical_merchant");
        // Popup dismiss actions; the receiver uses them only to clear the header highlight.
        intentFilter.addAction("ynbh.dis_choicepop");
        intentFilter.addAction("ynbh.dis_classpop");
        // 注册广播
        registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * Reloads when the stored update flag is set and a network exists. getCityAreaList clears that
     * flag, so a later resume does not repeat the reload until the flag is set again.
     */
    @Override
    protected void onResume()
    {
        JPushInterface.onResume(this);
        super.onResume();
        // 更新数据
        if (SharePerfenceUtil.getUpdateMerchantData(getApplicationContext())
                && isNetworkConnected(getApplicationContext()))
        {
            // Emptied first so the area header has no stale areas while the new list loads.
            areaClass = new ArrayList<ClassBeans>();
            getCityAreaList();
            if (SharePerfenceUtil.getChooseTargetCity(getApplicationContext()) != null)
            {
                // A chosen target city becomes the area filter, so the reloaded list matches it.
                areaType = SharePerfenceUtil.getChooseTargetCity(getApplicationContext());
            }
            getData();
        }
    }

    /**
     * Lets the keyboard's Enter key run a search. The listener returns false, so the key event
     * still gets its default handling.
     */
    private void revampSoftKeyboardButton()
    {
        this.search_edt.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Only the key release triggers the search, so one press does not search twice.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP))
                {
                    colseKey();
                    search();
                }
                return false;
            }
        });
    }

    // 关闭软键盘
    private void colseKey()
    {
        // Hides the keyboard opened for search_edt, using that field's window token.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(search_edt.getWindowToken(), 0);
    }

    // 搜索
    private void search()
    {
        // Starts SearchActivity with the typed text as name and type "1", or shows a toast when
        // the field is empty.
        String searchName = this.search_edt.getText().toString();
        if (searchName == null || "".equals(searchName))
        {
            showToast("搜索内容不能为空");
        }
        else
        {
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), SearchActivity.class);
            intent.putExtra("name", searchName);
            intent.putExtra("type", "1");
            startActivity(intent);
        }
        // The field is cleared in both cases, including after an empty search.
        this.search_edt.setText("");
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is handled as a request to exit the app and consumed, so the default finish never
        // runs. Other keys keep their default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            exitSystem();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    };

    /**
     * Both receivers registered in registerBoradcastReceiver are removed here. Clearing manager
     * makes getCityAreaList and getMerchantsClassList add no task afterwards.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        this.unregisterReceiver(broadcastReceiver);
        this.unregisterReceiver(mBroadcastReceiver);
        manager = null;
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            // Category header: opens the popup with type "4" and the selected index. It highlights
            // this header's icons and text and resets the other two headers.
            case R.id.layout_class: // 分类
                // Categories may still be loading, or the request may have failed; in that case
                // only a toast is shown.
                if (merchantsClass == null || merchantsClass.size() == 0)
                {
                    Log.d("msg", "aaaaaaaaaaaa");
                    showToast("暂无分类数据");
                    return;
                }
                else
                {
                    showClassPop(findViewById(R.id.layout_menu), merchantsClass, "4", classindex);
                    findViewById(R.id.img_class).setSelected(true);
                    findViewById(R.id.img1_class).setSelected(true);
                    findViewById(R.id.img_area).setSelected(false);
                    findViewById(R.id.img1_area).setSelected(false);
                    findViewById(R.id.img_other).setSelected(false);
                    findViewById(R.id.img1_other).setSelected(false);
                    this.text_class.setTextColor(Color.parseColor(getString(R.color.select_blue)));
                    this.text_area.setTextColor(Color.parseColor(getString(R.color.forget_textcolor)));
                    this.text_other.setTextColor(Color.parseColor(getString(R.color.forget_textcolor)));
                }
                break;
            // Area header: popup type "5", with the stored area position, -1 until one is chosen.
            case R.id.layout_area: // 所在区域
                if (areaClass == null || areaClass.size() == 0)
                {
                    showToast("暂无区域数据");
                }
                else
                {
                    showClassPop(findViewById(R.id.layout_menu), areaClass, "5", areaindex);
                    findViewById(R.id.img_class).setSelected(false);
                    findViewById(R.id.img1_class).setSelected(false);
                    findViewById(R.id.img_area).setSelected(true);
                    findViewById(R.id.img1_area).setSelected(true);
                    findViewById(R.id.img_other).setSelected(false);
                    findViewById(R.id.img1_other).setSelected(false);
                    this.text_class.setTextColor(Color.parseColor(getString(R.color.forget_textcolor)));
                    this.text_area.setTextColor(Color.parseColor(getString(R.color.select_blue)));
                    this.text_other.setTextColor(Color.parseColor(getString(R.color.forget_textcolor)));
                }
                break;
            // The choice popup always opens, since its entries are built locally in setEvent; type
            // "3" matches the dismiss broadcast checked below.
            case R.id.layout_other: // 推荐
                showChoicePop(findViewById(R.id.layout_menu), other, "3", choice2index);
                findViewById(R.id.img_class).setSelected(false);
                findViewById(R.id.img1_class).setSelected(false);
                findViewById(R.id.img_area).setSelected(false);
                findViewById(R.id.img1_area).setSelected(false);
                findViewById(R.id.img_other).setSelected(true);
                findViewById(R.id.img1_other).setSelected(true);
                this.text_class.setTextColor(Color.parseColor(getString(R.color.forget_textcolor)));
                this.text_area.setTextColor(Color.parseColor(getString(R.color.forget_textcolor)));
                this.text_other.setTextColor(Color.parseColor(getString(R.color.select_blue)));
                break;
            // Toggles between the title and the search bar. Leaving search mode also hides the
            // keyboard.
            case R.id.title_btn: // 标题栏
                if (isSearch)
                {
                    layout_search.setVisibility(View.GONE);
                    s_button_id.setVisibility(View.GONE);
                    search_img_id.setVisibility(View.VISIBLE);
                    page_title.setVisibility(View.VISIBLE);
                    colseKey();
                }
                else
                {
                    layout_search.setVisibility(View.VISIBLE);
                    s_button_id.setVisibility(View.VISIBLE);
                    search_img_id.setVisibility(View.GONE);
                    page_title.setVisibility(View.GONE);
                }
                isSearch = !isSearch;
                break;
            case R.id.s_button_id: // 搜索按钮
                colseKey();
                search();
                break;
        }
    }

    /**
     * Handles the popup replies. classical_merchant carries a category (type "4") or area (type
     * "5") choice. The two dismiss actions clear the header highlights once a popup closes.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (action.equals("ynbh.classical_merchant"))
            {
                startProgressDialog();
                // 获取的数据
                String name = intent.getStringExtra("name");
                if ("4".equals(intent.getStringExtra("type")))
                { // 商家分类
                    // Category path: with a network it stores the id and index, relabels the
                    // header, updates the per-area counts, then reloads. Without a network it
                    // shows the no-network view.
                    if (isNetworkConnected(getApplicationContext()))
                    {
                        classType = intent.getStringExtra("id");
                        // -1 means no index was sent. The category popup then opens with nothing
                        // selected.
                        classindex = intent.getIntExtra("index", -1);
                        // 填充数据
                        text_class.setText("" + name);
                        try
                        {
                            // This picks the chosen classification entry and copies its
                            // per-city counts onto the matching area entries by id. Every count is
                            // reset to "0" first, so areas missing from that entry show zero. The
                            // inner break stops at the first id match.
                            if (merchantsClass.size() > 0 && classindex != -1)
                            {
                                // classindex indexes merchantsClass directly. An index out of
                                // range throws, which is caught below; the counts stay as they
                                // were, but the reload still runs.
                                ArrayList<CityArea> citylist = merchantsClass
                                        .get(classindex).getCitylist();
                                if (citylist != null && citylist.size() > 0)
                                {
                                    for (ClassBeans bean : areaClass)
                                    {
                                        bean.setCount("0");
                                    }
                                    // For example, with areas having ids 11, 12 and 13 and a
                                    // citylist holding only 12 with count 7, the areas end with
                                    // counts "0", "7" and "0".
                                    for (int i = 0; i < citylist.size(); i++)
                                    {
                                        for (int j = 0; j < areaClass.size(); j++)
                                        {
                                            if (citylist.get(i) != null
                                                    && citylist.get(i).getCityid() != null
                                                    && areaClass.get(j) != null
                                                    && areaClass.get(j).getId() != null
                                                    && citylist.get(i).getCityid()
                                                            .equals(areaClass.get(j).getId())
                                                    && citylist.get(i).getCount() != null)
                                            {
                                                areaClass.get(j)
                                                        .setCount(citylist.get(i).getCount());
                                                break;
                                            }
                                        }
                                    }
                                }
                                else
                                {
                                    // The chosen category has no per-city data, so every area
                                    // shows zero.
                                    for (ClassBeans bean : areaClass)
                                    {
                                        bean.setCount("0");
                                    }
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        // Runs after the counts are updated whether or not that step threw, so the
                        // list always reloads with the new category.
                        getData();
                    }
                    else
                    {
                        show_noNetwork.setVisibility(View.VISIBLE);
                        showToast(getString(R.string.net_work_not_use));
                        stopProgressDialog();
                    }
                }
                else if ("5".equals(intent.getStringExtra("type")))
                { // 所在区域
                    if (isNetworkConnected(getApplicationContext()))
                    {
                        // Area path: the id becomes the city filter and the index is kept to
                        // reopen the popup on the same entry.
                        areaType = intent.getStringExtra("id");
                        areaindex = intent.getIntExtra("index", -1);
                        text_area.setText("" + name);
                        getData();
                    }
                    else
                    {
                        showToast(getString(R.string.net_work_not_use));
                        stopProgressDialog();
                    }
                }
            }
            else if (action.equals("ynbh.dis_classpop"))
            {
                // Dismissing the category or area popup resets all three headers to the unselected
                // look.
                if (intent.hasExtra("type"))
                {
                    String type = intent.getStringExtra("type");
                    if (type != null && !type.equals(""))
                    {
                        if ("4".equals(type)
                                || "5".equals(type))
                        {
                            findViewById(R.id.img_class).setSelected(false);
                            findViewById(R.id.img1_class).setSelected(false);
                            findViewById(R.id.img_area).setSelected(false);
                            findViewById(R.id.img1_area).setSelected(false);
                            findViewById(R.id.img_other).setSelected(false);
                            findViewById(R.id.img1_other).setSelected(false);
                            text_class.setTextColor(Color.parseColor(getString(R.color.forget_textcolor)));
                            text_area.setTextColor(Color.parseColor(getString(R.color.forget_textcolor)));
                            text_other.setTextColor(Color.parseColor(getString(R.color.forget_textcolor)));
                        }
                    }
                }
            }
            else if (action.equals("ynbh.dis_choicepop"))
            {
                if (intent.hasExtra("type"))
                {
                    String type = intent.getStringExtra("type");
                    if (type != null && !type.equals(""))
                    {
                        // Only the choice popup's type "3" resets the headers on this action.
                        if (type.equals("3"))
                        {
                            findViewById(R.id.img_class).setSelected(false);
                            findViewById(R.id.img1_class).setSelected(false);
                            findViewById(R.id.img_area).setSelected(false);
                            findViewById(R.id.img1_area).setSelected(false);
                            findViewById(R.id.img_other).setSelected(false);
                            findViewById(R.id.img1_other).setSelected(false);
                            text_class.setTextColor(Color.parseColor(getString(R.color.forget_textcolor)));
                            text_area.setTextColor(Color.parseColor(getString(R.color.forget_textcolor)));
                            text_other.setTextColor(Color.parseColor(getString(R.color.forget_textcolor)));
                        }
                    }
                }
            }
        }
    };
}
