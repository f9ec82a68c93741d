/*
 * Plain serializable holder of four strings: id, name, avatar and content, with no JSON
 * annotations.
 */
package im.weshine.gif.bean;

import java.io.Serializable;

public class FollowCommentData implements Serializable{

	public String id, name, avatar, content ;
}
