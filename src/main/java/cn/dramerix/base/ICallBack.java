/*
 * Callback that reports an outcome as a single state string.
 */
package cn.dramerix.base;

/**
 * 以状态字符串回调结果
 */
public interface ICallBack {
	void call(String state);
}
