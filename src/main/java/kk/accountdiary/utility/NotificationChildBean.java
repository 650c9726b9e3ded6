package kk.accountdiary.utility;

/**
 * One entry of the vendor's list of apps: an app (title, subtitle, icon, store link) or, with
 * notification set, a notice that the info screen leaves out.
 */
public class NotificationChildBean {
    private String title;
    private String subtitle;
    private String imagePath;
    private String link;
    private boolean notification;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public boolean isNotification() {
        return notification;
    }

    public void setNotification(boolean notification) {
        this.notification = notification;
    }
}
