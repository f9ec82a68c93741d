/*
 * Shows one GIF at full screen width above a multi-column list of related GIFs, with the GIF's
 * tags as tappable chips and a share button in the same header. onCreateView builds the header,
 * footer, adapter and swipe-to-refresh layout, and hands the adapter the same itemList that
 * refreshData later fills. refreshData sends one request for bigImageId and, from that single
 * response, sizes and loads the header image, rebuilds the tag chips and replaces the related
 * items. bigImageId must be set and onCreateView must have run before refreshData is called,
 * because the request and its callbacks use both. The isRefreshData flag keeps a second request
 * from starting while one is pending, and the success and failure callbacks clear it.
 */
package im.weshine.gif;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huewu.pla.lib.MultiColumnListView;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.media.UMImage;

import cz.msebera.android.httpclient.Header;

import im.weshine.gif.Utilities.FlowLayout;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class GifDetailFragment extends Fragment  {

    /**
     * Set from outside the fragment; refreshData sends bigImageId as the request id, and the share
     * button passes both values on, with bigImageUrl replaced by the URL from each response.
     */
    public String bigImageId = null;
    public String bigImageUrl = null;

    private MultiColumnListView mAdapterView = null;
    private ImageGridAdapter adapter;
    private ImageLoader mLoader;
    private DisplayImageOptions options;

    private GifImageView imageview = null;
    private FlowLayout tagsContainer = null;
    private Button sharebtn = null;

    /**
     * True while a detail request is pending, so repeated pulls or calls to refreshData do not
     * start overlapping requests.
     */
    private boolean isRefreshData = false;
    /**
     * Screen width in pixels, measured once in onCreateView; it sets the header image width and
     * the full width of the progress strip.
     */
    int screenwidth = 0;

    /**
     * The adapter keeps this same list object, so refreshData changes it in place and then
     * notifies the adapter instead of assigning a new list.
     */
    private ArrayList<GifItem> itemList;
    /**
     * Replaced on every response that has a tags array; its size only decides whether the old
     * chips must be removed first.
     */
    private ArrayList<TagItem> tagsList = new ArrayList<TagItem>();

    private SwipeRefreshLayout swipeRefresh = null;
    private TextView footviewText = null;

   /**
    * A TextView used as a progress strip whose width grows from 0 to screenwidth while the header
    * image downloads; loadingParams is its own layout params object, changed and set back on each
    * update.
    */
   private TextView loadProgress = null;
   private RelativeLayout.LayoutParams loadingParams = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.git_list_with_pullrefresh, container, false);
        // Empty or failed URLs fall back to default_item, and disk caching must stay on because
        // onLoadingComplete reads the downloaded file back from the disk cache.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_item)
                .showImageOnFail(R.drawable.default_item)
                .resetViewBeforeLoading(true).cacheOnDisk(true)
                .build();

        mAdapterView = view.findViewById(R.id.list);
        itemList = new ArrayList<GifItem>();
        // The adapter casts this context to AppCompatActivity, so the host activity must be one.
        adapter = new ImageGridAdapter(getActivity(),itemList);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenwidth = displaymetrics.widthPixels;

        View headerView = inflater.inflate(R.layout.gif_detail_header, container, false);
        PLA_AbsListView.LayoutParams params = new PLA_AbsListView.LayoutParams(PLA_AbsListView.LayoutParams.MATCH_PARENT , PLA_AbsListView.LayoutParams.MATCH_PARENT);
        headerView.setLayoutParams(params);
        imageview = headerView.findViewById(R.id.imageView);
        loadProgress = headerView.findViewById(R.id.progressBar);

        // The strip starts at zero width so no progress shows before a download reports any.
        loadingParams = (RelativeLayout.LayoutParams)loadProgress.getLayoutParams();
        loadingParams.width = 0;
        loadProgress.setLayoutParams(loadingParams);


        mLoader = ImageLoader.getInstance();

        sharebtn = headerView.findViewById(R.id.share_btn);
        sharebtn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                Log.i("request","点击分享按钮");

                // Before the first response sets it, bigImageUrl holds whatever was assigned from
                // outside, null by default.
                UMImage image = new UMImage(GifDetailFragment.this.getActivity(), bigImageUrl );

                // This cast requires the host activity to be a GifDetailActivity.
                GifDetailActivity activity = (GifDetailActivity)getActivity();
                activity.shareImage(image,bigImageUrl,bigImageId);
            }
        });

        tagsContainer = headerView.findViewById(R.id.tag_btns_container);


        // As the only header it takes list position 0, which the item click handler below relies
        // on.
        mAdapterView.addHeaderView(headerView);



        View footview = inflater.inflate(R.layout.list_footer, container, false);
        PLA_AbsListView.LayoutParams paramsfooter = new PLA_AbsListView.LayoutParams(PLA_AbsListView.LayoutParams.MATCH_PARENT , PLA_AbsListView.LayoutParams.MATCH_PARENT);
        // 130 is in raw pixels, not dp, so the footer's physical height changes with screen
        // density.
        paramsfooter.height = 130;

        footview.setLayoutParams(paramsfooter);
        footviewText = footview.findViewById(R.id.textview);
        // Default footer text; endRefreshWithError swaps in a no-data text when a refresh ends
        // with an empty list.
        footviewText.setText("没有更多");
        mAdapterView.addFooterView(footview);
        mAdapterView.setAdapter(adapter);
        mAdapterView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {

                if (position != 0 && position <= itemList.size()) {
                    // Position 0 is the header view added above, so list positions are offset by
                    // one from itemList indices; the footer lies past the end.
                    GifItem gifItem = itemList.get(position - 1);
                    // For example, tapping position 3 opens a new detail screen for
                    // itemList.get(2).
                    GifDetailActivity.actionStart(getActivity(), gifItem.id);
                }
            }
        });
        swipeRefresh = view.findViewById(R.id.swipeRefresh);

        // A pull while a request is pending starts nothing new; the pending request's callback
        // stops the spinner.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }

        });

        return view;
    }

    /**
     * Stops the pull-to-refresh spinner by posting the change to the layout's message queue rather
     * than applying it right away.
     */
    private void endRefresh(){
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * Stops the spinner, marks an empty list in the footer, and shows the tip as a toast unless it
     * is the empty-result tip.
     */
    private void endRefreshWithError(String tip){
        endRefresh();
        if (itemList.size() == 0) {
            footviewText.setText("暂无数据.");
        }

        if (tip.equals("数据个数为0")){

        }else {
            Toast.makeText(getActivity(), tip, Toast.LENGTH_SHORT).show();
        }
    }




    /**
     * Fetches the detail for bigImageId and updates the header image, the tag chips and the
     * related list from one response; it does nothing if a request is already pending.
     */
    public void refreshData(){
        if (!isRefreshData) {
            isRefreshData = true;

            // Resets the progress strip to a visible, zero-width bar for the new download.
            loadProgress.setVisibility(View.VISIBLE);
            loadingParams.width = 0;
            loadProgress.setLayoutParams(loadingParams);

            String url = ApiManager.API_HTTP_ROOT + ApiManager.API_IMAGE_DETAIL;
            RequestParams params = new RequestParams();
            params.put("id", bigImageId);
            Log.i("request", "url:" + url + "----" + "id:" + bigImageId);

            ShinePleaseRestClient.get(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // A screen left before the answer has no context to show it in.
                    if (getActivity() == null) {
                        isRefreshData = false;
                        return;
                    }
                    // Stays false unless the "data" object parses; it decides between endRefresh
                    // and endRefreshWithError at the end.
                    boolean success = false;
                    String tip = "success";

                    // A non-200 code only records a tip; the body is still decoded and parsed
                    // afterwards.
                    if (statusCode != 200) {
                        tip = "网络请求失败.http code:" + statusCode;
                    }

                    try {
                        String jsonStr = new String(responseBody, "UTF-8");

                        try {

                            // The root must hold a "data" object, otherwise a JSONException sends
                            // the response down the error path.
                            JSONObject jsonRootDict = new JSONObject(jsonStr);
                            jsonRootDict = jsonRootDict.getJSONObject("data");

                            boolean imageRequested = false;
                            if (jsonRootDict.has("image")) {

                                Object imageObj = jsonRootDict.get("image");
                                if (imageObj instanceof JSONObject) {
                                    JSONObject headerDict = (JSONObject) imageObj;
                                    if (headerDict.has("url")) {

                                        String imageUrlStr = headerDict.getString("url");
                                        // Example: with w 200, h 150 and a 1080 px screen, whrate
                                        // is 0.75, so the header becomes 1080 by 810 pixels.
                                        int imagewidth = headerDict.getInt("w");
                                        int imageheight = headerDict.getInt("h");
                                        float whrate = (float) imageheight / (float) imagewidth;

                                        int realwidth = screenwidth;
                                        int realheight = (int) ((float) screenwidth * whrate);
                                        Log.i("request", "width --- height" + imagewidth + "---" + imagewidth +"====" + whrate);
                                        Log.i("request", "width --- height" + realwidth + "---" + realheight);

                                        imageview.getLayoutParams().width = realwidth;
                                        imageview.getLayoutParams().height = realheight;

                                        Log.i("request", imageUrlStr);
                                        // Later share taps use the URL of the image actually being
                                        // loaded.
                                        bigImageUrl = imageUrlStr;

                                        imageRequested = true;
                                        mLoader.displayImage(imageUrlStr, imageview, options,new ImageLoadingListener() {
                                            @Override
                                            public void onLoadingStarted(String imageUri, View view) {
                                                Log.i("request", "大图加载进度:onLoadingStarted");
                                            }

                                            @Override
                                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                                // Each way the load can end hides the strip; the
                                                // toast is shown only while the fragment still has a
                                                // context.
                                                loadProgress.setVisibility(View.GONE);
                                                if (getContext() != null) {
                                                    Toast.makeText(getContext(),"图片加载失败",Toast.LENGTH_LONG).show();
                                                }
                                                Log.i("request", "大图加载进度:onLoadingFailed");
                                            }

                                            @Override
                                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {


                                                // Sets the cached file as a URI so the GifImageView
                                                // decodes and animates the GIF itself instead of
                                                // showing the single Bitmap the loader decoded.
                                                File filepath = ImageLoader.getInstance().getDiskCache().get(imageUri);

                                                imageview.setImageURI(Uri.fromFile(filepath));


                                                loadProgress.setVisibility(View.GONE);

                                            }

                                            @Override
                                            public void onLoadingCancelled(String imageUri, View view) {
                                                loadProgress.setVisibility(View.GONE);

                                                Log.i("request", "大图加载进度:onLoadingCancelled");
                                            }
                                        }, new ImageLoadingProgressListener() {
                                            @Override
                                            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                                                // Example: 300 of 1200 bytes on a 1080 px screen
                                                // gives a strip 270 px wide.
                                                loadingParams.width = (int)((float)screenwidth * current / total);
                                                loadProgress.setLayoutParams(loadingParams);
                                            }
                                        });

                                    }
                                }
                            }
                            // With no image to load, the progress strip has nothing to show.
                            if (!imageRequested) {
                                loadProgress.setVisibility(View.GONE);
                            }

                            // Success is set once the header parsed; a later missing or malformed
                            // "related" array clears it again in the JSONException path.
                            success = true;

                            if (jsonRootDict.has("tags")) {

                                // The old chips are removed only when an earlier response produced
                                // tags; the list is then replaced below.
                                if (tagsList.size() > 0) {
                                    tagsContainer.removeAllViews();
                                }

                                Object tagsObj = jsonRootDict.get("tags");
                                if (tagsObj instanceof JSONArray) {
                                    JSONArray tagsArray = (JSONArray) tagsObj;
                                    tagsList = new ArrayList<TagItem>();
                                    int sizeInDP = 8;
                                    // 8 dp turned into pixels for the current density, e.g. 24 px
                                    // at density 3, used as both horizontal and vertical chip
                                    // spacing.
                                    int marginInDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeInDP, getResources()
                                            .getDisplayMetrics());
                                    for (int index = 0; index < tagsArray.length(); index++) {
                                        // Each element is cast to JSONObject, and an entry without
                                        // both "id" and "name" gets no chip.
                                        JSONObject tagObjc = (JSONObject) tagsArray.get(index);
                                        if (tagObjc.has("id") && tagObjc.has("name")) {
                                            final String tagid = tagObjc.getString("id");
                                            final String tagname = tagObjc.getString("name");


                                            TagItem tagItem = new TagItem(tagid, tagname);
                                            tagsList.add(tagItem);

                                            // Each tag becomes a single-line TextView chip styled
                                            // by tag_selector and added to the flow layout.
                                            TextView btn = new TextView(GifDetailFragment.this.getActivity());
                                            FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
                                            params.horizontal_spacing = marginInDp;
                                            params.vertical_spacing = marginInDp;
                                            btn.setLayoutParams(params);
                                            btn.setBackgroundResource(R.drawable.tag_selector);
                                            btn.setSingleLine();
                                            btn.setTextColor(ContextCompat.getColor(getContext(), R.color.dark));
                                            btn.setText(tagname);

                                            btn.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    Log.i("request", tagname + tagid);
                                                    Log.i("request", "tag clicked taginfo:" + tagid + "----> " + tagname);

                                                    HashMap<String, String> map = new HashMap<String,String>();
                                                    map.put("id",tagid);
                                                    map.put("name",tagname);

                                                    // Records an analytics event with the tag's id and
                                                    // name before opening that tag's page.
                                                    MobclickAgent.onEvent(getActivity(), "show_gif_detail",map);



                                                    TagHomepageActivity.actionStart(GifDetailFragment.this.getActivity(), tagid, tagname);
                                                }
                                            });

                                            tagsContainer.addView(btn);
                                        }
                                    }
                                }
                            }



                            JSONArray jsonArray = jsonRootDict.getJSONArray("related");

                            int arrayLength = jsonArray.length();
                            Log.i("request", "列表中图片个数:" + arrayLength);

                            // An empty array leaves the current list untouched and sets the
                            // empty-result tip, but success stays true, so endRefresh runs and no
                            // toast appears.
                            if (arrayLength > 0) {

                                // Parsed apart first, so a malformed item leaves the shown list whole.
                                ArrayList<GifItem> related = new ArrayList<GifItem>();
                                for (int index = 0; index < arrayLength; index++) {
                                    // Each item needs images.fixed_w and images.fixed_w_still, or
                                    // a JSONException ends parsing; w and h are read as strings
                                    // and parsed, so "200" becomes 200.0f.
                                    JSONObject jsonObject = (JSONObject) jsonArray.get(index);
                                    String itemid = jsonObject.getString("id");
                                    Log.i("request", itemid + "");
                                    JSONObject jsonImages = jsonObject.getJSONObject("images");
                                    JSONObject jsonImage = jsonImages.getJSONObject("fixed_w");

                                    JSONObject jsonStillImage = jsonImages.getJSONObject("fixed_w_still");

                                    String urlStr = jsonImage.getString("url");

                                    float imageWidth = Float.parseFloat(jsonImage.getString("w"));
                                    float imageHeight = Float.parseFloat(jsonImage.getString("h"));
                                    // Items with an empty id are dropped, so the list may end up
                                    // shorter than the array.
                                    if (!itemid.isEmpty()) {
                                        GifItem item = new GifItem(itemid, urlStr, imageWidth, imageHeight);
                                        item.stillImageUrl = jsonStillImage.getString("url");

                                        related.add(item);
                                    }
                                }
                                // Changed in place because the adapter holds this same list.
                                itemList.clear();
                                itemList.addAll(related);
                            } else {
                                tip = "数据个数为0";
                            }

                        } catch (JSONException e) {
                            success = false;
                            tip = "JSON解析错误";
                        }

                    } catch (UnsupportedEncodingException e) {
                        tip = "字符编码转换失败.";

                    }

                    if (success) {
                        adapter.notifyDataSetChanged();
                        endRefresh();
                    } else {
                        endRefreshWithError(tip);
                    }

                    // Cleared only after the view updates so another refresh cannot start during
                    // them.
                    isRefreshData = false;

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    String tip = "请求失败.";

                    // The flag is cleared before the attachment check, so a later refresh can
                    // still run even after a detached screen ignored this failure.
                    isRefreshData = false;
                    if (getActivity() != null) {
                        endRefreshWithError(tip);
                    }

                }
            });
        }
    }
}
