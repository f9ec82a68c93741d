/*
 * Generic envelope for API replies. data holds the payload of type T, meta holds the status code
 * and message, and pagination holds the paging state. Each field stays null when its key is
 * absent, so callers check meta before reading data.
 */
package im.weshine.gif.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BaseBean<T> implements Serializable {

    @Expose
    @SerializedName("data")
    public T data;

    @Expose
    @SerializedName("meta")
    public Meta meta;

    @Expose
    @SerializedName("pagination")
    public Pagination pagination;

    public class Meta {

        @Expose
        @SerializedName("status")
        public int status;

        @Expose
        @SerializedName("msg")
        public String msg;
    }

    public class Pagination {

        @Expose
        @SerializedName("first_page")
        public boolean firstPage;

        @Expose
        @SerializedName("last_page")
        public boolean lastPage;

        /**
         * Gson fills count and the paging fields as sent; nothing here checks them against each
         * other.
         */
        @Expose
        @SerializedName("count")
        public int count;

        @Expose
        @SerializedName("totalPage")
        public int totalPage;

        @Expose
        @SerializedName("totalCount")
        public int totalCount;

        @Expose
        @SerializedName("offset")
        public int offset;
    }
}
