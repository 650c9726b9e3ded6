// Stand-in for the SwipeMenuListView library (com.baoyz.swipemenulistview), which no registry
// here serves.
package com.baoyz.swipemenulistview;

import android.content.Context;

public class SwipeMenuItem {
    private String title;

    public SwipeMenuItem(Context context) {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
