/*
 * Base for background network tasks whose result is a BaseResp, forwarding progress and the final
 * response to an HttpCallBack on the UI thread. Subclasses implement doInBackground; onPostExecute
 * then chooses between the network-error callback and the normal result callback.
 */
package cn.dramerix.base;

import android.content.Context;
import android.os.AsyncTask;

import cn.dramerix.http.BaseResp;
import cn.dramerix.http.HttpCallBack;

/**
 * 网络任务基类：进度与结果回调给 HttpCallBack，连不上服务器时回调 onNetWorkError
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public abstract class BaseTask<P, G, R> extends AsyncTask<P, G, BaseResp> {
	protected Context mContext;
	private final HttpCallBack mCallBack;

	public BaseTask(HttpCallBack<?> callBack, Context context) {
		mCallBack = callBack;
		mContext = context;
	}

	public BaseTask(HttpCallBack<?> callBack) {
		// Leaves mContext null for tasks that need no context.
		this(callBack, null);
	}

	@Override
	protected void onProgressUpdate(G... values) {
		mCallBack.progress((Object[]) values);
	}

	@Override
	protected void onPostExecute(BaseResp resp) {
		// A null response or status "-1" means the server could not be reached; any other status,
		// including an HTTP error code such as "404", goes to call, so callers check isSuccess
		// themselves.
		if (resp == null || "-1".equals(resp.getStatus())) {
			mCallBack.onNetWorkError();
		} else {
			mCallBack.call(resp);
		}
	}
}
