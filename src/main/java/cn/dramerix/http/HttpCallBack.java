package cn.dramerix.http;

/**
 * 网络请求回调
 */
public interface HttpCallBack<T> {
	/** 请求结果 */
	void call(T response);

	/** 请求进度 */
	void progress(Object... values);

	/** 无法连接服务器 */
	void onNetWorkError();
}
