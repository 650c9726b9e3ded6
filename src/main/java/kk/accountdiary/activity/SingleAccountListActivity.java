/*
 * Shows the saved entries of one category, read from the notesdata table, as a swipeable list with
 * a floating add button. onCreate picks a theme from the category passed in the intent and wires
 * the list, the button and the swipe delete, then onStart calls refreshList, which reloads
 * singleAccountListData through getListData and either binds the inner adapter or shows a
 * category-specific placeholder. The sort choice is saved in SharedPreferences under "sortingType"
 * and decides the SQL ordering. isHomePress is cleared before the editor is started, so onPause
 * finishes this screen only when the user leaves some other way.
 */
package kk.accountdiary.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.ads.AdView;
import com.inno.account_diary.R;

import java.util.ArrayList;

import kk.accountdiary.backup.ServerSyncUtils;
import kk.accountdiary.datasources.SingleAccountListBean;
import kk.accountdiary.utility.AdsUtils;
import kk.accountdiary.utility.ConstantsValues;
import kk.accountdiary.utility.DBCommunicator;
import kk.accountdiary.utility.SwipeListMenuComponents;
import kk.accountdiary.utility.TypefaceHelper;

public class SingleAccountListActivity extends BaseActivity
{
	private static SingleAccountListActivity	singleAccountListActivity;
	private RelativeLayout						noListPlaceholder;
	private TextView							placeholder_text;
	private AdView								adView;
	private SwipeMenuListView					list;
	private boolean								isMultiSelect;
	private SharedPreferences					prefs;
	private String								currentCategory;
	private ArrayList<SingleAccountListBean>	singleAccountListData				= new ArrayList<SingleAccountListBean>();
	private DBCommunicator						dbcom;
	private SinglAccountListAdapter				adapter;
	private Handler								handler								= new Handler();
	/**
	 * Ordering used by refreshList: 0 sorts by title ascending, any other value by dateandtime
	 * newest first; while the sort dialog is open it may hold a pick that is not yet confirmed.
	 */
	private int									sortType							= 1;
	/**
	 * Row checked in the sort dialog; it changes only when Sort is pressed, and dismissing the
	 * dialog copies it back into sortType.
	 */
	private int									sortIndicator						= 1;
	/**
	 * First visible row seen by the previous scroll callback, compared with the new one to decide
	 * whether the button hides or shows.
	 */
	private int									mPreviousVisibleItem;

	public static SingleAccountListActivity getThis()
	{
		return singleAccountListActivity;
	};

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		Intent intent = getIntent();
		// The category extra is required: the theme chain below calls equals on it, so a missing
		// extra throws a NullPointerException.
		currentCategory = intent.getStringExtra( "currentCategory" );
		setTitle( currentCategory );

		// setting themes based on category
		if ( currentCategory.equals( ConstantsValues.BANK_ACCOUNTS ) )
		{
			this.setTheme( R.style.Theme_bank_acc_passwords_color );
		}
		else if ( currentCategory.equals( ConstantsValues.CREDIT_DEBIT_CARDS ) )
		{
			this.setTheme( R.style.Theme_credit_debit_cards_color );
		}
		else if ( currentCategory.equals( ConstantsValues.MAIL_ACCOUNTS ) )
		{
			this.setTheme( R.style.Theme_mail_accounts_color );
		}
		else if ( currentCategory.equals( ConstantsValues.ONLINE_SHOPPING ) )
		{
			this.setTheme( R.style.Theme_online_shopping_color );
		}
		else if ( currentCategory.equals( ConstantsValues.SOCIAL_NETWORK ) )
		{
			this.setTheme( R.style.Theme_social_networkings_color );
		}
		else if ( currentCategory.equals( ConstantsValues.WEB_ACCOUNTS ) )
		{
			this.setTheme( R.style.Theme_system_passwords_color );
		}

