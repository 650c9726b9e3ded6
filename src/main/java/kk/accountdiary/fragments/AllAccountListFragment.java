/*
 * Shows one row per category with its note count, merging categories that have notes (counted from
 * notesdata) with categories from categoryTable that have none, sorted by name. onCreateView wires
 * the list, a swipe menu whose first item deletes, long-press to open that menu, and an add button
 * that hides on scrolling down and reappears on scrolling up. onStart, updateSyncUI and every add
 * or delete rebuild the rows through refreshList, which fills the shared lists that the adapter
 * reads by position. The static instance from getThis lets other code reach the most recently
 * created fragment.
 */
package kk.accountdiary.fragments;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.github.clans.fab.FloatingActionButton;
import com.inno.account_diary.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import kk.accountdiary.activity.AllAccountListActivity;
import kk.accountdiary.activity.SingleAccountListActivity;
import kk.accountdiary.backup.ServerSyncUtils;
import kk.accountdiary.datasources.AllAccountListBean;
import kk.accountdiary.utility.Common;
import kk.accountdiary.utility.DBCommunicator;
import kk.accountdiary.utility.SwipeListMenuComponents;
import kk.accountdiary.utility.TypefaceHelper;

@SuppressWarnings("deprecation")
public class AllAccountListFragment extends Fragment {

    private static final String TAG = "AllAccountListFragment";
    /**
     * Set in onCreateView, so getThis returns null until a view has been created and afterwards
     * returns the latest instance.
     */
    private static AllAccountListFragment allAccountListFragment;
    private AllAccountListActivity activity;
    private SwipeMenuListView list;
    private SharedPreferences prefs;
    private Handler handler;

    /**
     * Rows the adapter reads directly; refreshList clears and refills this same list, so the
     * adapter's reference stays valid.
     */
    private ArrayList<AllAccountListBean> allAccountListData = new ArrayList<>();
    private ArrayList<String> categoryList = new ArrayList<>();
    private DBCommunicator dbcom;
    private AllAccountListAdapter adapter;
    /**
     * First visible row from the previous scroll callback, used only to tell scroll direction.
     */
    private int mPreviousVisibleItem;

