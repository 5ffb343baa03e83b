/*
 * Settings for one status-bar notification, read by Notifier to decide whether to post it, which
 * icon, sound and vibration to use, and what message the click intent carries.
 */
package cn.dramerix.notify;

/**
 * 一条通知栏通知的内容与设置
 */
public class NotificationIQ {
	/**
	 * Serves both as the notification id and as the PendingIntent request code, so a second
	 * notification with the same id replaces the first and its click intent.
	 */
	private int id;
	private String title;
	private String content;
	private NotificationEntity.Message message;
	/** -1 表示未指定 */
	private int icon = -1;
	private boolean sound;
	private boolean vibrate;
	/**
	 * Defaults to false, and Notifier posts nothing until it is set true.
	 */
	private boolean enable;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public NotificationEntity.Message getMessage() {
		return message;
	}

	public void setMessage(NotificationEntity.Message message) {
		this.message = message;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public boolean isSound() {
		return sound;
	}

	public void setSound(boolean sound) {
		this.sound = sound;
	}

	public boolean isVibrate() {
		return vibrate;
	}

	public void setVibrate(boolean vibrate) {
		this.vibrate = vibrate;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}
}
