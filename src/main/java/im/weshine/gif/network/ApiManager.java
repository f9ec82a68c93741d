package im.weshine.gif.network;

/**
 * The rank pages, and the addresses the players use under these names (the same as
 * {@link ApiUrls}'s).
 */
public class ApiManager {
    /**
     * Holds a %s placeholder, so it needs formatting before use, unlike TOTAL_RANK.
     */
    public static final String ACT_RANK = ApiUrls.BASE_URL + "/h5/rank/activity/%s";
    public static final String TOTAL_RANK = ApiUrls.BASE_URL + "/h5/rank/total";

    /**
     * Aliases: changing an address in ApiUrls changes these too.
     */
    public static final String AUTHOR_PAGE = ApiUrls.AUTHOR_PAGE;
    public static final String POST_DETAIL = ApiUrls.POST_DETAIL;
    public static final String SHOW_LIST = ApiUrls.TEMPLATE_DETAIL;
    public static final String LIKE = ApiUrls.LIKE;
    public static final String FOLLOW_USER = ApiUrls.FOLLOW_USER;
    public static final String SHARE_POST = ApiUrls.SHARE_POST;
}
