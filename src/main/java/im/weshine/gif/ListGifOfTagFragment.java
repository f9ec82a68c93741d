/*
 * Shows the GIFs for one tag in a MultiColumnListView and fetches them from the GIF list endpoint
 * 30 entries at a time. Pulling down calls refreshData, which replaces the list with the first
 * page. Scrolling to the bottom calls loadMoreData, which appends the page at the current offset.
 * Both requests read tagItem.id, so tagItem must be set first, and onCreateView must run before
 * either because it creates itemList, the adapter and the footer text. The flags isRefreshData and
 * isLoadingMoreData keep a refresh and a load-more from running at the same time, and offset and
 * noMoreData carry paging state between responses.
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

public class ListGifOfTagFragment extends Fragment {

    /**
     * Set by the caller before any request: refreshData and loadMoreData read its id for the
     * tag_id parameter.
     */
    public TagItem tagItem = null;

    private  MultiColumnListView mAdapterView = null;
    private SwipeRefreshLayout swipeRefresh = null;
    /**
     * Set from the pagination total after each page; only onScroll reads it, so a direct
     * loadMoreData call still requests.
     */
    private boolean noMoreData = false;
    /**
     * Only one of this flag and isLoadingMoreData is ever set by a request; each is cleared in its
     * own response callbacks.
     */
    private boolean isRefreshData = false;
    private boolean isLoadingMoreData = false;
    // How far into the server's list the pages have read, dropped entries included.
    private int offset = 0;
    private TextView footviewText = null;


    private ImageGridAdapter adapter;

    /**
     * The same list object is handed to the adapter, so the callbacks change it in place and then
     * call notifyDataSetChanged.
     */
    public ArrayList<GifItem> itemList;

    /**
     * The fragment argument representing the page number.
     */
    public static final String ARG_PAGE = "ARG_PAGE";
    /**
     * The fragment's page number
     */
    private int mPage;

    /**
     * Returns a new instance of the fragment
     * for the given page number.
     */
    public static ListGifOfTagFragment newInstance(int page) {
        // The page number goes into the argument bundle, which the framework keeps when it
        // recreates the fragment.
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        ListGifOfTagFragment fragment = new ListGifOfTagFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup list, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.git_list_with_pullrefresh, list, false);

        mAdapterView = view.findViewById(R.id.list);

        //数据
        itemList = new ArrayList<>();


        // The adapter holds this itemList instance; assigning a new list later would leave the
        // adapter showing the old one.
        adapter = new ImageGridAdapter(getActivity(), itemList);


        //init foot view
        View footview = inflater.inflate(R.layout.list_footer, list, false);
        PLA_AbsListView.LayoutParams paramsfooter = new PLA_AbsListView.LayoutParams(PLA_AbsListView.LayoutParams.MATCH_PARENT, PLA_AbsListView.LayoutParams.MATCH_PARENT);
        // Height is in pixels.
        paramsfooter.height=130;
        footview.setLayoutParams(paramsfooter);
        footviewText = footview.findViewById(R.id.textview);
        footviewText.setText("上拉加载更多数据");

        mAdapterView.addFooterView(footview);

        mAdapterView.setAdapter(adapter);
        mAdapterView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(PLA_AdapterView<?> parent, View view,
                                    int position, long id) {
                // the footer view sits past the end of the item list
                if (position >= itemList.size()) {
                    return;
                }
                GifItem gifItem = itemList.get(position);
                // Only the item id is passed on to the detail screen.
                GifDetailActivity.actionStart(getActivity(), gifItem.id);
            }

        });

        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        // Every path through refreshData, including the early return, ends by turning the spinner
        // off through endRefresh.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            public void onRefresh() {
                refreshData();
            }

        });


        // Add loading when reach the bottom
        mAdapterView.setOnScrollListener(new PLA_AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(PLA_AbsListView absListView, int scrollState) {
            }

            @Override
            public void onScroll(PLA_AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Fires when the last row is on screen. For example, first 21 plus 10 visible
                // reaches a total of 31, so a load starts unless a request is running or the
                // server's total has been reached.
                if (firstVisibleItem + visibleItemCount >= totalItemCount
                        && !isLoadingMoreData
                        && !noMoreData
                        && !isRefreshData) {
                    loadMoreData();
                }
            }
        });

        return view;
    }



    /**
     * 下拉重新加载
     */
    public void refreshData() {

        // The first page is always requested at offset 0, whatever offset already holds.
        String url = ApiManager.API_HTTP_ROOT + ApiManager.API_GIF_LIST;
        final RequestParams params = new RequestParams();
        params.put("tag_id", tagItem.id);
        params.put("limit", 30);
        params.put("offset", 0);

        Log.i("request", "refreshData Tag url:"+url + " --- "+tagItem);

        // A refresh that arrives while either request is running sends nothing and only stops the
        // spinner.
        if (!isRefreshData && !isLoadingMoreData) {
            isRefreshData = true;
        }
        else {
            endRefresh();
            return;
        }

        ShinePleaseRestClient.get(url, params, new AsyncHttpResponseHandler() {

            //获取服务器上返回的JSON数组列表
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {

                boolean success = false;
                String tip = "success";

                // The status text is kept only if parsing does not overwrite it; it is shown only
                // when success stays false.
                if (i != 200) {
                    tip = "网络请求失败.http code:"+ i;
                }

                try {
                    // Charset errors are reported through their own tip, separate from JSON
                    // errors.
                    String sb = new String(bytes, "UTF-8");

                    //解释返回的JOSN字符串
                    try
                    {
                        JSONObject result = new JSONObject(sb);
                        JSONArray array = result.getJSONArray("data");

                        int count = array.length();
                        Log.i("request", count+ "");

                        if (count > 0) {
                            // The list is replaced only after a non-empty page has parsed whole. An
                            // empty, failed or unparsable refresh keeps the items already on screen.
                            ArrayList<GifItem> items = new ArrayList<>();
                            for (int j = 0; j < count; j++) {
                                JSONObject p = (JSONObject) array.get(j);
                                String itemid = p.getString("id");
                                Log.i("request", itemid + "");
                                JSONObject images = p.getJSONObject("images");

                                JSONObject fixedW = images.getJSONObject("fixed_w");
                                JSONObject stillImage = images.getJSONObject("fixed_w_still");
                                String gifUrl = fixedW.getString("url");
                                float width = Float.parseFloat(fixedW.getString("w"));
                                float height = Float.parseFloat(fixedW.getString("h"));

                                // Entries with an empty id are dropped, so itemList can grow by
                                // less than count. Later offsets and the total_count check use the
                                // server's count.
                                if (!itemid.isEmpty()) {
                                    GifItem item = new GifItem(itemid, gifUrl, width, height);
                                    item.stillImageUrl = stillImage.getString("url");
                                    items.add(item);
                                }
                            }
                            // The page is applied only after the loop ends, so a JSON error inside
                            // the loop leaves itemList and offset unchanged.
                            itemList.clear();
                            itemList.addAll(items);
                            offset = count;

                            // If every entry had an empty id, the list is now empty, success stays
                            // false and pagination is not read.
                            if (itemList.size() > 0){

                                // Set before pagination is read, so a response without pagination
                                // still redraws the new items; the JSON error tip is then ignored
                                // and noMoreData keeps its old value.
                                success = true;

                                JSONObject pagination = result.getJSONObject("pagination");
                                int total_count = pagination.getInt("total_count");
                                // Paging stops once the pages read reach the server's total. For
                                // example, 60 read with total_count 60 sets noMoreData, and
                                // onScroll stops calling loadMoreData.
                                if (offset >= total_count)
                                {
                                    noMoreData = true;
                                    footviewText.setText("没有更多数据");
                                }
                                else {
                                    noMoreData = false;
                                    footviewText.setText("上拉加载更多数据");
                                }

                                success = true;
                            }

                        }else{
                            tip = "数据个数为0";
                        }
                    }
                    catch (JSONException e)
                    {
                        tip = "JSON解析错误";
                    }

                }catch (UnsupportedEncodingException e){
                    tip = "字符编码转换失败.";
                }

                // On failure the spinner stops and a toast may show; the items on screen stay as
                // they were unless the list was just cleared.
                if (success) {
                    //刷新页面内容
                    adapter.notifyDataSetChanged();
                    endRefresh();
                }else {
                    endRefreshWithError(tip);
                }

                // Cleared on every success path so the next pull or scroll can start a request.
                isRefreshData = false;

                endRefresh();

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                String tip = "请求失败.";

                endRefreshWithError(tip);

                isRefreshData = false;

                endRefresh();
            }
        });


    }


    /**
     * Posted to the view's message queue so the spinner is changed on the UI thread; calling it
     * more than once just sets the same state again.
     */
    private void endRefresh() {
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    private void endRefreshWithError(String tip) {

        endRefresh();

        // The empty-list footer text appears only when nothing is shown; otherwise the footer text
        // from the last good page stays.
        if (itemList.size() == 0) {
            footviewText.setText("暂无数据.");
        }

        // The zero-count tip is not toasted. getContext is null once the fragment is detached,
        // which can happen before the response arrives.
        if (!tip.equals("数据个数为0") && getContext() != null) {
            Toast.makeText(getContext(), tip, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 底部上拉加载更多
     */
    public void loadMoreData(){

        // Returns without a request while a refresh or another load-more is running;
        // loadMoreComplete clears the flag when the response arrives.
        if (!isLoadingMoreData && !isRefreshData) {
            isLoadingMoreData = true;
        }
        else {
            return;
        }

        String url = ApiManager.API_HTTP_ROOT + ApiManager.API_GIF_LIST;
        RequestParams params = new RequestParams();
        params.put("tag_id", tagItem.id);
        params.put("limit", 30);
        // The offset is the number of entries already read. For example, with 30 read the next
        // request asks for items 30 to 59.
        params.put("offset", offset);

        Log.i("request","loadMoreData Tag url:"+url + " --- "+tagItem);

        // Unlike refreshData, this callback never touches the spinner and reports parse or
        // empty-page failures only in the log.
        ShinePleaseRestClient.get(url, params, new AsyncHttpResponseHandler() {

            //获取服务器上返回的JSON数组列表
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {

                boolean success = false;
                String tip = "success";

                if (i != 200) {
                    tip = "网络请求失败.http code:"+ i;
                }

                try {
                    String sb = new String(bytes, "UTF-8");

                    //解释返回的JOSN字符串
                    try
                    {
                        JSONObject result = new JSONObject(sb);
                        JSONArray array = result.getJSONArray("data");

                        int count = array.length();
                        Log.i("request", "列表中图片个数:"+count+ "");

                        if (count > 0) {
                            // Entries are collected locally first, so a JSON error partway through
                            // adds nothing to itemList and leaves offset unchanged; the next
                            // scroll asks for the same page again.
                            ArrayList<GifItem> items = new ArrayList<>();
                            for (int j = 0; j < count; j++) {
                                JSONObject p = (JSONObject) array.get(j);
                                String itemid = p.getString("id");

                                JSONObject images = p.getJSONObject("images");

                                JSONObject fixedW = images.getJSONObject("fixed_w");
                                JSONObject stillImage = images.getJSONObject("fixed_w_still");
                                String gifUrl = fixedW.getString("url");
                                float width = Float.parseFloat(fixedW.getString("w"));
                                float height = Float.parseFloat(fixedW.getString("h"));
                                if (!itemid.isEmpty()) {
                                    GifItem item = new GifItem(itemid, gifUrl, width, height);
                                    item.stillImageUrl = stillImage.getString("url");
                                    items.add(item);
                                }
                            }
                            // Appends after the existing items. For example, 30 shown plus a page
                            // of 30 gives 60 items and offset 60.
                            itemList.addAll(items);
                            offset += count;

                            if (itemList.size() > 0){

                                // Set before pagination is read, as in refreshData, so appended
                                // items are drawn even if pagination is missing.
                                success = true;

                                JSONObject pagination = result.getJSONObject("pagination");
                                int total_count = pagination.getInt("total_count");
                                if (offset >= total_count)
                                {
                                    noMoreData = true;
                                    footviewText.setText("没有更多数据");
                                }
                                else {
                                    noMoreData = false;
                                    footviewText.setText("上拉加载更多数据");
                                }
                            }

                        }else{
                            tip = "数据个数为0";
                        }
                    }
                    catch (JSONException e)
                    {
                        tip = "JSON解析错误";
                    }

                }catch (UnsupportedEncodingException e){
                    tip = "字符编码转换失败.";
                }

                Log.i("request","load more success --- tip:"+success + " --- "+tip);
                // A failed page shows no toast and leaves the footer as it was.
                if (success) {
                    //刷新页面内容
                    adapter.notifyDataSetChanged();
                }
                else {
                    Log.i("request","load data failed --- tip:"+success + " --- "+tip);
                }

                // Called whatever the result, so the flag always clears and scrolling can try
                // again.
                loadMoreComplete();
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                String tip = "请求失败.";
                // getActivity is null when the response arrives after the fragment has been
                // detached.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), tip, Toast.LENGTH_SHORT).show();
                }
                loadMoreComplete();
            }
        });
    }

    /**
     * Only the flag needs resetting; load-more has no spinner to stop.
     */
    private void loadMoreComplete() {
        isLoadingMoreData = false;
    }


    public void scrollToTop(){
        // Public so a host can bring the list back to the first row; it scrolls smoothly rather
        // than jumping.
        mAdapterView.smoothScrollToPosition(0);
    }
}
