/*
 * Gson-mapped user profile with counts, verification status, linked accounts, gender and money
 * amounts; Login nests it under detail. Two helpers turn the allow_bind and identity flags into
 * booleans.
 */
package im.weshine.gif.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;

public class UserInfo implements Serializable {
    @SerializedName("uid")
    @Expose
    public String uid;

    @SerializedName("avatar")
    @Expose
    public String avatar;

    @SerializedName("email")
    @Expose
    public String email;

    @SerializedName("nickname")
    @Expose
    public String nickname;

    @SerializedName("introduce")
    @Expose
    public String introduce;

    @SerializedName("post_num")
    @Expose
    public int post_num;

    @SerializedName("follow_num")
    @Expose
    public int follow_num;

    @SerializedName("fans_num")
    @Expose
    public int fans_num;

    @SerializedName("verify_status")
    @Expose
    public int verify_status;

    @SerializedName("verify_message")
    @Expose
    public String verify_message;

    @SerializedName("wechat")
    @Expose
    public String wechat;

    @SerializedName("weibo")
    @Expose
    public String weibo;

    @SerializedName("gender")
    @Expose
    public int gender;

    @SerializedName("real_name")
    public String realName;

    @SerializedName("reg_time")
    public long regTime;

    /**
     * Money amounts are BigDecimal so decimal values from JSON keep their exact digits.
     */
    @SerializedName("amount_money")
    public BigDecimal money;

    @SerializedName("total_money")
    public BigDecimal totalMoney;

    /**
     * Defaults for phone, identity and allow_bind; with identity 0, needIdentity returns true, and
     * canBind returns false until allow_bind is 1.
     */
    public String phone = "";
    public int identity = 0;
    public int allow_bind = 0;
    @SerializedName("message_num")
    @Expose
    public int message_num;

    public boolean canBind() {
        return allow_bind == 1;
    }

    /**
     * True for any identity other than 1, including the default 0 and negative values.
     */
    public boolean needIdentity() {
        return identity != 1;
    }

}
