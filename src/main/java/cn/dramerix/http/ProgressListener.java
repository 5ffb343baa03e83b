/*
 * Three-stage listener for an async task, receiving an entity before, during and after the work.
 */
package cn.dramerix.http;

/**
 * 异步任务进度监听
 */
public interface ProgressListener<T> {
	void onPreExecute(T entity);

	void onProgressUpdate(T entity);

	void onPostExecute(T entity);
}
