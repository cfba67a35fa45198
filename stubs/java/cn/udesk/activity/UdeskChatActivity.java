// Stand-in for the Udesk SDK's customer-service chat screen: a plain, empty Activity. No chat
// service is reached.
package cn.udesk.activity;

import android.app.Activity;

public class UdeskChatActivity extends Activity {
}
