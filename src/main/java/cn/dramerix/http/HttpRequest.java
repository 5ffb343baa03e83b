/*
 * Builds a GET URL from an ordered list of encoded query parameters, sends it with fixed timeouts,
 * and reads the whole body as UTF-8 text into a fresh instance of the given response class.
 * Failures to connect or read become status "-1" instead of being thrown, so callers such as
 * BaseTask get a single return value. The connection is kept in a field so release can disconnect
 * it from outside execute.
 */
package cn.dramerix.http;

import cn.dramerix.tools.Log;
import cn.dramerix.tools.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * GET 请求，结果放入指定的响应类
 */
public class HttpRequest {
	/**
	 * Connect and read timeout in milliseconds, 15 seconds.
	 */
	private static final int TIMEOUT = 15000;

	private final Class<? extends BaseResp> respClass;
	/**
	 * Each entry is a {key, value} pair; a list rather than a map keeps insertion order and allows
	 * repeated keys.
	 */
	private final List<String[]> params = new ArrayList<String[]>();
	private HttpURLConnection conn;

	public HttpRequest(Class<? extends BaseResp> respClass) {
		this.respClass = respClass;
	}

	/** 按顺序追加参数，可重复 */
	public void addParameter(String key, String value) {
		params.add(new String[] { key, value });
	}

	/**
	 * 请求 url：HTTP 200 时 status 为 "0"，否则为状态码；无法连接时为 "-1"
	 */
	public BaseResp execute(String url) {
		BaseResp resp;
		try {
			// The response class needs an accessible no-argument constructor; otherwise execute
			// throws IllegalArgumentException instead of returning a response.
			resp = respClass.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(e);
		}
		InputStream in = null;
		try {
			conn = (HttpURLConnection) new URL(buildUrl(url)).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			int code = conn.getResponseCode();
			in = code < HttpURLConnection.HTTP_BAD_REQUEST ? conn.getInputStream() : conn.getErrorStream();
			if (in != null) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
				resp.setHttpResult(out.toString("UTF-8"));
			}
			// Only 200 counts as success; another 2xx such as 204 becomes status "204".
			resp.setStatus(code == HttpURLConnection.HTTP_OK ? "0" : String.valueOf(code));
		} catch (IOException e) {
			Log.e("http request failed: " + url, e);
			// "-1" is the status BaseTask reads as a network error.
			resp.setStatus("-1");
		} finally {
			StreamUtil.closeSilently(in);
		}
		return resp;
	}

	private String buildUrl(String url) throws UnsupportedEncodingException {
		if (params.isEmpty()) {
			return url;
		}
		StringBuilder sb = new StringBuilder(url);
		if (!url.endsWith("?") && !url.endsWith("&")) {
			sb.append(url.indexOf('?') < 0 ? '?' : '&');
		}
		for (int i = 0; i < params.size(); i++) {
			String[] p = params.get(i);
			if (i > 0) {
				sb.append('&');
			}
			// Keys and values are form-encoded as UTF-8; a null value becomes empty, giving "k=".
			sb.append(URLEncoder.encode(p[0], "UTF-8")).append('=')
					.append(URLEncoder.encode(p[1] == null ? "" : p[1], "UTF-8"));
		}
		return sb.toString();
	}

	/** 断开连接 */
	public void release() {
		// The field is cleared after disconnecting, so a second call does nothing.
		if (conn != null) {
			conn.disconnect();
			conn = null;
		}
	}
}
