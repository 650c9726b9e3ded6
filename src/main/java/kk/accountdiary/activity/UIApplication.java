/*
 * Prepares app-wide helpers once per process, before any screen opens: the store name, the
 * category resources, the constant values and the ads setup, in that order.
 */
package kk.accountdiary.activity;

import android.app.Application;

import kk.accountdiary.androidutils.StoreUtils;
import kk.accountdiary.utility.AdsUtils;
import kk.accountdiary.utility.Common;
import kk.accountdiary.utility.ConstantsValues;

public class UIApplication extends Application
{
	@Override
	public void onCreate()
	{
		super.onCreate();
		StoreUtils.initStoreName( 0 );
		// initializing the category resources
		Common.setUpCategoryResource();
		ConstantsValues.initJSONvalues();
		AdsUtils.enableTestDevice();
	}
}
