package kk.accountdiary.datasources;

/**
 * One category of the main screen: its name, how many accounts it holds and its icon.
 */
public class AllAccountListBean {
	private String category;
	private int noOfItems;
	private int resourceId;

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public int getNoOfItems() {
		return noOfItems;
	}

	public void setNoOfItems(int noOfItems) {
		this.noOfItems = noOfItems;
	}

	public int getResourceId() {
		return resourceId;
	}

	public void setResourceId(int resourceId) {
		this.resourceId = resourceId;
	}
}
