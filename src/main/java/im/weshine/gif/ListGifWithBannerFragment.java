/*
 * Shows one category's GIFs in a two-column list under a banner of up to four tag images, loading
 * the list in pages of 30 from the GIF list API. A pull-down, or an empty list on resume, runs
 * refreshData, which requests the banner tags and then the first page. Scrolling to the bottom
 * runs loadMoreData, which appends the next page starting at the stored offset. The flags
 * isRefreshData, isLoadingMoreData and noMoreData gate the scroll trigger and the banner request,
 * and refreshCount lets a load-more response that began before a refresh be dropped. Tapping a
 * list row opens the GIF detail screen; tapping a banner image opens the tag page.
 */
package im.weshine.gif;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.huewu.pla.lib.MultiColumnListView;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class ListGifWithBannerFragment extends Fragment{

    public static final String ARG_PAGE = "ARG_PAGE";
    public static final String ARG_TITLE = "ARG_TITLE";

    private int mPage;
    /**
     * Read from the arguments in onCreate; its id is sent as the cid parameter of every request.
     */
    private TitleItem titleItem = null;

    private MultiColumnListView mAdapterView = null;
    private ImageGridAdapter adapter;
    /**
     * The adapter is built on this very list, so pages change it in place with clear and addAll
     * and then call notifyDataSetChanged; assigning a new list would leave the adapter showing the
     * old one.
     */
    private ArrayList<GifItem> itemList;
    /**
     * Rebuilt by each banner response that has at least one entry.
     */
    private ArrayList<TagItem> tagsArrayList = null;
    /**
     * Parallel to textViewArrayList: entry i of both comes from the same header slot, so banner
     * tag i sets both its image and its label.
     */
    private ArrayList<ImageView> imageViewArrayList;
    private ArrayList<TextView> textViewArrayList;
    /**
     * Paired by index with textViewsId, giving four banner slots.
     */
    private int[] imagesId = new int[]{R.id.image0, R.id.image1, R.id.image2, R.id.image3};
    private int[] textViewsId = new int[]{R.id.text0, R.id.text1, R.id.text2, R.id.text3};

    private SwipeRefreshLayout swipeRefresh = null;
    /**
     * Set from the pagination total_count after each page; while true, scrolling to the bottom
     * requests nothing.
     */
    private boolean noMoreData = false;
    /**
     * Set when the banner or list request starts, and cleared only when the list request finishes
     * or fails.
     */
    private boolean isRefreshData = false;
    private boolean isLoadingMoreData = false;//避免重复请求更多数据
    // How far into the server's list the pages have read, dropped entries included.
    private int offset = 0;
    // Counts refreshes, so a page asked for before one is not added to the list it replaced.
    private int refreshCount = 0;
    /**
     * Shows the load state: more to load, no more data, or no data when a refresh fails with an
     * empty list.
     */
    private TextView footviewText = null;

    /**
     * The page number and titleItem go into the arguments Bundle, so a fragment rebuilt from its
     * arguments alone has both.
     */
    public static ListGifWithBannerFragment newInstance(int page, TitleItem titleItem) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        ListGifWithBannerFragment fragment = new ListGifWithBannerFragment();
        args.putSerializable(ARG_TITLE, titleItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the arguments set by newInstance; without them getArguments() returns null.
        mPage = getArguments().getInt(ARG_PAGE);
        titleItem = (TitleItem) getArguments().getSerializable(ARG_TITLE);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.git_list_with_pullrefresh, container, false);

        mAdapterView = view.findViewById(R.id.list);
        // A new empty list each time the view is built, so onResume sees size 0 and refreshes it.
        itemList = new ArrayList<GifItem>();
        adapter = new ImageGridAdapter(getActivity(), itemList);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int screenwidth = displaymetrics.widthPixels;
        // Two columns with 4 px left between them: a 1080 px wide screen gives (1080 - 4) / 2 =
        // 538 px per banner image.
        int width = (int)((screenwidth-4)/2.0);

        //添加headerview
        imageViewArrayList = new ArrayList<ImageView>();
        textViewArrayList = new ArrayList<TextView>();
        View headerView = inflater.inflate(R.layout.catalog_list_header, container, false);
        PLA_AbsListView.LayoutParams params = new PLA_AbsListView.LayoutParams(
                PLA_AbsListView.LayoutParams.MATCH_PARENT,
                PLA_AbsListView.LayoutParams.MATCH_PARENT
        );
        // The header is half the screen width tall, e.g. 540 px on 1080 px, which fits two rows of
        // 538 x 269 px images.
        params.height = screenwidth/2;
        headerView.setLayoutParams(params);
        // Slots whose image view is absent from the layout are skipped, so the image and text
        // lists can hold fewer than four entries but always the same number.
        for(int i=0; i<imagesId.length; i++) {
            GifImageView imageView = headerView.findViewById(imagesId[i]);
            if (imageView == null) {
                continue;
            }

            ViewGroup.LayoutParams para = imageView.getLayoutParams();
            para.width = width;
            para.height = width/2;
            imageView.setLayoutParams(para);

            imageViewArrayList.add(imageView);
            TextView textView = headerView.findViewById(textViewsId[i]);
            textViewArrayList.add(textView);
        }
        mAdapterView.addHeaderView(headerView);

        //footerview
        View footview = inflater.inflate(R.layout.list_footer, container, false);
        PLA_AbsListView.LayoutParams paramsfooter = new PLA_AbsListView.LayoutParams(
                PLA_AbsListView.LayoutParams.MATCH_PARENT,
                PLA_AbsListView.LayoutParams.MATCH_PARENT
        );
        // LayoutParams heights are in raw pixels, so the footer is 130 px tall whatever the screen
        // density.
        paramsfooter.height = 130;
        footview.setLayoutParams(paramsfooter);
        footviewText = footview.findViewById(R.id.textview);
        footviewText.setText("上拉加载更多数据");
        mAdapterView.addFooterView(footview);

        mAdapterView.setAdapter(adapter);
        mAdapterView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header view, so list items are offset by one; the footer row
                // sits past the last item.
                if (position == 0 || position > itemList.size()) {
                    //header or footer
                } else {
                    // Position 1 maps to itemList index 0; with 30 items, position 30 is the last
                    // item and 31 is the footer, which the check above skips.
                    GifItem item = itemList.get(position - 1);
                    String gifId = item.id;
                    Log.i("request", "item clicked position:" + position);
                    Log.i("request", "item clicked gifId:" + gifId);

                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("id", gifId);
                    // Sends an analytics event carrying the clicked GIF's id before opening its
                    // detail screen.
                    MobclickAgent.onEvent(getActivity(), "show_gif_detail", map);

                    GifDetailActivity.actionStart(getActivity(), gifId);
                }
            }
        });

        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        mAdapterView.setOnScrollListener(new PLA_AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(PLA_AbsListView plaAbsListView, int scrollState) {
            }

            @Override
            public void onScroll(PLA_AbsListView plaAbsListView, int first, int visibleCount, int totalCount) {
                // 最后的条目是否可见
                boolean isBottom = first + visibleCount >= totalCount;
                if (isBottom && !isLoadingMoreData && !noMoreData && !isRefreshData) {
                    loadMoreData();
                }
            }
        });

        return view;
    }

    /**
     * Rebinds the visible rows without changing the data, so the adapter redraws them.
     */
    public void refreshAutoPlay() {
        Log.i("autoplay", "refreshAutoPlay");
        adapter.notifyDataSetChanged();
    }

    //下拉刷新
    public void refreshData() {
        // The banner request must start first: refreshHeader returns early while isRefreshData is
        // set, and refreshList always sets it, so swapping these calls would skip the banner.
        refreshHeader();
        refreshList();
        // Shows the spinner for refreshes not begun by a pull gesture too, such as the one from
        // onResume.
        swipeRefresh.setRefreshing(true);
    }

    private void refreshHeader() {
        String url = ApiManager.API_HTTP_ROOT + ApiManager.API_TAG_BANNER_LIST;
        RequestParams params = new RequestParams();

        // No banner is requested without a category id or while another refresh or a page load is
        // in flight.
        if (titleItem == null || titleItem.id == null || isRefreshData || isLoadingMoreData) {
            return;
        }
        isRefreshData = true;
        params.put("cid", titleItem.id);

        Log.i("request", "refreshHeader - url:" + url + " --- " + titleItem.id);
        ShinePleaseRestClient.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String tip = "success";
                boolean success = false;
                // A non-200 status only sets the tip; the body is still parsed, and a later error
                // replaces the tip.
                if (statusCode != 200) {
                    tip = "网络请求失败.http code:" + statusCode;
                }

                try {
                    String jsonStr = new String(responseBody, "UTF-8");
                    try {
                        JSONObject jsonRes = new JSONObject(jsonStr);
                        JSONArray jsonArray = jsonRes.getJSONArray("data");
                        int arrayLength = jsonArray.length();
                        Log.i("request", "列表中banner个数:" + arrayLength + "");
                        // An empty data array leaves tagsArrayList and the header views as they
                        // were, so the previous banner stays.
                        if (arrayLength > 0) {
                            tagsArrayList = new ArrayList<TagItem>();
                            for (int i = 0; i < arrayLength; i++) {
                                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                                // The banner id arrives as a JSON number and is kept as a string,
                                // as TagItem and the tag page take it.
                                String id = String.valueOf(jsonObject.getInt("id"));
                                String name = jsonObject.getString("name");
                                String url = jsonObject.getString("imgurl");

                                TagItem tagItem = new TagItem(id, name);
                                tagItem.imageUrl = url;
                                tagsArrayList.add(tagItem);
                            }
                            if (tagsArrayList.size() > 0) {
                                success = true;
                            }
                        } else {
                            tip = "数据个数为0";
                        }
                    } catch (JSONException e) {
                        tip = "JSON解析错误";
                    }
                } catch (UnsupportedEncodingException e) {
                    tip = "字符编码转换失败.";
                }

                if (success) {
                    // 只填充头部已有的图片位
                    for(int i=0; i<tagsArrayList.size() && i<imageViewArrayList.size(); i++) {
                        final ImageView imageView = imageViewArrayList.get(i);
                        final TagItem tagItem = tagsArrayList.get(i);
                        TextView textView = textViewArrayList.get(i);
                        textView.setText(tagItem.name);

                        // When loading completes, the view is pointed at the file in the image
                        // loader's disk cache rather than the decoded Bitmap, so the GifImageView
                        // decodes the file itself.
                        ImageLoader.getInstance().displayImage(tagItem.imageUrl, imageView, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                File filepath = ImageLoader.getInstance().getDiskCache().get(imageUri);
                                imageView.setImageURI(Uri.fromFile(filepath));
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {
                            }
                        });
                        // The listener captures this response's tagItem and is set again on each
                        // banner refresh, so a tap opens the tag currently shown in that slot.
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                TagHomepageActivity.actionStart(getActivity(), tagItem.id, tagItem.name);
                            }
                        });
                    }

                } else {
                    Log.i("request", "load header data failed --- tip:" + success + " --- " + tip);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });

    }

    private void refreshList() {
        String url = ApiManager.API_HTTP_ROOT + ApiManager.API_GIF_LIST;
        RequestParams params = new RequestParams();
        // First page: 30 items starting at entry 0.
        params.put("cid", titleItem.id);
        params.put("limit", 30);
        params.put("offset", 0);

        Log.i("request", "url:" + url);

        // When called from refreshData, refreshHeader has usually just set isRefreshData; here it
        // is reset and the spinner stopped before this request claims the flag and refreshData
        // shows the spinner again.
        if (isRefreshData || isLoadingMoreData) {
            isRefreshData = false;
            swipeRefresh.setRefreshing(false);
        }
        // Bumping the counter makes any load-more request still in flight see a different
        // refreshCount and drop its page.
        refreshCount++;
        isRefreshData = true;

        ShinePleaseRestClient.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String tip = "success";
                boolean success = false;
                if (statusCode != 200) {
                    tip = "网络请求失败.http code:" + statusCode;
                }

                try {
                    String jsonStr = new String(responseBody, "UTF-8");
                    try {
                        JSONObject jsonRes = new JSONObject(jsonStr);
                        JSONArray jsonArray = jsonRes.getJSONArray("data");
                        int arrayLength = jsonArray.length();
                        Log.i("request", "列表中图片个数:" + arrayLength + "");
                        if (arrayLength > 0) {
                            // The old items are replaced only when the new page is non-empty and
                            // parsed whole, so an empty or bad response keeps the current list.
                            ArrayList<GifItem> items = new ArrayList<GifItem>();
                            for (int i = 0; i < arrayLength; i++) {
                                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                                // Entries with an empty id are dropped below but still counted in
                                // arrayLength.
                                String id = jsonObject.getString("id");

                                JSONObject imageObject = jsonObject.getJSONObject("images");
                                JSONObject jsonImageObject = imageObject.getJSONObject("fixed_w");
                                JSONObject stillImageObject = imageObject.getJSONObject("fixed_w_still");

                                String fixedWImageUrl = jsonImageObject.getString("url");
                                float w = Float.parseFloat(jsonImageObject.getString("w"));
                                float h = Float.parseFloat(jsonImageObject.getString("h"));
                                if (!"".equals(id)) {
                                    GifItem item = new GifItem(id, fixedWImageUrl, w, h);
                                    item.stillImageUrl = stillImageObject.getString("url");
                                    items.add(item);
                                }
                            }
                            itemList.clear();
                            itemList.addAll(items);
                            // Offset counts entries read, not items kept: 30 entries with two
                            // empty ids leave 28 items and an offset of 30.
                            offset = arrayLength;
                            if (itemList.size() > 0) {
                                success = true;
                                JSONObject paginationObject = jsonRes.getJSONObject("pagination");
                                int totalCount = paginationObject.getInt("total_count");

                                // Once the entries read reach total_count, scroll loading stops;
                                // 30 read of 30 total sets noMoreData.
                                if (offset >= totalCount) {
                                    noMoreData = true;
                                    footviewText.setText("没有更多数据");
                                } else {
                                    noMoreData = false;
                                    footviewText.setText("上拉加载更多数据");
                                }
                            }
                        } else {
                            tip = "数据个数为0";
                        }
                    } catch (JSONException e) {
                        tip = "JSON解析错误";
                    }
                } catch (UnsupportedEncodingException e) {
                    tip = "字符编码转换失败.";
                }

                Log.i("request", "success --- tip:"+success+" --- "+tip);
                // Only a successful parse redraws the list; on failure endRefreshWithError stops
                // the spinner and may show the tip.
                if (success) {
                    adapter.notifyDataSetChanged();
                    endRefresh();
                } else {
                    endRefreshWithError(tip);
                }

                // Clearing the flag lets scroll loading and the next banner request run again.
                isRefreshData = false;
                endRefresh();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Transport failures show one fixed message whatever the status code.
                String tip = "请求失败.";
                endRefreshWithError(tip);
                isRefreshData = false;
                endRefresh();
            }
        });
    }

    /**
     * Posting runs setRefreshing(false) on the view's message queue after the code now running, so
     * a setRefreshing(true) later in the same pass, as at the end of refreshData, does not undo
     * it.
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
     * The footer shows no data only if the list is still empty; a failed refresh over existing
     * items keeps their footer text.
     */
    private void endRefreshWithError(String tip) {
        endRefresh();

        if (itemList.size() == 0) {
            footviewText.setText("暂无数据.");
        }

        // An empty response is not toasted, and no toast is shown once the fragment is detached
        // from its activity.
        if (!tip.equals("数据个数为0") && getActivity() != null) {
            Toast.makeText(getActivity(), tip, Toast.LENGTH_SHORT).show();
        }
    }

    //上拉加载更多数据
    public void loadMoreData() {
        if (isLoadingMoreData) {
            return;
        }
        isLoadingMoreData = true;

        String url = ApiManager.API_HTTP_ROOT + ApiManager.API_GIF_LIST;
        RequestParams params = new RequestParams();
        params.put("cid", titleItem.id);
        params.put("limit", 30);
        // Offset is the count of entries read, so 30 read ask for items 30 to 59 next, dropped
        // entries included.
        params.put("offset", offset);

        Log.i("request", "load more url:" + url);

        // Snapshot of the refresh counter when this page is requested, compared when its response
        // arrives.
        final int pageOf = refreshCount;
        ShinePleaseRestClient.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A refresh started meanwhile, e.g. refreshCount going from 3 to 4, means this
                // page was read at the old offset, so it is dropped and only the loading flag is
                // cleared.
                if (pageOf != refreshCount) {
                    loadMoreComplete();
                    return;
                }
                String tip = "success";
                boolean success = false;
                if (statusCode != 200) {
                    tip = "网络请求失败.http code:" + statusCode;
                }

                try {
                    String jsonStr = new String(responseBody, "UTF-8");
                    try {
                        JSONObject jsonRes = new JSONObject(jsonStr);
                        JSONArray jsonArray = jsonRes.getJSONArray("data");
                        int arrayLength = jsonArray.length();
                        Log.i("request", "列表中图片个数:" + arrayLength + "");
                        if (arrayLength > 0) {
                            ArrayList<GifItem> items = new ArrayList<GifItem>();
                            for (int i = 0; i < arrayLength; i++) {
                                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                                String id = jsonObject.getString("id");

                                JSONObject imageObject = jsonObject.getJSONObject("images");
                                JSONObject jsonImageObject = imageObject.getJSONObject("fixed_w");
                                JSONObject stillImageObject = imageObject.getJSONObject("fixed_w_still");

                                String fixedWImageUrl = jsonImageObject.getString("url");
                                float w = Float.parseFloat(jsonImageObject.getString("w"));
                                float h = Float.parseFloat(jsonImageObject.getString("h"));
                                if (!"".equals(id)) {
                                    GifItem item = new GifItem(id, fixedWImageUrl, w, h);
                                    item.stillImageUrl = stillImageObject.getString("url");
                                    items.add(item);
                                }
                            }
                            itemList.addAll(items);
                            // Offsets add up across pages: 30 then 30 gives 60, and with
                            // total_count 55, 60 >= 55 sets noMoreData.
                            offset += arrayLength;
                            // The size includes earlier pages, so success holds whenever the list
                            // is non-empty, even if this page added nothing.
                            if (itemList.size() > 0) {
                                //加载更多
                                success = true;
                                JSONObject paginationObject = jsonRes.getJSONObject("pagination");
                                int totalCount = paginationObject.getInt("total_count");

                                if (offset >= totalCount) {
                                    noMoreData = true;
                                    footviewText.setText("没有更多数据");
                                } else {
                                    noMoreData = false;
                                    footviewText.setText("上拉加载更多数据");
                                }
                            }
                        } else {
                            tip = "数据个数为0";
                        }
                    } catch (JSONException e) {
                        tip = "JSON解析错误";
                    }
                } catch (UnsupportedEncodingException e) {
                    tip = "字符编码转换失败.";
                }

                Log.i("request", "load more success --- tip:"+success+" --- "+tip+" 当前图片总数:"+itemList.size());
                // A failed page is only logged, not toasted; clearing the flag below lets the next
                // scroll to the bottom try the same offset again.
                if (success) {
                    adapter.notifyDataSetChanged();
                } else {
                    Log.i("request", "load data failed --- tip:" + success + " --- " + tip);
                }
                loadMoreComplete();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The toast needs an attached activity; the loading flag is cleared either way so
                // scrolling can retry.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "请求失败.", Toast.LENGTH_SHORT).show();
                }
                loadMoreComplete();
                isLoadingMoreData = false;
            }
        });
    }

    /**
     * Clears the load-more flag, re-enabling the scroll trigger once a page response is handled or
     * dropped.
     */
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
        // Runs on first display, since the view starts with an empty list, and again on each
        // resume after a refresh that left the list empty.
        if (itemList.size() == 0) {
            refreshData();
        }
    }

    public void scrollToTop() {
        Log.i("request", "scrollToTop");
        // Position 0 is the header, so this scrolls back to the banner.
        mAdapterView.smoothScrollToPosition(0);
    }
}