    public static AllAccountListFragment getThis() {
        return allAccountListFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        activity = (AllAccountListActivity) getActivity();

        allAccountListFragment = this;
        RelativeLayout layout = (RelativeLayout) View.inflate(activity, R.layout.all_account_list_activity, null);

        handler = new Handler();

        // The same "kk" preferences file in which SyncActivity stores server_user_id.
        prefs = activity.getSharedPreferences("kk", Context.MODE_PRIVATE);

        list = (SwipeMenuListView) layout.findViewById(R.id.list);
        list.setOnItemClickListener(new list_click());
        list.setOnItemLongClickListener(new list_long_click());
        SwipeListMenuComponents.applySwipeMenu(activity, list);
        final FloatingActionButton fab = (FloatingActionButton) layout.findViewById(R.id.fab);
        // The button starts hidden and appears 300 ms later; the show and hide animations that
        // later scroll reactions use are installed in that delayed runnable.
        fab.hide(false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fab.show(true);
                fab.setShowAnimation(AnimationUtils.loadAnimation(activity,
                        R.anim.show_from_bottom));
                fab.setHideAnimation(AnimationUtils.loadAnimation(activity,
                        R.anim.hide_to_bottom));
            }
        }, 300);

        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addNewCategory();
            }
        });

        list.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Compares against the last callback: moving from row 3 to 5 hides the button, 5
                // to 4 shows it, and an unchanged index leaves it alone.
                if (firstVisibleItem > mPreviousVisibleItem) {
                    fab.hide(true);
                } else if (firstVisibleItem < mPreviousVisibleItem) {
                    fab.show(true);
                }
                mPreviousVisibleItem = firstVisibleItem;
            }
        });

        // set SwipeListener
        list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // position indexes allAccountListData, which matches the visible order because the
                // adapter reads the same list; only menu index 0 (delete) is handled.
                final AllAccountListBean bean = allAccountListData.get(position);
                switch (index) {
                    case 0:
                        deleteProcess(bean);
                        break;
                }
                return false;
            }
        });

        // Must exist before onStart, whose refreshList queries through it.
        dbcom = new DBCommunicator(activity);

        // check if any data available offline that have to sync.
        ServerSyncUtils.getThis().checkAnyDataHaveToSync(activity, dbcom,
                prefs.getString("server_user_id", ""));

        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();

        refreshList();
    }

    /**
     * Posts the rebuild to the handler created in onCreateView, so a caller on another thread
     * still has the list rebuilt on the thread that owns the views; it needs onCreateView to have
     * run first.
     */
    public void updateSyncUI() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                refreshList();
            }
        });
    }

    /**
     * get categories from category Table in DB and store them into a list.
     */
    private void getCategoryData() {
        // Any exception is only logged, which can leave categoryList partly filled; the database
        // is closed once the rows are read.
        SQLiteDatabase db = dbcom.dbhelper.getReadableDatabase();
        categoryList.clear();
        try {
            Cursor c = db.rawQuery("select category from categoryTable", null);
            // The getCount check keeps the do-while from reading a row out of an empty cursor.
            if (c.getCount() > 0) {
                c.moveToFirst();
                do {
                    categoryList.add(c.getString(0));
                } while (c.moveToNext());
            }

            c.close();
            db.close();

        } catch (Exception e) {
            Log.i("Error", e.toString());
        }
    }

    /**
     * Builds rows from per-category note counts, then appends each name in categoryList that has
     * no notes with a count of 0. For example, notes in Food (3) plus table entries Food and
     * Travel give Food 3 and Travel 0. Matching ignores case, so a table entry "food" adds no
     * second row when notes use "Food". Depends on getCategoryData having run first.
     */
    private void getListData() {
        SQLiteDatabase db = dbcom.dbhelper.getReadableDatabase();
        allAccountListData.clear();
        try {
            Cursor c = db.rawQuery("select category, count(*) from notesdata group by category", null);
            if (c.getCount() > 0) {
                c.moveToFirst();
                do {
                    AllAccountListBean bean = new AllAccountListBean();
                    bean.setCategory(c.getString(0));
                    bean.setNoOfItems(c.getInt(1));
                    // The row icon is looked up from the category name through
                    // Common.getCategoryResource.
                    bean.setResourceId(Common.getCategoryResource(bean.getCategory()).getResourceId());
                    allAccountListData.add(bean);
                } while (c.moveToNext());
            }
            c.close();
            db.close();


            for (String category : categoryList) {
                boolean isCategoryExistInData = false;
                for (AllAccountListBean oneBean : allAccountListData) {
                    if (category.equalsIgnoreCase(oneBean.getCategory())) {
                        isCategoryExistInData = true;
                    }
                }

                if (!isCategoryExistInData) {
                    AllAccountListBean bean = new AllAccountListBean();
                    bean.setCategory(category);
                    bean.setNoOfItems(0);
                    bean.setResourceId(Common.getCategoryResource(bean.getCategory()).getResourceId());
                    allAccountListData.add(bean);
                }

            }

            // String.compareTo is case-sensitive, so "Zoo" sorts before "apple".
            Collections.sort(allAccountListData, new CustomComparator());

        } catch (Exception e) {
            Log.i("Error", e.toString());
        }
    }

    private void refreshList() {
        getCategoryData();
        getListData();
        // The first call, or any call while no adapter is attached, creates and attaches a new
        // adapter; later calls only notify the existing one.
        if (adapter != null && list.getAdapter() != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new AllAccountListAdapter();
            list.setAdapter(adapter);
        }
    }

    private void addNewCategory() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Add Category");
        final EditText editText = new EditText(activity);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        builder.setView(editText);
        builder.setPositiveButton("Create", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // Empty input closes the dialog with nothing added. The duplicate check ignores
                // case and looks only at categoryList as last loaded from categoryTable, so "food"
                // is rejected when "Food" is there.
                if (!TextUtils.isEmpty(editText.getText())) {
                    // if edited category is already present then don't add it.
                    for (String category : categoryList) {
                        if (category.equalsIgnoreCase(editText.getText().toString())) {
                            Toast.makeText(activity, "Category Already Exists", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    ContentValues values = new ContentValues();
                    values.put("category", editText.getText().toString());
                    dbcom.insertvalues(values, "categoryTable");
                    // Rebuilds so the new category appears with no count shown.
                    refreshList();
                }
            }
        });
        builder.setNegativeButton("Cancel", null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * delete category if no items.
     */
    private void deleteProcess(final AllAccountListBean bean) {
        // The count comes from the last refresh; any category with notes is refused and only
        // explained in a dialog.
        if(bean.getNoOfItems() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Access Denied");
            builder.setMessage("This category having some items, remove items before delete category.");
            builder.setNegativeButton("Got it", null);
            builder.show();
        } else{
            /*
			 * Are you sure ? dialog before deleting the category.
			 */
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Warning");
            builder.setMessage("Are you sure? you want to delete " + bean.getCategory() + "?");
            builder.setPositiveButton("Yes",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // category names are user input, so quote them safely
                            String categoryLiteral = DatabaseUtils.sqlEscapeString(bean.getCategory());
                            // Rows for this name are removed from both tables, notes first, and
                            // refreshList then rebuilds both lists and the adapter.
                            dbcom.deleteRows("notesdata", "category=" + categoryLiteral);
                            dbcom.deleteRows("categoryTable", "category=" + categoryLiteral);
                            refreshList();
                        }
                    });
            builder.setNegativeButton("No", null);
            builder.show();
        }
    }

    /**
     * Reads allAccountListData by position, so every change to that list must be followed by
     * notifyDataSetChanged, which refreshList does.
     */
    class AllAccountListAdapter extends BaseAdapter {

        private LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        public AllAccountListAdapter() {
        }

        @Override
        public int getCount() {
            return allAccountListData.size();
        }

        @Override
        public Object getItem(int position) {
            return allAccountListData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when none is recycled; its child views are cached in a
            // ViewHolder stored as the tag and reused on later binds.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.all_account_list_child_items, null);

                holder.imgView1 = (ImageView) convertView.findViewById(R.id.imageview1);
                holder.categoryText = (TextView) convertView.findViewById(R.id.categoryText);
                holder.amountText = (TextView) convertView.findViewById(R.id.amountText);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            AllAccountListBean bean = allAccountListData.get(position);

            holder.imgView1.setImageResource(bean.getResourceId());
            holder.categoryText.setText(bean.getCategory());
            holder.categoryText.setTypeface(TypefaceHelper.getRobotoRegular(activity));

            // A count of 0 shows an empty label rather than "0".
            if(bean.getNoOfItems() > 0) {
                holder.amountText.setText(bean.getNoOfItems() + "");
            } else {
                holder.amountText.setText("");
            }
            holder.amountText.setTypeface(TypefaceHelper.getRobotoRegular(activity));


            return convertView;
        }

        private class ViewHolder {
            ImageView imgView1;
            TextView categoryText;
            TextView amountText;
        }
    }

    /**
     * Opens SingleAccountListActivity for the tapped category, passing its name as
     * "currentCategory"; isHomePress on the activity is cleared before leaving.
     */
    class list_click implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            activity.isHomePress = false;

            final AllAccountListBean bean = allAccountListData.get(position);

            Intent i = new Intent(activity, SingleAccountListActivity.class);
            i.putExtra("currentCategory", bean.getCategory());
            Common.logI(TAG, bean.getCategory());
            startActivity(i);
        }
    }

    class list_long_click implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       int position, long id) {
            // Returning true consumes the long press, so no item click follows it.
            list.smoothOpenMenu(position);
            return true;
        }
    }

    /**
     * Orders rows by category name with the case-sensitive comparison used in getListData.
     */
    private class CustomComparator implements Comparator<AllAccountListBean> {
        @Override
        public int compare(AllAccountListBean o1, AllAccountListBean o2) {
            return o1.getCategory().compareTo(o2.getCategory());
        }
    }
}
