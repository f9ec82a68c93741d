/*
 * Shows GIF search results for a keyword in a multi-column list with pull-to-refresh and paging
 * driven by scrolling. searchKeyword, the refresh gesture and onResume all go through refreshData,
 * which fetches the first page of 30 and replaces the list; reaching the end of the list calls
 * loadMoreData, which appends the next page. Both share offset, noMoreData and the footer text,
 * and the isRefreshData and isLoadingMoreData flags keep them from running at once. Parsed entries
 * become GifItem objects in itemList, which the adapter reads, so each change is followed by
 * notifyDataSetChanged. Tapping an item opens its detail screen by id.
 */
package im.weshine.gif;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.huewu.pla.lib.MultiColumnListView;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultListGifFragment extends Fragment {
    public static final String ARG_PAGE = "ARG_PAGE";
    private int mPage;

    private String keyword = "";

    /**
     * Created once in onCreateView and handed to the adapter, so it is changed in place with clear
     * and addAll rather than replaced.
     */
    private ArrayList<GifItem> itemList;
    private ImageGridAdapter adapter;
    private MultiColumnListView mAdapterView = null;
    private SwipeRefreshLayout swipeRefresh=null;

    /**
     * Set when offset reaches the server's total_count. While it is true, the scroll listener
     * stops calling loadMoreData; only a later successful response can clear it.
     */
    private boolean noMoreData = false;
    /**
     * Each flag is set before its request and cleared in that request's callbacks. refreshData
     * checks both flags, so a refresh never overlaps paging.
     */
    private boolean isRefreshData=false, isLoadingMoreData=false;
    // How far into the server's results the pages have read, skipped entries included.
    private int offset = 0;

    private TextView footviewText=null;

    /**
     * Stores the page number in the arguments bundle, which the framework keeps when it recreates
     * the fragment.
     */
    public static SearchResultListGifFragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        SearchResultListGifFragment fragment = new SearchResultListGifFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.git_list_with_pullrefresh, container, false);

        mAdapterView = view.findViewById(R.id.list);

        itemList = new ArrayList<GifItem>();
        adapter = new ImageGridAdapter(getActivity(), itemList);

        // The footer row holds the paging status text that the request callbacks rewrite.
        View footview =  inflater.inflate(R.layout.list_footer, container, false);
        PLA_AbsListView.LayoutParams paramsfooter = new PLA_AbsListView.LayoutParams(PLA_AbsListView.LayoutParams.MATCH_PARENT, PLA_AbsListView.LayoutParams.MATCH_PARENT);
        // Layout params take raw pixels, so the footer is 130 pixels tall on every screen density.
        paramsfooter.height = 130;
        footview.setLayoutParams(paramsfooter);
        footviewText = footview.findViewById(R.id.textview);
        footviewText.setText("上拉加载更多数据");
        mAdapterView.addFooterView(footview);
        mAdapterView.setAdapter(adapter);

        mAdapterView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into itemList; the footer row sits past the last item.
                if (position >= itemList.size()) {
                    return;
                }
                GifItem gifItem = itemList.get(position);
                // Opens the detail screen with only the item's id; the rest of the item is not
                // passed.
                GifDetailActivity.actionStart(getActivity(), gifItem.id);
            }
        });

        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        refreshData();
                    }
                }
        );

        // Load the next page once the end of the list becomes visible
        mAdapterView.setOnScrollListener(new PLA_AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {}

            @Override
            public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // totalItemCount counts the footer too, so with 30 items (31 rows), first visible
                // 21 plus 10 visible reaches 31 and a load starts. An empty list still has the
                // footer row, so this can fire before any search; loadMoreData then returns at
                // once because keyword is empty.
                if ((firstVisibleItem + visibleItemCount >= totalItemCount) && (!isLoadingMoreData) && (!noMoreData) && (!isRefreshData)) {
                    loadMoreData();
                }
            }
        });

        return view;
    }

    /**
     * Entry point for a new search. If a request is still running, refreshData returns without
     * sending, so the new keyword is stored but the results change only on a later refresh.
     */
    public void searchKeyword(String wd) {
        keyword = wd;
        refreshData();
    }


    /**
     * Fetches the first page (offset 0, limit 30) for keyword and, on a usable response, replaces
     * itemList and resets offset to that page's length.
     */
    private void refreshData() {
        String url = ApiManager.API_HTTP_ROOT + ApiManager.API_SEARCH;

        RequestParams params = new RequestParams();
        params.put("kw", keyword);
        params.put("limit", 30);
        params.put("offset", 0);

        Log.i("request", "url:" + url);
        Log.i("request","kw:"+keyword);

        // An empty keyword sends nothing; endRefresh still runs so a spinner started by the pull
        // gesture stops.
        if ("".equals(keyword)) {
            endRefresh();
            return ;
        }

        // While either request runs, a new refresh is dropped rather than queued.
        if (isRefreshData || isLoadingMoreData) {
            endRefresh();
            return;
        }

        isRefreshData = true;

        ShinePleaseRestClient.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                boolean success = false;
                String tip = "success";
                // A non-200 code only sets the message; the body is still parsed, and an
                // empty-page or parse-error message replaces this one.
                if (statusCode != 200) {
                    tip = "网络请求失败.http code:" + statusCode;
                }

                try {
                    // The UnsupportedEncodingException catch below is needed because this String
                    // constructor declares it.
                    String jsonStr = new String(responseBody, "UTF-8");
                    try {
                        JSONObject result = new JSONObject(jsonStr);
                        JSONArray jsonArray = result.getJSONArray("data");
                        int arrayLength = jsonArray.length();
                        Log.i("request",arrayLength+"");
                        if (arrayLength > 0) {
                            // The old results are replaced only once the new response has at least
                            // one entry and has parsed whole, so an empty or failed refresh keeps
                            // the list the user already sees.
                            ArrayList<GifItem> items = new ArrayList<GifItem>();
                            for (int i = 0; i < arrayLength; i++) {
                                // A missing key in any entry throws JSONException before itemList
                                // is touched, so one bad entry rejects the whole page.
                                JSONObject jo = (JSONObject) jsonArray.get(i);
                                String itemid = jo.getString("id");
                                Log.i("request",itemid+"");

                                JSONObject imagesJson = jo.getJSONObject("images");
                                JSONObject jsonImage = imagesJson.getJSONObject("fixed_w");
                                JSONObject jsonStillImage = imagesJson.getJSONObject("fixed_w_still");

                                String urlStr = jsonImage.getString("url");
                                float widthFloat = Float.parseFloat(jsonImage.getString("w"));
                                float heightFloat = Float.parseFloat(jsonImage.getString("h"));

                                // Entries with an empty id are skipped, so itemList can end up
                                // shorter than the data array; the offset for the next page is
                                // taken from what the server sent.
                                if (!itemid.equals("")) {
                                    GifItem gifItem = new GifItem(itemid, urlStr, widthFloat, heightFloat);
                                    gifItem.stillImageUrl = jsonStillImage.getString("url");
                                    items.add(gifItem);
                                }
                            }
                            itemList.clear();
                            itemList.addAll(items);
                            offset = arrayLength;

                            if (itemList.size() > 0) {
                                JSONObject pages = result.getJSONObject("pagination");
                                int totalCount = pages.getInt("total_count");

                                // Paging ends when the entries read reach the server's
                                // total_count, e.g. 30 read of a total of 30 sets noMoreData and
                                // shows the "no more data" footer.
                                if (offset >= totalCount) {
                                    noMoreData = true;
                                    footviewText.setText("没有更多数据");
                                } else {
                                    noMoreData = false;
                                    footviewText.setText("上拉加载更多数据");
                                }

                                success = true;
                            }
                        } else {
                            // endRefreshWithError matches this exact message to skip the toast for
                            // an empty result.
                            tip = "数据个数为0";
                        }
                    } catch (JSONException e) {
                        tip = "JSON解析错误";
                    }
                }catch ( UnsupportedEncodingException e) {
                    tip = "字符编码转换失败.";
                }

                // Only the success path notifies the adapter and stops the spinner quietly; every
                // other outcome shows the error path.
                if (success) {
                    adapter.notifyDataSetChanged();
                    endRefresh();
                } else {
                    endRefreshWithError(tip);
                }

                // Cleared on every onSuccess outcome, so a parse error or empty page does not
                // block later refreshes or paging.
                isRefreshData = false;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                String tip = "请求失败.";
                // A network failure leaves itemList, offset and noMoreData as they were.
                isRefreshData = false;
                endRefreshWithError(tip);
            }
        });

    }

    /**
     * Every exit of refreshData ends here, including the early returns. The call is posted to the
     * view's queue instead of calling setRefreshing inline.
     */
    private void endRefresh() {
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(false);
            }
        });
    }
    /**
     * Stops the spinner and shows the empty-list footer text when nothing is loaded. It toasts tip
     * unless tip is the zero-count message; the getActivity check avoids a toast once the fragment
     * is detached.
     */
    private void endRefreshWithError(String tip) {
        endRefresh();

        if (itemList.size()==0) {
            footviewText.setText("暂无数据.");
        }

        if (!tip.equals("数据个数为0") && getActivity() != null) {
            Toast.makeText(getActivity(), tip, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches the 30 entries after offset and appends them. Errors are only logged, never shown,
     * and offset moves only on success, so a failed page is asked for again on the next scroll.
     */
    private void loadMoreData() {
        // Guards the direct call; the scroll listener also checks this flag but may fire many
        // times before the request returns. With no keyword yet there is nothing to page.
        if (isLoadingMoreData || "".equals(keyword)) {
            return ;
        }
        isLoadingMoreData = true;

        String url = ApiManager.API_HTTP_ROOT + ApiManager.API_SEARCH;

        RequestParams params = new RequestParams();
        params.put("kw", keyword);
        params.put("limit", 30);
        // The offset is the number of entries read, e.g. after two pages of 30 the next
        // request asks from 60.
        params.put("offset", offset);

        Log.i("request","loadMoreData url:"+url+"  ---  offsize:"+offset);

        ShinePleaseRestClient.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                boolean success = false;
                String tip = "success";
                if (statusCode != 200) {
                    tip = "网络请求失败.http code:" + statusCode;
                }

                try {
                    String jsonStr = new String(responseBody, "UTF-8");

                    try {
                        JSONObject result = new JSONObject(jsonStr);
                        JSONArray jsonArray = result.getJSONArray("data");
                        int arrayLength = jsonArray.length();
                        Log.i("request",arrayLength+"");
                        if (arrayLength > 0) {
                            ArrayList<GifItem> items = new ArrayList<GifItem>();
                            for (int i = 0; i < arrayLength; i++) {
                                JSONObject jo = (JSONObject) jsonArray.get(i);
                                String itemid = jo.getString("id");
                                Log.i("request",itemid+"");

                                JSONObject imagesJson = jo.getJSONObject("images");
                                JSONObject jsonImage = imagesJson.getJSONObject("fixed_w");
                                JSONObject jsonStillImage = imagesJson.getJSONObject("fixed_w_still");

                                String urlStr = jsonImage.getString("url");
                                float widthFloat = Float.parseFloat(jsonImage.getString("w"));
                                float heightFloat = Float.parseFloat(jsonImage.getString("h"));

                                if (!itemid.equals("")) {
                                    GifItem gifItem = new GifItem(itemid, urlStr, widthFloat, heightFloat);
                                    gifItem.stillImageUrl = jsonStillImage.getString("url");
                                    items.add(gifItem);
                                }
                            }
                            itemList.addAll(items);
                            // offset grows by the entries received, not the items kept. For
                            // example, at offset 60 a page of 30 with two empty ids adds 28 items
                            // and moves offset to 90.
                            offset += arrayLength;

                            // Because items are appended, this holds whenever earlier pages
                            // loaded, even if this page added nothing.
                            if ( itemList.size() > 0) {
                                success = true;

                                JSONObject pages = result.getJSONObject("pagination");
                                int totalCount = pages.getInt("total_count");

                                if (offset >= totalCount) {
                                    noMoreData = true;
                                    footviewText.setText("没有更多数据");
                                } else {
                                    noMoreData = false;
                                    footviewText.setText("上拉加载更多数据");
                                }

                                Log.i("request", "noMoreData:"+noMoreData+",totalCount:"+totalCount+",itemList Size:"+itemList.size());
                            }
                        } else {
                            tip = "数据个数为0";
                        }
                    } catch (JSONException e) {
                        tip = "JSON解析错误";
                    }
                }catch ( UnsupportedEncodingException e) {
                    tip = "字符编码转换失败.";
                }

                if (success) {
                    adapter.notifyDataSetChanged();
                } else {
                    Log.i("request", "load data failed --- tip:" + success+" --- "+tip);
                }

                // Runs on every outcome of onSuccess, so scrolling can start the next request.
                loadMoreComplete();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                loadMoreComplete();
            }
        });
    }

    private void loadMoreComplete() {
        isLoadingMoreData = false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();

        // Loads again on return only when nothing is shown; with no keyword yet, refreshData sends
        // no request.
        if (itemList.size() == 0) {
            refreshData();
        }
    }

    public void scrollToTop() {
        // Scrolls to the first row with an animation; the toolbar of the host screen can trigger
        // it.
        mAdapterView.smoothScrollToPosition(0);
    }
}
