/*
 * Searches entries by keyword, pages the results into a pull-to-refresh list and keeps past
 * keywords as tappable chips stored through LitePal. A keyword comes either from the keyboard's
 * search or send action or from a history chip; both paths set keyword, reset PageNo to 0 and call
 * getData, which stores the keyword if new and starts the request. The reply returns to mHandler,
 * which replaces the list on page 0, appends on later pages, and steps PageNo back on most
 * failures so the same page is asked for again. Focus, touch and text listeners on the search
 * field switch between the history area, the results and the empty-result view.
 */
package com.valvivel.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.valvivel.R;
import com.valvivel.adapter.SearchAdapter;
import com.valvivel.base.BaseActivity;
import com.valvivel.model.EprModel;
import com.valvivel.model.KeyWordModel;
import com.valvivel.util.DensityUtil;
import com.valvivel.view.ext.LoadingDialog;
import com.valvivel.view.ext.WordWrapView;
import com.valvivel.view.ext.refreshlist.RefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.litepal.crud.DataSupport;

/**
 * 功能：搜索
 */
public class SearchActivity extends BaseActivity {

    /**
     * Also used as the prefix of the key passed to runThread for the search request.
     */
    private final static String TAG = SearchActivity.class.getSimpleName();
    private View mHistory;
    private WordWrapView wordWrapView;
    private EditText mSearch;
    private TextView mCancel;
    private TextView mCond;
    private View mSearchNull;
    private Drawable leftDrawable;
    private Drawable rightDrawable;
    /**
     * Loading dialog created in initView; getData shows it and the reply paths close it.
     */
    private Dialog loadingDialog;
    private RefreshSwipeMenuListView xListView;
    private View mHistoryDel;
    private Set<String> keywordSet = new HashSet<>();
    /**
     * The adapter is built on this same list object, so the handler clears and adds rows in place
     * and then notifies it.
     */
    final List<EprModel> list = new ArrayList<>();
    private SearchAdapter adapter;
    /**
     * Last submitted keyword; getData sends it, and the touch and focus listeners compare the
     * field text with it to tell a finished search from new typing.
     */
    private String keyword;
    /**
     * Zero-based page number: reset to 0 on each new search or refresh, raised by one per
     * load-more, and lowered by one again when that page fails.
     */
    private int PageNo = 0;

