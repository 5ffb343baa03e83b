package com.obsalio.ring.entity;

/**
 * The update check reply, mapped from JSON: {"content": {"update": ..., "url": ...}}. Both values
 * come Base64-encoded; update is "1" when a newer version exists, url is where to download it.
 */
public class VersionEntity {
	private Content content;

	public Content getContent() {
		return content;
	}

	public void setContent(Content content) {
		this.content = content;
	}

	/**
	 * Static so a JSON mapper can create it without an enclosing VersionEntity instance.
	 */
	public static class Content {
		/**
		 * Still Base64 here; decode before comparing with "1".
		 */
		private String update;
		private String url;

		public String getUpdate() {
			return update;
		}

		public void setUpdate(String update) {
			this.update = update;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}
}
