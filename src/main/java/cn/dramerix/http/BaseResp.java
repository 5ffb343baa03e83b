/*
 * Response holder filled by HttpRequest: a status string plus the raw body text, with isSuccess
 * true only for status "0".
 */
package cn.dramerix.http;

/**
 * 响应基类：status "0" 为成功，"-1" 为无法连接，其他为 HTTP 状态码
 */
public class BaseResp {
	private String status;
	private String httpResult;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * HTTP error codes and "-1" both give false.
	 */
	public boolean isSuccess() {
		return "0".equals(status);
	}

	public String getHttpResult() {
		return httpResult;
	}

	public void setHttpResult(String httpResult) {
		this.httpResult = httpResult;
	}
}
