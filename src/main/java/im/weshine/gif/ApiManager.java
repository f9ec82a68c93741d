/*
 * Holds the server base URL and the endpoint paths that are appended to it. Every field is public
 * static and not final, so any code can reassign them.
 */
package im.weshine.gif;

public class ApiManager {
    /**
     * The base comes from the gif.api.base system property, or a default host if that is unset.
     * The trailing slash lets endpoints be appended directly, e.g. base + "list.do".
     */
    public static String API_HTTP_ROOT = System.getProperty("gif.api.base", "http://api.sample-gif.example") + "/";  // api根地址
    public static String API_CATE_LIST = "cates.do";  // 获取分类数据
    public static String API_GIF_LIST = "list.do";  // 获取gif数据
    public static String API_TAG_BANNER_LIST = "tags.do";  // 获取tag数据和banner
    public static String API_IMAGE_DETAIL = "detail.do";  // 查询大图
    public static String API_SEARCH = "search.do";  // 查询图片
    public static String API_UPDATE = "update.do";  // 更新软件
}
