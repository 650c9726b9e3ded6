package kk.accountdiary.datasources;

import java.io.Serializable;

/**
 * One account (a row of notesdata). Travels between screens as the "currentBean" extra.
 */
public class SingleAccountListBean implements Serializable {
	private int id;
	private String category;
	private String title;
	private String datetime;
	private String content;
	private String serverId;
	private boolean selected;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public boolean isSelected() {
		return selected;
	}
}
