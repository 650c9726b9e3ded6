package kk.accountdiary.utility;

import android.content.Context;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

/**
 * The swipe menu of the lists: one item, Delete, at index 0.
 */
public class SwipeListMenuComponents {

    public static void applySwipeMenu(final Context context, SwipeMenuListView list) {
        list.setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(context);
                deleteItem.setTitle("Delete");
                menu.addMenuItem(deleteItem);
            }
        });
    }
}
