/*
 * Downloads XML from a given URL and parses it with the content parser from XmlParseFactory. Only
 * the first parsed ContentEntity is put on the response. This task is built without a Context, and
 * any exception sets status "-1".
 */
package com.obsalio.ring.task;

import cn.dramerix.base.BaseTask;
import cn.dramerix.http.BaseResp;
import cn.dramerix.http.HttpCallBack;
import cn.dramerix.http.HttpRequest;
import cn.dramerix.tools.Log;
import cn.dramerix.tools.StringUtil;
import cn.dramerix.xml.Parser;

import com.obsalio.ring.entity.ContentEntity;
import com.obsalio.ring.resp.ContentResp;
import com.obsalio.ring.xml.XmlParseFactory;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;

public class GetContentTask extends BaseTask<Void, Void, Void> {
	private String url;

	public GetContentTask(HttpCallBack<ContentResp> iCall,
			String url) {
		super(iCall);
		this.url = url;
	}

	@Override
	protected BaseResp doInBackground(Void... param) {
		HttpRequest request = new HttpRequest(ContentResp.class);
		ContentResp resp = new ContentResp();
		try {
			if (resp != null) {
				// Parsing does not check isSuccess; only an empty body skips it.
				resp = (ContentResp) request.execute(url);
				String xmlStr = resp.getHttpResult();
				if (!StringUtil.isEmpty(xmlStr)) {
					// The text is trimmed so that no leading whitespace comes before the XML
					// declaration, and getBytes uses the platform default charset.
					InputStream in = new ByteArrayInputStream(xmlStr
							.trim().getBytes());
					Parser parser = XmlParseFactory
							.creator(XmlParseFactory.CONTENT_PARSER);
					List<ContentEntity> list = (List<ContentEntity>) parser.parse(in);
					// An empty or null list leaves the entity unset, and the status stays whatever
					// execute gave.
					if (list != null && list.size() > 0) {
						resp.setmContentEntity(list.get(0));
					}
				}
			}
		} catch (Exception ex) {
			Log.e("获取content item数据异常："+ex);
			resp.setStatus("-1");
		}finally{
			// Released even when parsing throws; the failure is marked with "-1" above.
			request.release();
		}
		return resp;
	}

}
