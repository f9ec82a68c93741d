/*
 * Gson-mapped holder for a single phone string read from the phone JSON key.
 */
package im.weshine.gif.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PhoneVerification implements Serializable {

    @SerializedName("phone")
    @Expose
    public String phone;

}
