/*
 * Target of JSON mapping for a push payload: a list of messages, each with a title, message text
 * and a custom string.
 */
package cn.dramerix.notify;

import java.io.Serializable;
import java.util.List;

/**
 * 推送消息列表，由 JSON 映射：{"content":[{"title":..,"message":..,"custom":..}]}
 */
public class NotificationEntity {
	/**
	 * Null when the JSON has no content array.
	 */
	private List<Message> content;

	public List<Message> getContent() {
		return content;
	}

	/**
	 * Serializable so Notifier can put it into an Intent as an extra.
	 */
	public static class Message implements Serializable {
		private static final long serialVersionUID = 1L;
		private String title;
		private String message;
		private String custom;

		public String getTitle() {
			return title;
		}

		public String getMessage() {
			return message;
		}

		public String getCustom() {
			return custom;
		}
	}
}