		// setTheme has to run before super.onCreate and setContentView so the inflated views pick
		// up the theme; a category matching none of the branches keeps the default theme.
		super.onCreate( savedInstanceState );
		setContentView( R.layout.single_account_list_activity );
		// Kept statically until onDestroy so getThis() callers can reach this screen, for example
		// to call updateSyncUI.
		singleAccountListActivity = this;

		setSupportActionBar( (Toolbar) findViewById( R.id.my_awesome_toolbar ) );
		setActionBarIconGone( getSupportActionBar() );

		prefs = getSharedPreferences( "kk", Context.MODE_PRIVATE );

		list = (SwipeMenuListView) findViewById( R.id.list );
		list.setOnItemClickListener( new list_click() );
		list.setOnItemLongClickListener( new list_long_click() );
		SwipeListMenuComponents.applySwipeMenu( this, list );

		noListPlaceholder = (RelativeLayout) findViewById( R.id.noListPlaceholder );
		placeholder_text = (TextView) findViewById( R.id.placeholder_text );
		placeholder_text.setTypeface( TypefaceHelper.getRobotoLight( this ) );

		// Both fields start from the saved choice, defaulting to 1 (last modified) when nothing
		// has been saved.
		sortType = sortIndicator = prefs.getInt( "sortingType", 1 );

		final FloatingActionButton fab = (FloatingActionButton) findViewById( R.id.fab );
		// The button is hidden without animation and shown with animation 300 ms later; the slide
		// animations are set only after that first show, so they apply to later hides and shows,
		// not to the first appearance.
		fab.hide( false );
		handler.postDelayed( new Runnable()
		{

			@Override
			public void run()
			{
				fab.show( true );
				fab.setShowAnimation( AnimationUtils.loadAnimation( SingleAccountListActivity.this, R.anim.show_from_bottom ) );
				fab.setHideAnimation( AnimationUtils.loadAnimation( SingleAccountListActivity.this, R.anim.hide_to_bottom ) );
			}
		}, 300 );

		fab.setOnClickListener( new View.OnClickListener()
		{

			@Override
			public void onClick( View v )
			{
				// Cleared so that onPause does not finish this list while the editor opens on top
				// of it.
				isHomePress = false;
				Intent intent = new Intent( SingleAccountListActivity.this, AccountEditorActivity.class );
				intent.putExtra( "currentCategory", currentCategory );
				startActivity( intent );

			}
		} );

		list.setOnScrollListener( new AbsListView.OnScrollListener()
		{

			@Override
			public void onScrollStateChanged( AbsListView view, int scrollState )
			{}

			@Override
			public void onScroll( AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount )
			{
				// Scrolling down (first visible row goes up, e.g. 3 to 5) hides the button,
				// scrolling up (5 to 4) shows it, and an unchanged row leaves it as it is.
				if ( firstVisibleItem > mPreviousVisibleItem )
				{
					fab.hide( true );
				}
				else if ( firstVisibleItem < mPreviousVisibleItem )
				{
					fab.show( true );
				}

				mPreviousVisibleItem = firstVisibleItem;

			}
		} );

		// swipe menu item click event
		list.setOnMenuItemClickListener( new SwipeMenuListView.OnMenuItemClickListener()
		{
			@Override
			public boolean onMenuItemClick( int position, SwipeMenu menu, int index )
			{

				// The position indexes the shared list directly, which matches the order the
				// adapter shows.
				SingleAccountListBean singleAccountListBean = singleAccountListData.get( position );

				// Index 0 is the only handled swipe button and triggers the delete confirmation;
				// any other index does nothing.
				switch ( index )
				{
					case 0:
						deleteProcess( singleAccountListBean );
						break;

				}
				// false : close the menu; true : not close the menu
				return false;
			}
		} );

		adView = (AdView) findViewById( R.id.adView );
		AdsUtils.loadBanner( adView, this );

