// Stand-in for the Udesk SDK's UdeskSDKManager (customer-service chat). Nothing outside is
// reached: the user's details are kept here only, no chat connection is made (so no message
// arrives unread), and a chat opens the plain UdeskChatActivity stand-in.
package cn.udesk;

import android.content.Context;
import android.content.Intent;

import cn.udesk.activity.UdeskChatActivity;

import java.util.HashMap;
import java.util.Map;

public class UdeskSDKManager {

	private static final UdeskSDKManager INSTANCE = new UdeskSDKManager();

	private String sdkToken;
	private Map<String, String> userInfo = new HashMap<String, String>();
	private String registerId;

	public static UdeskSDKManager getInstance() {
		return INSTANCE;
	}

	public synchronized void setUserInfo(Context context, String sdkToken, Map<String, String> info) {
		this.sdkToken = sdkToken;
		this.userInfo = new HashMap<String, String>(info);
	}

	public synchronized void setRegisterId(Context context, String registerId) {
		this.registerId = registerId;
	}

	/** Opens the chat screen; the group id picks no one here. */
	public void lanuchChatByGroupId(Context context, String groupId) {
		context.startActivity(new Intent(context, UdeskChatActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/** No chat connection is ever made, so no message is waiting unread. */
	public int getCurrentConnectUnReadMsgCount() {
		return 0;
	}

	/** No chat connection is open, so there is none to close. */
	public void disConnectXmpp() {
	}
}
