/*
 * Shows an info screen: a list header with share and two social-link buttons, followed by a list
 * of other apps that a background task loads. onCreate builds the header and starts
 * BackgroundTask. That task's onPostExecute filters the loaded entries and only then creates the
 * adapter, so the list has no adapter until loading ends. Tapping a row opens either the store
 * rating page or that entry's link. The inherited isHomePress flag is cleared before each
 * deliberate navigation; if it is still set when the activity pauses, the screen closes with
 * result 1234.
 */
package kk.accountdiary.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.inno.account_diary.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import kk.accountdiary.androidutils.StoreUtils;
import kk.accountdiary.utility.NotificationChildBean;
import kk.accountdiary.utility.NotificationUtils;

public class InfoActivity extends BaseActivity {
	private TextView topbar_title;

	private ListView listview;

	private NotificationListAdapter adapter;
	private TextView imgNoFiles;
	private TextView noInternetConnection;
	/**
	 * Set by BackgroundTask on a worker thread and null until then. onPostExecute replaces a null
	 * result with an empty list, so the adapter always reads a non-null list.
	 */
	private ArrayList<NotificationChildBean> notificationChildBeans;
	private TextView more_apps_text1, more_apps_text2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_activity);
		setSupportActionBar((Toolbar) findViewById(R.id.my_awesome_toolbar));
		getSupportActionBar().setTitle("");

		topbar_title = (TextView) findViewById(R.id.topbar_title);
		setActionBarIconGone(getSupportActionBar());


		topbar_title.setText(getString(R.string.info));

		listview = (ListView) findViewById(R.id.other_notify_listview);
		imgNoFiles = (TextView) findViewById(R.id.imgNoFiles);
		noInternetConnection = (TextView) findViewById(R.id.noInternetConnection);
		listview.setOnItemClickListener(new ListItemClickListener());

		BackgroundTask backGroundTask = new BackgroundTask();
		backGroundTask.execute();

		LinearLayout headerLayout = (LinearLayout) LinearLayout.inflate(InfoActivity.this, R.layout.info_activity_header, null);
		Button shareBut = (Button) headerLayout.findViewById(R.id.share_but);
		Button facebookBut = (Button) headerLayout.findViewById(R.id.facebook_but);
		Button twitterBut = (Button) headerLayout.findViewById(R.id.twitter_but);
		TextView version_txt = (TextView) headerLayout.findViewById(R.id.version_txt);
		TextView title_txt = (TextView) headerLayout.findViewById(R.id.title_txt);
		TextView writeus_txt = (TextView) headerLayout.findViewById(R.id.writeus_txt);
		TextView email_txt = (TextView) headerLayout.findViewById(R.id.email_txt);

		more_apps_text1 = (TextView) headerLayout.findViewById(R.id.more_apps_text1);
		more_apps_text2 = (TextView) headerLayout.findViewById(R.id.more_apps_text2);

		// Hidden until loading ends; onPostExecute shows them only when a non-null list came back.
		more_apps_text1.setVisibility(View.GONE);
		more_apps_text2.setVisibility(View.GONE);

		// Added as non-selectable, so taps on the header never reach ListItemClickListener, but it
		// still takes list position 0.
		listview.addHeaderView(headerLayout, null, false);

		shareBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cleared so that the onPause following the share launch does not close this
				// screen.
				isHomePress = false;
				StoreUtils.shareText(InfoActivity.this, getString(R.string.share_us_msg));
			}
		});
		facebookBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isHomePress = false;
				StoreUtils.facebookLikeUs(InfoActivity.this, "https://facebook.example/company");
			}
		});
		twitterBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isHomePress = false;
				StoreUtils.twitterFollowUs(InfoActivity.this, "https://twitter.example/company");
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Re-armed on every start, so any exit that did not clear it first, such as pressing Home,
		// counts as leaving the screen.
		isHomePress = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Still true here means no button, row or Up action cleared the flag, so the screen
		// finishes with result 1234 for its caller; the flag is reset afterwards for the next
		// pause.
		if (isHomePress) {
			setResult(1234, new Intent());
			finish();
		}
		isHomePress = true;
	}

	@Override
	protected void onActivityResult(int requestCode,
									int resultCode, Intent data) {
		// Passes the 1234 close signal from a child activity on to this activity's own caller, so
		// a chain of screens unwinds together.
		if (resultCode == 1234) {
			setResult(1234, new Intent());
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * List item click event
	 *
	 */
	class ListItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			// position is shifted by one because of the list header
			NotificationChildBean file = (NotificationChildBean) adapter.getItem(position - 1);
			// TextUtils.isEmpty also treats a null subtitle as empty; such rows open the store
			// rating page, and all other rows open their own link.
			if (TextUtils.isEmpty(file.getSubtitle())) {
				isHomePress = false;
				StoreUtils.rateToStore(InfoActivity.this);
			} else {
				isHomePress = false;
				StoreUtils.openOtherApp(InfoActivity.this, file.getLink());
			}
		}
	}

	/**
	 * Menu click event
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Cleared so the onPause during this deliberate finish does not also set result
				// 1234.
				isHomePress = false;
				finish();
				break;
		}
		// Every menu item is reported as handled, not only Home.
		return true;
	}

	/**
	 * List view adapter
	 *
	 */
	private class NotificationListAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public NotificationListAdapter() {
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return notificationChildBeans.size();
		}

		@Override
		public Object getItem(int position) {
			return notificationChildBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A recycled row already carries its ViewHolder in its tag, so the view lookups run
			// only when a new row is inflated.
			View v = convertView;
			ViewHolder holder;
			if (v == null) {
				holder = new ViewHolder();
				v = inflater.inflate(R.layout.info_activity_items, null);
				holder.secondLayer = (RelativeLayout) v.findViewById(R.id.secondLayer);
				holder.imgView1 = (ImageView) v.findViewById(R.id.imageview1);
				holder.txtTitle = (TextView) v.findViewById(R.id.title1);
				holder.txtSubTitle = (TextView) v.findViewById(R.id.subtitle1);
				holder.free_button = (TextView) v.findViewById(R.id.free_button);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			NotificationChildBean notifyFile = notificationChildBeans.get(position);
			holder.txtTitle.setText(notifyFile.getTitle());
			// A TextView must be selected for a marquee to scroll, in case the row layout enables
			// one.
			holder.txtTitle.setSelected(true);
			holder.txtSubTitle.setText(notifyFile.getSubtitle());
			holder.secondLayer.setVisibility(View.VISIBLE);
			// An empty or null path falls back to the bundled app icon. Otherwise Picasso loads
			// the image, showing the placeholder both while loading and on failure.
			if (!TextUtils.isEmpty(notifyFile.getImagePath())) {
				Picasso.with(InfoActivity.this).load(notifyFile.getImagePath()).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(holder.imgView1);
			} else {
				holder.imgView1.setImageResource(R.drawable.app_icon);
			}
			return v;
		}

		private class ViewHolder {
			private RelativeLayout secondLayer;
			private ImageView imgView1;
			private TextView txtTitle, txtSubTitle;
			private TextView free_button;
		}
	}

	private class BackgroundTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void param) {
			super.onPostExecute(param);
			// A null result from loading becomes an empty list, and the more-apps texts stay
			// hidden.
			if (notificationChildBeans == null) {
				notificationChildBeans = new ArrayList<NotificationChildBean>();
				more_apps_text1.setVisibility(View.GONE);
				more_apps_text2.setVisibility(View.GONE);
			} else {
				more_apps_text1.setVisibility(View.VISIBLE);
				more_apps_text2.setVisibility(View.VISIBLE);
				// drop notifications and this app itself from the list
				for (int i = notificationChildBeans.size() - 1; i >= 0; i--) {
					// The loop walks from the end, so each remove(i) shifts only entries already
					// checked. For example, with 3 items, removing index 2 leaves indexes 0 and 1
					// in place for the next steps.
					if (notificationChildBeans.get(i).isNotification()) {
						notificationChildBeans.remove(i);
					} else if (notificationChildBeans.get(i).getLink().contains(getPackageName())) {
						notificationChildBeans.remove(i);
					}
				}
			}
			// The adapter is created only once the list is final, so getCount never reads the null
			// field.
			adapter = new NotificationListAdapter();
			listview.setAdapter(adapter);
			imgNoFiles.setVisibility(View.GONE);
		}

		@Override
		protected Void doInBackground(final Void... args) {
			// Runs off the UI thread and only stores the result; all view changes wait for
			// onPostExecute on the UI thread.
			notificationChildBeans = NotificationUtils.getFinalNotification(InfoActivity.this);
			return null;
		}
	}
}
