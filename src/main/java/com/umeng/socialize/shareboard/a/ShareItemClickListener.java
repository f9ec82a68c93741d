/*
 * Click handler for one platform entry on the share board. It closes the board's popup, then
 * either shows a network-unavailable toast or passes the platform and its SHARE_MEDIA to
 * shareWithPlatform.
 */
package com.umeng.socialize.shareboard.a;

import android.view.View;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.DeviceConfig;

class ShareItemClickListener implements View.OnClickListener{

	final a shareBoard;
	final SnsPlatform platform;
	ShareItemClickListener(a shareBoard, SnsPlatform platform){
		this.shareBoard = shareBoard;
		this.platform = platform;
	}
	
	@Override
	public void onClick(View v) {
		// The popup is dismissed before the network check, so the board closes even when the share
		// is refused.
		shareBoard.popup.dismiss();
		SHARE_MEDIA shareMedia = platform.mPlatform;
		// SMS sharing does not need a network connection
		if (!DeviceConfig.isNetworkAvailable(shareBoard.context) && shareMedia != SHARE_MEDIA.SMS) {
			// A duration of 0 is Toast.LENGTH_SHORT.
			Toast.makeText(shareBoard.context, "您的网络不可用,请检查网络连接...", 0).show();
			return;
		}
		shareBoard.shareWithPlatform(platform, shareMedia);
	}

}
