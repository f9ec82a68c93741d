/*
 * Serializable author fields, all public and null until set.
 */
package im.weshine.gif.bean;

import java.io.Serializable;

/** A post's author. */
public class User implements Serializable {
    public String uid;
    public String name;
    public String avatar;
}
