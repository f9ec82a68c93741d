/*
 * Runs the search screen: it shows saved history and a three-column grid of popular keywords,
 * fetches suggestions as the user types, and turns a chosen keyword into either a web search page
 * or a result for the caller. onCreate looks up views, then builds adapters and starts loading,
 * then registers listeners, and that order matters because the listeners use the adapters built in
 * initData. Text changes drive loadSuggestions, whose callbacks swap the tips list in for the
 * hot/history block and record lastQuery. Every keyword source (history, hot grid, tips, keyboard
 * action) ends in doSearch, which records history and closes the screen.
 */
package im.weshine.gif.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import im.weshine.gif.R;
import im.weshine.gif.bean.BaseBean;
import im.weshine.gif.bean.SearchHot;
import im.weshine.gif.bean.SearchSugg;
import im.weshine.gif.common.UiTask;
import im.weshine.gif.network.ApiRequest;
import im.weshine.gif.network.ApiUrls;
import im.weshine.gif.network.RequestBuilder;
import im.weshine.gif.ui.adapter.search.HotSearchAdapter;
import im.weshine.gif.ui.adapter.search.SearchHistoryAdapter;
import im.weshine.gif.ui.adapter.search.SearchTipsAdapter;
import im.weshine.gif.ui.custom.listView.RecyclerViewInScroll;
import im.weshine.gif.utils.AppConstants;
import im.weshine.gif.utils.NetworkUtils;
import im.weshine.gif.utils.ThreadUtils;
import im.weshine.gif.utils.ToastUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Also serves as the click listener for the cancel, clear, refresh, go-gif and history-control
 * buttons, dispatched by view id in onClick.
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener {

    private InputMethodManager inputMethodManager;

    /**
     * Holds only the newest suggestion request; each new lookup cancels the previous one before
     * replacing it.
     */
    private RequestBuilder<ArrayList<SearchSugg>> suggestRequest;
    /**
     * Built once and reused: later refreshes cancel it and run it again with a new URL, so the
     * callback is attached only on the first load.
     */
    private RequestBuilder<List<SearchHot>> hotRequest;
    private LinearLayoutManager tipsLayoutManager;

    private SearchHistoryAdapter historyAdapter;
    private HotSearchAdapter hotAdapter;
    private SearchTipsAdapter tipsAdapter;

    private View refreshButton, goGifButton;
    private RelativeLayout headContainer;
    private TextView cancelButton;
    private EditText editSearch;
    private ImageView removeContentButton;
    private RecyclerViewInScroll historyRecycler, hotRecycler;
    private RecyclerView tipsRecycler;
    private View hotHistoryContainer;
    private TextView historyControlButton;

    /**
     * Keyword passed in the launch intent; whether it is null decides in doSearch if the screen
     * returns a result or opens the web search itself.
     */
    private String keyword;
    /**
     * Text of the last suggestion lookup that came back, or empty after the field is cleared;
     * afterTextChanged skips a request when the text equals it, and the keyboard action searches
     * it when the field is empty.
     */
    private String lastQuery = null;
    /**
     * Paging offset for popular keywords, seeded from the app-wide value so a new opening of the
     * screen continues from the earlier one; onDestroy writes it back.
     */
    private int hotOffset = AppConstants.searchOffset;

    /**
     * Launches the screen with an optional keyword under the "kw" extra. From an Activity it is
     * started for a result, so a chosen keyword can be returned; from any other Context no result
     * can come back.
     */
    public static void start(Context context, String keyword, int requestCode) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("kw", keyword);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(R.color.colorPrimary);
        setContentView(R.layout.activity_search);
        // Views must be looked up before initData attaches adapters to them, and adapters must
        // exist before bindListeners registers their callbacks.
        initViews();
        initData();
        bindListeners();
    }

    private void initViews() {
        headContainer = findViewById(R.id.head_container);
        cancelButton = findViewById(R.id.btn_cancel);
        editSearch = findViewById(R.id.edit_search);
        removeContentButton = findViewById(R.id.btn_remove_content);

        historyRecycler = findViewById(R.id.recycle_view_history);
        hotRecycler = findViewById(R.id.recycle_view_hot);
        tipsRecycler = findViewById(R.id.recycle_view_tips);

        hotHistoryContainer = findViewById(R.id.hot_his_container);

        historyControlButton = findViewById(R.id.btn_history_control);
        refreshButton = findViewById(R.id.btn_refresh);
        goGifButton = findViewById(R.id.btn_go_gif);
    }

    private void initData() {
        // Default result, so leaving through the back key or the cancel button reports
        // RESULT_CANCELED to a caller that used startActivityForResult.
        setResult(RESULT_CANCELED);
        keyword = getIntent().getStringExtra("kw");

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // 历史记录
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(this);
        linearLayoutManager1.setOrientation(OrientationHelper.VERTICAL);
        historyRecycler.setLayoutManager(linearLayoutManager1);
        historyAdapter = new SearchHistoryAdapter(this);
        historyRecycler.setAdapter(historyAdapter);
        // Sets the history control button from the adapter's starting state before any change
        // event arrives.
        updateHistoryControl(historyAdapter.getState());

        // 提示
        tipsLayoutManager = new LinearLayoutManager(this);
        tipsLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        tipsRecycler.setLayoutManager(tipsLayoutManager);
        tipsAdapter = new SearchTipsAdapter(this);
        tipsRecycler.setAdapter(tipsAdapter);

        // 热门
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        // Three columns with nine keywords per request gives a three-by-three grid.
        hotRecycler.setLayoutManager(gridLayoutManager);
        hotAdapter = new HotSearchAdapter(this);
        hotRecycler.setAdapter(hotAdapter);

        // Started during setup so popular keywords load as soon as the screen opens.
        loadHotSearch();// 热门搜索
    }

    private void bindListeners() {
        // 事件绑定
        // 历史记录
        historyAdapter.setOnKeywordClickListener(new SearchHistoryAdapter.OnKeywordClickListener() {
            @Override
            public void onKeywordClick(TextView tv) {
                // Taps on rows with no text are ignored, so a list never passes an empty keyword
                // to doSearch.
                if (null == tv || TextUtils.isEmpty(tv.getText())) return;
                doSearch(tv.getText().toString());
            }
        });
        // Keeps the history control button in step with the adapter whenever it reports a change.
        historyAdapter.setOnHistoryChangeListener(new SearchHistoryAdapter.OnHistoryChangeListener() {
            @Override
            public void onHistoryChanged(int size) {
                updateHistoryControl(size);
            }
        });
        historyControlButton.setOnClickListener(this);
        // 热门搜索
        hotAdapter.setOnHotKeywordClickListener(new HotSearchAdapter.OnHotKeywordClickListener() {
            @Override
            public void onHotKeywordClick(TextView tv) {
                if (null == tv || TextUtils.isEmpty(tv.getText())) return;
                doSearch(tv.getText().toString());
            }
        });
        // 搜索提示
        tipsAdapter.setOnTipClickListener(new SearchTipsAdapter.OnTipClickListener() {
            @Override
            public void onTipClick(String word) {
                doSearch(word);
            }

            @Override
            public void onTipDetailClick(String word) {
                // The tip word is URL-encoded before it is appended to the detail URL.
                WebViewActivity.startWithTitle(SearchActivity.this,
                        ApiUrls.tipDetailUrl + URLEncoder.encode(word));
            }
        });

        cancelButton.setOnClickListener(this);
        removeContentButton.setOnClickListener(this);
        editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Editable edit = editSearch.getText();
                if (null != edit && !TextUtils.isEmpty(edit)) {
                    doSearch(edit.toString());
                } else {
                    // With the field empty, searches the last looked-up text again; if that is
                    // null or blank, doSearch shows the empty-keyword toast instead.
                    doSearch(lastQuery);
                }
                // Returning false lets the editor's default action handling run as well.
                return false;
            }
        });
        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                // 非空且内容有变化
                if (!TextUtils.isEmpty(editable) && !editable.toString().equals(lastQuery)) {
                    // Reached only when the text is non-empty and differs from lastQuery, so text
                    // that matches the last completed lookup sends no new request.
                    removeContentButton.setVisibility(View.VISIBLE);
                    // 加载提示
                    loadSuggestions(editable);
                }
                else {
                    // Non-empty text equal to lastQuery falls through and changes nothing; only an
                    // empty field switches the screen back to hot and history.
                    if (TextUtils.isEmpty(editable)) {
                        tipsRecycler.setVisibility(View.GONE);
                        hotHistoryContainer.setVisibility(View.VISIBLE);
                        // Recording the empty text means the next non-empty input always differs
                        // from lastQuery and fetches suggestions.
                        lastQuery = editable.toString();
                        removeContentButton.setVisibility(View.GONE);
                        if (tipsRecycler.getVisibility() == View.VISIBLE) {
                            tipsRecycler.setVisibility(View.GONE);
                            hotHistoryContainer.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
        // The field is filled after the text watcher is added, so a non-blank starting keyword
        // immediately triggers a suggestion lookup.
        if (null != keyword && !TextUtils.isEmpty(keyword.trim())) {
            editSearch.setText(keyword);
            try {
                // Moves the cursor after the prefilled keyword; a failure is only logged and setup
                // carries on.
                editSearch.setSelection(keyword.length());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        refreshButton.setOnClickListener(this);
        goGifButton.setOnClickListener(this);
    }

    /**
     * Maps the adapter's state to the control button: 0 hides it, 1 offers to show all records, 2
     * offers to clear them; any other value leaves the button unchanged. onClick tests the same
     * values.
     */
    private void updateHistoryControl(int size) {
        switch (size) {
            case 0:
                historyControlButton.setVisibility(View.GONE);
                return;
            case 1:
                historyControlButton.setVisibility(View.VISIBLE);
                historyControlButton.setText("显示所有搜索记录");
                return;
            case 2:
                historyControlButton.setVisibility(View.VISIBLE);
                historyControlButton.setText("清空搜索记录");
                return;
        }
    }

    /**
     * 加载搜索提示
     *
     * @param editable 关键词
     */
    private void loadSuggestions(final Editable editable) {
        // No network skips the suggestion request entirely, so the tips list stays as it was.
        if (NetworkUtils.getNetworkType() != NetworkUtils.NETWORK_NONE) {
            // Example: typing "cat" requests the suggest URL with kw=cat; every call builds a
            // fresh request from the current text.
            ApiRequest apiRequest = new ApiRequest(ApiUrls.suggestUrl);
            apiRequest.addParam("kw", editable.toString());
            // Cancels the earlier lookup before starting the next one.
            if (null != suggestRequest) {
                suggestRequest.cancel();
                suggestRequest = null;
            }
            suggestRequest = new RequestBuilder<ArrayList<SearchSugg>>()
                    .url(apiRequest.build())
                    .type(new TypeToken<BaseBean<ArrayList<SearchSugg>>>() {
                    }.getType())
                    .callback(new RequestBuilder.RequestCallback<ArrayList<SearchSugg>>() {
                        @Override
                        public void onFailure(Exception e) {
                            // View changes from the callback are posted to the UI thread.
                            ThreadUtils.runOnUiThread(new UiTask() {
                                @Override
                                protected void run() {
                                    // The editable is read when the task runs, so a reply that
                                    // arrives after the field was cleared does not hide hot and
                                    // history again.
                                    if (tipsRecycler.getVisibility() == View.GONE && !editable.toString().isEmpty()) {
                                        tipsRecycler.setVisibility(View.VISIBLE);
                                        hotHistoryContainer.setVisibility(View.GONE);
                                    }
                                    // On failure the adapter gets just the typed text, the same
                                    // fallback used for an empty suggestion list.
                                    tipsAdapter.setKeyword(editable.toString());
                                }
                            });
                            // Recorded even on failure, so the same text is not requested again
                            // until it changes.
                            lastQuery = editable.toString();
                        }

                        @Override
                        public void onSuccess(final ArrayList<SearchSugg> suggs, BaseBean.Pagination p) {
                            ThreadUtils.runOnUiThread(new UiTask() {
                                @Override
                                protected void run() {
                                    if (tipsRecycler.getVisibility() == View.GONE && !editable.toString().isEmpty()) {
                                        tipsRecycler.setVisibility(View.VISIBLE);
                                        hotHistoryContainer.setVisibility(View.GONE);
                                    }
                                    // A null or empty list falls back to showing the typed text
                                    // alone.
                                    if (null != suggs && !suggs.isEmpty()) {
                                        tipsAdapter.setData(suggs);
                                    } else {
                                        tipsAdapter.setKeyword(editable.toString());
                                    }
                                    lastQuery = editable.toString();
                                }
                            });
                        }
                    });
            // The response arrives later through the callbacks above.
            suggestRequest.execute();
        }
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd("search");
        super.onPause();
    }

    @Override
    protected void onResume() {
        MobclickAgent.onPageStart("search");
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Stores one less than hotOffset, which is the offset of the last page requested. Example:
        // starting at 5, the first load uses 5 and one refresh uses 6, leaving hotOffset at 7; 6
        // is stored, so the next opening starts from 6.
        AppConstants.searchOffset = --hotOffset;
        // Cancels pending requests and releases the history adapter before the activity is torn
        // down.
        if (null != suggestRequest) {
            suggestRequest.cancel();
        }
        if (null != hotRequest) {
            hotRequest.cancel();
        }
        if (null != historyAdapter) {
            historyAdapter.release();
        }
        super.onDestroy();
    }

    private void doSearch(String keyword) {
        // Null, empty and whitespace-only keywords clear the field and show a toast instead of
        // searching.
        if (TextUtils.isEmpty(keyword) || TextUtils.isEmpty(keyword.trim())) {
            editSearch.setText(null);
            ToastUtils.show("搜索关键字不能为空");
            return;
        }
        // Saved to history first, whichever way the result is then delivered.
        historyAdapter.addHistory(keyword);

        // Opened without a keyword, the screen shows the results itself in a web view; opened with
        // one, even an empty one, it returns the keyword to the caller as RESULT_OK under "kw".
        if (null == this.keyword) {
            WebViewActivity.startWithTitle(this, ApiUrls.searchUrl + URLEncoder.encode(keyword), keyword);
        } else {
            Intent intent = new Intent();
            intent.putExtra("kw", keyword);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("kw", keyword);
        // Logs each search with its keyword as an analytics event.
        MobclickAgent.onEvent(this, "gif_search", map);

        finish();
    }

    /**
     * 加载热门搜索
     */
    private void loadHotSearch() {
        ApiRequest apiRequest = new ApiRequest(ApiUrls.hotSearchUrl);
        // Asks for nine keywords at the current offset, then advances it, so each refresh pages
        // further on.
        apiRequest.addParam("limit", "9")
                .addParam("offset", String.valueOf(hotOffset++));
        if (hotRequest == null) {
            hotRequest = new RequestBuilder<List<SearchHot>>()
                    .type(new TypeToken<BaseBean<List<SearchHot>>>() {
                    }.getType())
                    .callback(new RequestBuilder.RequestCallback<List<SearchHot>>() {
                        @Override
                        public void onFailure(Exception e) {

                        }

                        @Override
                        public void onSuccess(final List<SearchHot> hots, BaseBean.Pagination pagination) {
                            // A null list leaves the grid and hint untouched, and failures are
                            // ignored as well.
                            if (hots != null) {
                                ThreadUtils.runOnUiThread(new UiTask() {
                                    @Override
                                    protected void run() {
                                        hotAdapter.setData(hots);
                                        if (!hots.isEmpty()) {
                                            // The search field hint becomes the first three names,
                                            // or fewer, joined by "、". Example: names A, B, C, D
                                            // build "A、B、C、", and deleting the last "、" leaves
                                            // "A、B、C".
                                            int len = hots.size() > 3 ? 3 : hots.size();
                                            StringBuilder builder = new StringBuilder();
                                            for (int i = 0; i < len; i++) {
                                                builder.append(hots.get(i).name);
                                                builder.append("、");
                                            }
                                            builder.deleteCharAt(builder.lastIndexOf("、"));
                                            editSearch.setHint(builder.toString());
                                        }
                                    }
                                });
                            }
                        }

                    });
        } else {
            // A reload while the previous one runs cancels it and reuses the same builder and
            // callback.
            hotRequest.cancel();
        }

        hotRequest.url(apiRequest.build())
                .execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                finish();
                return;
            case R.id.btn_refresh:
                loadHotSearch();
                return;
            case R.id.btn_remove_content:
                editSearch.setText(null);
                return;
            case R.id.btn_go_gif:
                WebViewActivity.startWithTitle(this, ApiUrls.goGifUrl);
                return;
            case R.id.btn_history_control:
                // State 2 clears all records and state 1 expands the list; other states do
                // nothing.
                if (historyAdapter.getState() == 2) {
                    historyAdapter.clearHistory();
                } else if (historyAdapter.getState() == 1) {
                    historyAdapter.showAllHistory();
                }
                return;
        }

    }

}