    //---------------------- 网络 --------------------
    private static final int REQ_SEARCH = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // context must be set before initView, which uses it for the dialog, dp conversion and the
        // adapter.
        context = this;
        initView();
        initEvent();
        initData();
    }

    @Override
    public void initView() {
        super.initView();

        loadingDialog = LoadingDialog.createLoadingDialog(context, "加载中...");
        xListView = (RefreshSwipeMenuListView) findViewById(R.id.id_search_xlistview);
        xListView.setListViewMode(0);
        mSearchNull = findViewById(R.id.id_search_null);
        mSearch = (EditText) findViewById(R.id.id_search_text);
        mCancel = (TextView) findViewById(R.id.id_search_cancel);
        mCond = (TextView) findViewById(R.id.id_search_cond);
        mHistory = findViewById(R.id.id_search_history);
        mHistoryDel = findViewById(R.id.id_search_del);
        wordWrapView = (WordWrapView) findViewById(R.id.view_wordwrap);
        // Chip spacing of 10dp horizontally and 12dp vertically is passed through the static
        // WordWrapView.setParam, not through the wordWrapView instance.
        int hor = DensityUtil.dip2px(context, 10);
        int ver = DensityUtil.dip2px(context, 12);
        WordWrapView.setParam(hor, ver, 0, 0);


        // Icons come from the field's own compound drawables, with mipmap icons as a fallback when
        // none are set.
        leftDrawable = mSearch.getCompoundDrawables()[0];
        if (leftDrawable == null) {
            leftDrawable = getResources().getDrawable(R.mipmap.ic_map_search);
        }
        // The search icon is shifted 5dp right and the clear icon 5dp left of their natural
        // bounds; with 5dp at 10px and a 24px-wide icon, the search icon spans 10 to 34 and the
        // clear icon -10 to 14.
        leftDrawable.setBounds(DensityUtil.dip2px(context, 5), 0, leftDrawable.getIntrinsicWidth() + DensityUtil.dip2px(context, 5), leftDrawable.getIntrinsicHeight());

        rightDrawable = mSearch.getCompoundDrawables()[2];
        if (rightDrawable == null) {
            rightDrawable = getResources().getDrawable(R.mipmap.ic_del);
        }
        rightDrawable.setBounds(-DensityUtil.dip2px(context, 5), 0, rightDrawable.getIntrinsicWidth() - DensityUtil.dip2px(context, 5), rightDrawable.getIntrinsicHeight());
        // The clear icon starts removed; the focus and text listeners put it back only while the
        // field is focused or holds text.
        mSearch.setCompoundDrawables(leftDrawable, mSearch.getCompoundDrawables()[1], null, mSearch.getCompoundDrawables()[3]);
        adapter = new SearchAdapter(context, list, R.layout.item_search);
        xListView.setAdapter(adapter);
    }

    @Override
    public void initEvent() {
        if (context != null) {
            mHistoryDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletes every stored keyword row and hides the area; the chips stay in
                    // wordWrapView until the next updateHistory.
                    mHistory.setVisibility(View.GONE);
                    DataSupport.deleteAll(KeyWordModel.class);
                }
            });
            mSearch.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only the release of a touch is checked, and only as a tap on the clear icon
                    // at the field's right edge.
                    if (rightDrawable != null && event.getAction() == MotionEvent.ACTION_UP) {
                        boolean isInnerWidth;
                        int x = (int) event.getX();
                        // The x range is the strip between the total right padding, which includes
                        // the icon, and the plain right padding. Example: width 600, total right
                        // padding 80 and plain right padding 20 give 520 < x < 580.
                        isInnerWidth = (x > (mSearch.getWidth() - mSearch
                                .getTotalPaddingRight())) && (x < (mSearch.getWidth() - mSearch
                                .getPaddingRight())) ? true : false;

                        Rect rect = rightDrawable.getBounds();
                        int height = rect.height();
                        int y = (int) event.getY();
                        // The y range assumes the icon is centred vertically: field height 100 and
                        // icon height 40 give distance 30, so 30 < y < 70.
                        int distance = (mSearch.getHeight() - height) / 2;
                        boolean isInnerHeight = (y > distance)
                                && (y < (distance + height)) ? true : false;
                        if (isInnerWidth && isInnerHeight) {
                            // Clearing the text also fires afterTextChanged, which hides the
                            // results and shows the history area.
                            mSearch.setText("");
                        }
                        // History is rebuilt on every release, even one outside the icon, unless the
                        // field still shows the searched keyword, as on focus.
                        if (mSearch.getText().toString().isEmpty() || !mSearch.getText().toString().equals(keyword)) {
                            updateHistory();
                        }
                    }
                    // Returning false lets the EditText still handle the touch, so cursor
                    // placement and focus work as usual.
                    return false;
                }
            });
            mSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // On focus, a field still showing the searched keyword keeps history hidden so
                    // the results stay in view; any other text rebuilds the history.
                    if (hasFocus) {
                        if (!mSearch.getText().toString().isEmpty() & mSearch.getText().toString().equals(keyword)) {
                            mHistory.setVisibility(View.GONE);
                        } else {
                            updateHistory();
                        }
                        // The clear icon is shown while the field has focus and removed when it
                        // loses focus.
                        mSearch.setCompoundDrawables(mSearch.getCompoundDrawables()[0], mSearch.getCompoundDrawables()[1], rightDrawable, mSearch.getCompoundDrawables()[3]);
                    } else {
                        mSearch.setCompoundDrawables(mSearch.getCompoundDrawables()[0], mSearch.getCompoundDrawables()[1], null, mSearch.getCompoundDrawables()[3]);
                    }
                }
            });
            mSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Empty text hides the results, prompt and empty-result view and shows the
                    // history area; any text hides history and repeats the text as a prompt, so
                    // typing "pump" shows 搜索"pump".
                    if (mSearch.getText().toString().isEmpty()) {
                        xListView.setVisibility(View.GONE);
                        mCond.setVisibility(View.GONE);
                        mSearchNull.setVisibility(View.GONE);
                        mHistory.setVisibility(View.VISIBLE);
                        mSearch.setCompoundDrawables(mSearch.getCompoundDrawables()[0], mSearch.getCompoundDrawables()[1], null, mSearch.getCompoundDrawables()[3]);
                    } else {
                        mHistory.setVisibility(View.GONE);
                        mCond.setVisibility(View.VISIBLE);
                        mCond.setText("搜索\"" + mSearch.getText() + "\"");
                        mSearch.setCompoundDrawables(mSearch.getCompoundDrawables()[0], mSearch.getCompoundDrawables()[1], rightDrawable, mSearch.getCompoundDrawables()[3]);
                    }
                }
            });

            //输入关键字后，软键盘右下脚按钮动作
            mSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    // Only send and search actions start a search, but true is returned for every
                    // action, so other editor actions are consumed as well.
                    if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_SEARCH) {
                        final InputMethodManager imm = (InputMethodManager) mSearch.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        final String ky = textView.getText().toString();
                        keywordSet.add(ky);
                        keyword = ky;

                        // A new search starts from the first page, so the handler drops the old
                        // rows.
                        PageNo = 0;
                        getData();
                    }
                    return true;
                }
            });
            mCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel closes the screen without setting a result.
                    context.finish();
                }
            });

            xListView.setOnRefreshListener(new RefreshSwipeMenuListView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Both pull directions wait 2000 ms before requesting; notifyDataSetChanged
                    // and complete() run right after the request starts, not when rows arrive, and
                    // the handler notifies the adapter again once they do.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            PageNo = 0;
                            getData();
                            adapter.notifyDataSetChanged();
                            xListView.complete();
                        }
                    }, 2000);
                }

                @Override
                public void onLoadMore() {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Moves to the next page; the handler or getData lowers it again if
                            // that page fails.
                            PageNo++;
                            getData();
                            adapter.notifyDataSetChanged();
                            xListView.complete();
                        }
                    }, 2000);
                }
            });

            xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The row id is used as the index into list; rows with id -1 are ignored. The
                    // detail screen receives the entry's id and name, and this screen then
                    // finishes.
                    if (id != -1) {
                        int realPosition = (int) id;
                        EprModel eprModel = list.get(realPosition);
                        Intent eprIntent = new Intent(getActivity(), EprDetailActivity.class);
                        eprIntent.putExtra("eprid", eprModel.getEprid());
                        eprIntent.putExtra("eprName", eprModel.getName());
                        startActivity(eprIntent);
                        finish();
                    }
                }
            });
            // Handles each search reply: a reply must parse to JSON with code "0" to change the
            // list; an error code or an empty reply also lowers PageNo.
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    Bundle bundle = msg.getData();
                    String result = bundle.getString("result");

                    if (result != null && !result.isEmpty()) {
                        JSONObject resultJson = JSON.parseObject(result);

                        // An unparseable reply only closes the dialog and keeps PageNo, unlike the
                        // other failure paths.
                        if (resultJson == null) {
                            LoadingDialog.closeDialog(SearchActivity.this.loadingDialog);

                        } else {

                            String code = resultJson.getString("code");
                            String message = resultJson.getString("msg");

                            // After chargeStatus handles the server's code and message, the page
                            // is stepped back: PageNo 3 from a load-more becomes 2, so the next
                            // load-more asks for page 3 again.
                            if (!code.equals("0")) {
                                chargeStatus(code, message);
                                LoadingDialog.closeDialog(loadingDialog);
                                if (PageNo > 0) PageNo--;

                            } else {
                                switch (msg.what) {
                                    case REQ_SEARCH:
                                        Log.i("common search :", result);
                                        // Page 0 replaces the old results; later pages append to
                                        // them.
                                        if (PageNo == 0) {
                                            list.clear();
                                        }

                                        JSONArray jsonArray = resultJson.getJSONArray("eprs");

                                        for (int i = 0; i < jsonArray.size(); i++) {
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            Gson gson = new Gson();
                                            EprModel eprModel = gson.fromJson(jsonObject.toString(), EprModel.class);
                                            // Gson fills the model from the JSON object, then
                                            // eprid is set separately from its "id" field.
                                            eprModel.setEprid(jsonObject.getLong("id"));
                                            list.add(eprModel);
                                        }

                                        // The size of the whole list is checked, not of this page:
                                        // an empty page 2 after a full page 0 keeps the list
                                        // visible, while an empty first page shows the
                                        // empty-result view.
                                        if (list.size() > 0) {
                                            xListView.setVisibility(View.VISIBLE);
                                            mSearchNull.setVisibility(View.GONE);
                                            mHistory.setVisibility(View.GONE);
                                            adapter.notifyDataSetChanged();

                                        }else{
                                            mSearchNull.setVisibility(View.VISIBLE);
                                            adapter.notifyDataSetChanged();
                                        }
                                        break;

                                }
                                // The dialog closes after any reply with code "0", whatever its
                                // what value.
                                LoadingDialog.closeDialog(loadingDialog);
                            }
                        }
                    } else {
                        // An empty reply counts as a failure: the dialog closes and PageNo is
                        // lowered.
                        LoadingDialog.closeDialog(loadingDialog);
                        if (PageNo > 0) PageNo--;
                    }
                }
            };
        }
    }

    @Override
    public void initData() {
        super.initData();
        updateHistory();
    }

    @Override
    public void chargeStatus(String code) {
        super.chargeStatus(code);
        mHandler.removeCallbacksAndMessages(null);
        LoadingDialog.closeDialog(loadingDialog);
    }

    // 更新最近搜索记录
    public void updateHistory() {
        // Chips are rebuilt from scratch from the stored table each time, so added or deleted
        // keywords show up.
        wordWrapView.removeAllViews();
        List<KeyWordModel> wordList = DataSupport.findAll(KeyWordModel.class);
        // With no stored keywords the history area is hidden.
        if (wordList.size() > 0) {
            for (int i = 0; i < wordList.size(); i++) {
                View inflater = LayoutInflater.from(context).inflate(R.layout.item_keyword, null);
                TextView tv = (TextView) inflater.findViewById(R.id.item_keyword_text);
                KeyWordModel model = wordList.get(i);
                tv.setText(model.getKeyword());
                wordWrapView.addView(inflater);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String ky = ((TextView) v).getText().toString();
                        // Setting the text fires afterTextChanged, which hides history and shows
                        // the prompt before getData runs; the cursor is moved to the end of the
                        // text.
                        mSearch.setText(ky);
                        mSearch.setSelection(ky.length());
                        keyword = ky;
                        PageNo = 0;
                        getData();

                    }
                });
            }
            mHistory.setVisibility(View.VISIBLE);
        } else {
            mHistory.setVisibility(View.GONE);
        }
    }

    //--------------------------------- 处理网络 ---------------------
    public void getData() {

        // A keyword is stored only when no row with the same text exists, so history holds no
        // duplicates; an empty keyword is not stored but is still sent.
        if (!keyword.isEmpty()) { // 保存尚未记录的搜索关键字
            List<KeyWordModel> cacheList = DataSupport.where("keyword = ?", keyword).find(KeyWordModel.class);
            if (cacheList.size() == 0) {
                final KeyWordModel keyWordModel = new KeyWordModel();
                keyWordModel.setKeyword(keyword);
                keyWordModel.save();
            }
        }

        // If the dialog is already showing, it is left as it is.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }

        mHistory.setVisibility(View.GONE);

        // Without a network the dialog closes, a toast is shown, and PageNo is lowered, as on a
        // failed reply.
        if (!isNetworkAvailable(context)) {
            LoadingDialog.closeDialog(loadingDialog);
            Toast.makeText(context, "无法连接网络", Toast.LENGTH_SHORT).show();
            if (PageNo > 0) PageNo--;
        } else {
            runThread(TAG + "MGetEprsByKeyword", new Runnable() {
                @Override
                public void run() {

                    // Sends the current keyword and PageNo; the raw string reaches mHandler under
                    // "result", tagged REQ_SEARCH.
                    String result = iWebService.MGetEprsByKeywordPub(0, keyword, 0, PageNo, 10);
                    Message msg = new Message();
                    msg.what = REQ_SEARCH;
                    Bundle bundle = new Bundle();
                    bundle.putString("result", result);
                    msg.setData(bundle);
                    mHandler.sendMessage(msg); //发送
                }
            });
        }
    }
}
