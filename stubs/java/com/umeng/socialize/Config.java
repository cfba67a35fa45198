// Stand-in for the umeng social SDK's Config: the dialog the SDK shows while a share is under
// way. No share gets under way here, so it is never shown.
package com.umeng.socialize;

import android.app.Dialog;

public class Config {

	public static Dialog dialog;
}