		// Created last in onCreate; refreshList in onStart needs it, and onStart always runs after
		// onCreate.
		dbcom = new DBCommunicator( this );

	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Reloading on every start shows entries added or edited in the editor when the user comes
		// back; isHomePress is then reset so that leaving without the editor closes this screen.
		refreshList();
		isHomePress = true;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Any pause that was not preceded by opening the editor, such as pressing Home, finishes
		// this list.
		if ( isHomePress )
		{
			finish();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Cleared only if the static field still points to this instance, so a newer instance that
		// has already registered itself is not dropped.
		if ( singleAccountListActivity == this )
			singleAccountListActivity = null;
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );
		if ( resultCode == 1234 )
			finish();
	}

	@Override
	public boolean onCreateOptionsMenu( Menu menu )
	{
		getMenuInflater().inflate( R.menu.single_account_list_menu, menu );
		return super.onCreateOptionsMenu( menu );
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		switch ( item.getItemId() )
		{
			// sorting
			case R.id.sort_menu:
				sort_process();
				break;

			case android.R.id.home:
				finish();
				break;
		}
		return super.onOptionsItemSelected( item );
	}

	class list_click implements AdapterView.OnItemClickListener
	{

		@Override
		public void onItemClick( AdapterView<?> parent, View view, int position, long id )
		{
			// Passes the selected bean to the editor, which opens it for editing rather than
			// creating a new entry.
			SingleAccountListBean singleAccountListBean = singleAccountListData.get( position );
			isHomePress = false;

			Intent intent = new Intent( SingleAccountListActivity.this, AccountEditorActivity.class );
			intent.putExtra( "currentCategory", currentCategory );
			intent.putExtra( "currentBean", singleAccountListBean );
			startActivity( intent );
		}

	}

	class list_long_click implements AdapterView.OnItemLongClickListener
	{

		@Override
		public boolean onItemLongClick( AdapterView<?> parent, View view, int position, long id )
		{
			// A long press opens the same swipe menu as a swipe gesture; returning true consumes
			// the event so the item click does not also fire.
			list.smoothOpenMenu( position );

			return true;
		}

	}

	/**
	 * Posts to the handler, which was created on the main thread with the activity, so this can be
	 * called from a background sync while refreshList still touches views on the UI thread.
	 */
	public void updateSyncUI()
	{
		handler.post( new Runnable()
		{

			@Override
			public void run()
			{
				refreshList();
			}
		} );
	}

	/**
	 * Replaces singleAccountListData with the rows of the current category; columns are read by
	 * index 0 to 5, so the table must keep the order id, category, title, date, content, server
	 * id. orderBy is concatenated into the SQL, and refreshList only passes "title" or
	 * "dateandtime". "title" sorts ascending and anything else descending, i.e. newest first.
	 * Errors are only logged, leaving whatever rows were read before the failure.
	 */
	private void getListData( String orderBy )
	{
		SQLiteDatabase db = dbcom.dbhelper.getReadableDatabase();
		Cursor cursor;
		// Cleared before querying, so a failing query leaves an empty or partial list instead of
		// stale rows.
		singleAccountListData.clear();
		try
		{
			if ( orderBy.equals( "title" ) )
			{
				// The category is bound as a query argument, not concatenated.
				cursor = db.rawQuery( "select * from notesdata where category=?" + " order by "
						+ orderBy, new String[] { currentCategory } );
			}
			else
			{
				cursor = db.rawQuery( "select * from notesdata where category=?" + " order by "
						+ orderBy + " desc", new String[] { currentCategory } );
			}
			int count = cursor.getCount();
			// The do-while reads the current row before calling moveToNext, so with zero rows the
			// loop must be skipped entirely.
			if ( count > 0 )
			{
				cursor.moveToFirst();
				do
				{
					SingleAccountListBean singleAccountListBean = new SingleAccountListBean();
					singleAccountListBean.setId( cursor.getInt( 0 ) );
					singleAccountListBean.setCategory( cursor.getString( 1 ) );
					singleAccountListBean.setTitle( cursor.getString( 2 ) );
					singleAccountListBean.setDatetime( cursor.getString( 3 ) );
					singleAccountListBean.setContent( cursor.getString( 4 ) );
					singleAccountListBean.setServerId( cursor.getString( 5 ) );

					singleAccountListData.add( singleAccountListBean );
				} while ( cursor.moveToNext() );
			}
			cursor.close();
			db.close();
		} catch ( Exception e )
		{
			Log.i( "Error", e.toString() );
		}
	}

	private void sort_process()
	{
		// Item positions match sortType values: 0 for name, 1 for last modified.
		final CharSequence[] items = { "By Name", "By LastModified" };
		AlertDialog.Builder builder = new AlertDialog.Builder( this );
		builder.setTitle( "Select to sort" );
		// sortIndicator is the checked row. sortType follows the current pick, and only the Sort
		// button saves it and reloads the list; closing the dialog puts sortType back.
		builder.setSingleChoiceItems( items, sortIndicator, new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick( DialogInterface dialog, int which )
			{
				if ( which == 0 )
					sortType = 0;
				else
					sortType = 1;
			}
		} );

		builder.setPositiveButton( "Sort", new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick( DialogInterface dialog, int which )
			{
				if ( sortType == 0 )
				{
					sortIndicator = 0;
					prefs.edit().putInt( "sortingType", 0 ).commit();
					refreshList();
				}
				else
				{
					sortIndicator = 1;
					prefs.edit().putInt( "sortingType", 1 ).commit();
					refreshList();
				}

			}
		} );
		builder.setNegativeButton( "Cancel", null );
		builder.setOnDismissListener( new DialogInterface.OnDismissListener()
		{

			@Override
			public void onDismiss( DialogInterface dialog )
			{
				sortType = sortIndicator;
			}
		} );

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void refreshList()
	{
		// Maps the sort choice to a column, e.g. sortType 0 gives "select ... order by title",
		// while 1 gives "... order by dateandtime desc".
		if ( sortType == 0 )
		{
			getListData( "title" );
		}
		else
		{
			getListData( "dateandtime" );
		}

		// With no rows the list is hidden and the placeholder shows a category-specific hint; a
		// category matching none of the fixed constants gets the custom-accounts text.
		if ( singleAccountListData.size() == 0 )
		{
			noListPlaceholder.setVisibility( View.VISIBLE );
			list.setVisibility( View.GONE );
			if ( currentCategory.equals( ConstantsValues.BANK_ACCOUNTS ) )
			{
				placeholder_text.setText( ConstantsValues.PLACEHOLDER_TEXT_BANK_ACCOUNTS );
			}
			else if ( currentCategory.equals( ConstantsValues.CREDIT_DEBIT_CARDS ) )
			{
				placeholder_text.setText( ConstantsValues.PLACEHOLDER_TEXT_CREDIT_DEBIT_CARDS );
			}
			else if ( currentCategory.equals( ConstantsValues.MAIL_ACCOUNTS ) )
			{
				placeholder_text.setText( ConstantsValues.PLACEHOLDER_TEXT_MAIL_ACCOUNTS );
			}
			else if ( currentCategory.equals( ConstantsValues.ONLINE_SHOPPING ) )
			{
				placeholder_text.setText( ConstantsValues.PLACEHOLDER_TEXT_ONLINE_SHOPPING );
			}
			else if ( currentCategory.equals( ConstantsValues.SOCIAL_NETWORK ) )
			{
				placeholder_text.setText( ConstantsValues.PLACEHOLDER_TEXT_SOCIAL_NETWORK );
			}
			else if ( currentCategory.equals( ConstantsValues.WEB_ACCOUNTS ) )
			{
				placeholder_text.setText( ConstantsValues.PLACEHOLDER_TEXT_WEB_ACCOUNTS );
			}
			else
			{
				placeholder_text.setText( ConstantsValues.PLACEHOLDER_TEXT_CUSTOM_ACCOUNTS );
			}
		}
		else
		{
			noListPlaceholder.setVisibility( View.GONE );
			list.setVisibility( View.VISIBLE );

			// The adapter is created on the first non-empty load, or again if the list has none,
			// and later loads only notify it; this works because the adapter reads
			// singleAccountListData directly rather than a copy.
			if ( adapter == null || list.getAdapter() == null )
			{
				adapter = new SinglAccountListAdapter();
				list.setAdapter( adapter );
			}
			else
			{
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Backed live by singleAccountListData. getItemId returns 0 for every row, so the id passed to
	 * the click listeners carries no information and they rely on the position instead.
	 */
	class SinglAccountListAdapter extends BaseAdapter
	{
		public LayoutInflater inflater;

		public SinglAccountListAdapter()
		{
			inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		}

		@Override
		public int getCount()
		{
			return singleAccountListData.size();
		}

		@Override
		public Object getItem( int position )
		{
			return singleAccountListData.get( position );
		}

		@Override
		public long getItemId( int position )
		{
			return 0;
		}

		@Override
		public View getView( int position, View convertView, ViewGroup parent )
		{
			View view = convertView;
			ViewHolder holder;
			// Rows are recycled: a new row is inflated only when there is no view to reuse, and
			// the ViewHolder stored in the tag saves repeated findViewById calls.
			if ( convertView == null )
			{
				holder = new ViewHolder();
				view = inflater.inflate( R.layout.single_account_list_items, null );
				holder.title = (TextView) view.findViewById( R.id.title );
				holder.multiselect_icon = (ImageView) view.findViewById( R.id.multiselect_icon );
				view.setTag( holder );
			}
			else
				holder = (ViewHolder) view.getTag();

			SingleAccountListBean singleAccountListBean = singleAccountListData.get( position );

			holder.title.setText( singleAccountListBean.getTitle() );
			holder.title.setTypeface( TypefaceHelper.getRobotoLight( SingleAccountListActivity.this ) );

			// The tick icon is shown only in multi-select mode, ticked or unticked according to
			// the bean's selected flag; otherwise it is removed from the layout.
			if ( isMultiSelect )
			{
				holder.multiselect_icon.setVisibility( View.VISIBLE );
				if ( singleAccountListBean.isSelected() )
					holder.multiselect_icon.setImageResource( R.drawable.tic );
				else
					holder.multiselect_icon.setImageResource( R.drawable.untic );
			}
			else
				holder.multiselect_icon.setVisibility( View.GONE );

			return view;
		}

		private class ViewHolder
		{
			TextView	title;
			ImageView	multiselect_icon;
		}
	}

	/**
	 * Asks for confirmation; on Yes the local row is deleted by its id, the server copy is deleted
	 * through ServerSyncUtils using the saved server user id (an empty string if none is saved)
	 * and the bean's server id, and then the list is reloaded. No closes the dialog and changes
	 * nothing.
	 */
	private void deleteProcess( final SingleAccountListBean singleAccountListBean )
	{
		AlertDialog.Builder builder = new AlertDialog.Builder( this );
		builder.setTitle( "Warning" );
		builder.setMessage( "Are you sure? you want to delete " + singleAccountListBean.getTitle() + "?" );
		builder.setPositiveButton( "Yes", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick( DialogInterface dialog, int which )
			{
				// The id is an int, so the concatenated where clause holds only digits.
				dbcom.deleteRows( "notesdata", "id=" + singleAccountListBean.getId() );
				ServerSyncUtils.getThis().deleteNote( SingleAccountListActivity.this, prefs.getString( "server_user_id", "" ), singleAccountListBean.getServerId() );
				refreshList();
			}
		} );
		builder.setNegativeButton( "No", null );
		builder.show();
	}

}
