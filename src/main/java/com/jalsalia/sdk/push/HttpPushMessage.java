/*
 * Holds one push message as a serializable bean: text, ids, colours, show and expiry times, a type
 * and value pair, a display style and an icon, plus a nested SpecialData with an Added extension.
 * Every field is set and read through plain accessors. The only derived values come from the two
 * int colour getters, which turn a "#RRGGBB" string into an opaque ARGB int and fall back to 0.
 * SpecialData and Added are non-static inner classes, so each instance needs an enclosing instance
 * of the class around it.
 */
package com.jalsalia.sdk.push;

import java.io.Serializable;

public class HttpPushMessage implements Serializable {
	
	private String content;// 推送的消息
	private String push_id;// 唯一id
	private String custom_property;// 自定义字段
	private String group_id;// 消息对应的组id
	/**
	 * Expected as "#" plus six hex digits; getIntContent_color strips every "#" and parses the
	 * rest as base 16.
	 */
	private String content_color;// 推送消息内容的字体颜色，格式：#FF0000
	private String title;// 通知的栏目名称
	private String title_color;
	private String bg_color;
	private String bg_pic;

	
	/**
	 * Stored as given; nothing in this class compares showTime or expiredTime with the clock.
	 */
	private long showTime;// 消息的显示时间
	private long expiredTime;// 消息的过期时间
	
	private int msg_type;// 消息类型
	
	private SpecialData specialData;
	
	private int type;
	private String value;
	private int cssType;// 悬浮窗内容展示样式

	
	private String icon;// 消息图标

	public String getBg_color() {
		return bg_color;
	}

	public String getBg_pic() {
		return bg_pic;
	}

	public String getContent() {
		return content;
	}

	public String getContent_color() {
		return content_color;
	}

	public int getCssType() {
		return cssType;
	}

	public String getCustom_property() {
		return custom_property;
	}

	public long getExpiredTime() {
		return expiredTime;
	}

	public String getGroup_id() {
		return group_id;
	}

	public String getIcon() {
		return icon;
	}

	/**
	 * Parses content_color and subtracts 0x1000000, which for a six-digit value sets the top byte
	 * to FF: "#FF0000" gives 16711680, minus 16777216 is -65536, i.e. 0xFFFF0000, opaque red. A
	 * null field, non-hex text, or eight hex digits above 0x7FFFFFFF throw inside the try, and the
	 * method then returns 0.
	 */
	public int getIntContent_color() {
		int content_color_int = 0x00000000;
		try {
			content_color_int = Integer.parseInt(content_color.replace("#", ""),
					16) - 0x1000000;
		} catch (Exception e) {

		}
		return content_color_int;
	}

	/**
	 * Same conversion for title_color: "#00FF00" gives 65280 - 16777216 = -16711936, i.e.
	 * 0xFF00FF00; null or unparsable text yields 0.
	 */
	public int getIntTitle_color() {
		int title_color_int = 0x00000000;
		try {
			title_color_int = Integer.parseInt(title_color.replace("#", ""), 16)
					- 0x1000000;
		} catch (Exception e) {

		}
		return title_color_int;
	}

	public int getMsg_type() {
		return msg_type;
	}

	public String getPush_id() {
		return push_id;
	}

	public long getShowTime() {
		return showTime;
	}

	public SpecialData getSpecialData() {
		return specialData;
	}

	public String getTitle() {
		return title;
	}

	public String getTitle_color() {
		return title_color;
	}

	public int getType() {
		return type;
	}

	public String getValue() {
		return value;
	}

	public void setBg_color(String bg_color) {
		this.bg_color = bg_color;
	}

	public void setBg_pic(String bg_pic) {
		this.bg_pic = bg_pic;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setContent_color(String content_color) {
		this.content_color = content_color;
	}

	public void setCssType(int cssType) {
		this.cssType = cssType;
	}

	public void setCustom_property(String custom_property) {
		this.custom_property = custom_property;
	}

	public void setExpiredTime(long expired_time) {
		this.expiredTime = expired_time;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setMsg_type(int msg_type) {
		this.msg_type = msg_type;
	}

	public void setPush_id(String push_id) {
		this.push_id = push_id;
	}

	public void setShowTime(long show_time) {
		this.showTime = show_time;
	}

	public void setSpecialData(SpecialData specialData) {
		this.specialData = specialData;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitle_color(String title_color) {
		this.title_color = title_color;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return "HttpPushMessage [content=" + content + ", push_id=" + push_id
				+ ", custom_property=" + custom_property + ", group_id="
				+ group_id + ", content_color=" + content_color + ", title="
				+ title + ", title_color=" + title_color + ", bg_color="
				+ bg_color + ", bg_pic=" + bg_pic + ", showTime=" + showTime
				+ ", expiredTime=" + expiredTime + ", msg_type=" + msg_type
				+ ", specialData=" + specialData + ", cssType=" + cssType
				+ ", icon=" + icon + ", type=" + type + ", value=" + value
				+ "]";
	}

	/**
	 * Not static, so each instance holds a reference to its enclosing message; status and added
	 * are plain carried values.
	 */
	public class SpecialData implements Serializable {

		private int status;
		private Added added;// 扩展消息

		public Added getAdded() {
			return added;
		}

		public int getStatus() {
			return status;
		}

		public void setAdded(Added added) {
			this.added = added;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		/**
		 * Also an inner class, one level deeper, so it can only be created through a SpecialData
		 * instance.
		 */
		public class Added implements Serializable {
			private String actId;
			
			private String picUrl;
			private String title;
			private String url;

			public String getActId() {
				return actId;
			}

			public String getPicUrl() {
				return picUrl;
			}

			public String getTitle() {
				return title;
			}

			public String getUrl() {
				return url;
			}

			public void setActId(String actId) {
				this.actId = actId;
			}

			public void setPicUrl(String picUrl) {
				this.picUrl = picUrl;
			}

			public void setTitle(String title) {
				this.title = title;
			}

			public void setUrl(String url) {
				this.url = url;
			}

		}
	}
}
