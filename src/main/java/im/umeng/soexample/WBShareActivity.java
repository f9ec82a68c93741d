/*
 * Adds no members; all behaviour is inherited from WBShareCallBackActivity, under a class name in
 * this app's package.
 */
package im.umeng.soexample;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
