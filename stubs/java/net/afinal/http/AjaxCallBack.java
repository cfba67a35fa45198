// Stand-in for afinal's AjaxCallBack (net.tsz.afinal.http.AjaxCallBack, here net.afinal.http) as
// this app's fork has it: the failure callback gets the HTTP status (0 when no answer came) and
// the answer's body. FinalHttp calls every method on the main thread.
package net.afinal.http;

public abstract class AjaxCallBack<T> {

	public void onStart() {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(int errorNo, Object strMsg) {
	}
}
