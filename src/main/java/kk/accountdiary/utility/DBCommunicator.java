/*
 * Wraps an SQLite database through the inner helper. On a fresh install the helper creates four
 * tables and seeds categoryTable with the six built-in category names; on an existing version-1
 * database it adds the serverid column to notesdata. Each public method opens the writable
 * database, does one operation and closes it. Any exception is caught and logged instead of
 * reaching the caller, so callers cannot tell whether a write happened.
 */
package kk.accountdiary.utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBCommunicator
{
    /**
     * Public so callers can reach the helper directly; each DBCommunicator builds its own.
     */
    public DBhelper dbhelper;
    public DBCommunicator(Context con)
    {
        dbhelper = new DBhelper(con);
    }
    //Create tables
    public class DBhelper extends SQLiteOpenHelper
    {

        public DBhelper(Context context) {
            // Schema version 2; a device holding version 1 gets onUpgrade instead of onCreate.
            super(context, "securenotepad", null,2);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            db.execSQL("create table if not exists noteslogin(password text, datetxt text);");
            db.execSQL("create table if not exists passwordrecovery(question text, answer text);");
            //notesdata table
            db.execSQL("create table if not exists notesdata(id integer primary key autoincrement, category text, title text, dateandtime long, content text, serverid text);");
            db.execSQL("create table if not exists categoryTable(id integer primary key autoincrement, category text);");
            //add default category values
            addDefaultCategoryValues(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Keyed on the target version: going from 1 to 2 adds serverid and then sets it to ""
            // on every existing note, so old rows hold an empty string instead of null.
            if(newVersion==2) {
                Common.logI("TAG", "@@@@@@@@@ onUpgrade");
                db.execSQL("alter table notesdata add serverid text");

                ContentValues cv = new ContentValues();
                cv.put("serverid", "");
                db.update("notesdata", cv, null, null);

            }
        }

    }

    private void addDefaultCategoryValues(SQLiteDatabase db) {
        // Names are spliced into the SQL text inside single quotes, so a category name added here
        // must not contain a single quote.
        db.execSQL("insert into categoryTable(category) values('"+ConstantsValues.SOCIAL_NETWORK+"');");
        db.execSQL("insert into categoryTable(category) values('"+ConstantsValues.BANK_ACCOUNTS+"');");
        db.execSQL("insert into categoryTable(category) values('"+ConstantsValues.CREDIT_DEBIT_CARDS+"');");
        db.execSQL("insert into categoryTable(category) values('"+ConstantsValues.ONLINE_SHOPPING+"');");
        db.execSQL("insert into categoryTable(category) values('"+ConstantsValues.MAIL_ACCOUNTS+"');");
        db.execSQL("insert into categoryTable(category) values('"+ConstantsValues.WEB_ACCOUNTS+"');");
    }

    public void insertvalues(ContentValues values,String tablename)
    {
        try
        {
            SQLiteDatabase db = dbhelper.getWritableDatabase();
            db.insert(tablename, null,  values);
            db.close();
        }
        catch(Exception e)
        {
            Log.i("DB Error", e.toString());
        }
    }
    public void deleteTable(String TableName)
    {
        try
        {
            SQLiteDatabase db = dbhelper.getWritableDatabase();
            db.delete(TableName, null, null);
            db.close();
        }
        catch(Exception e)
        {
            Log.i("DB Error", e.toString());
        }
    }
    //delete rows
    public void deleteRows(String tablename,String query){
        try
        {
            SQLiteDatabase db = dbhelper.getWritableDatabase();
            // query is a raw WHERE clause with no bound arguments; passing null deletes every row,
            // as deleteTable does.
            db.delete(tablename, query, null);
            db.close();
        }
        catch(Exception e)
        {
            Log.i("DB Error", e.toString());
        }
    }
    //update notes by id
    public void updateNotesValues(ContentValues values,int id)
    {
        try
        {
            SQLiteDatabase db = dbhelper.getWritableDatabase();
            // Matches on the autoincrement primary key, so at most one note changes.
            db.update("notesdata", values,"id="+id,null);
            db.close();
        }
        catch(Exception e)
        {
            Log.i("DB Error", e.toString());
        }
    }
    //update notes by dateandtime
    public void updateValues(ContentValues values,String dateandtime)
    {
        try
        {
            SQLiteDatabase db = dbhelper.getWritableDatabase();
            // Matches the stored timestamp through a bound argument, so every note sharing that
            // value is updated.
            db.update("notesdata", values,"dateandtime=?",new String[]{dateandtime});
            db.close();
        }
        catch(Exception e)
        {
            Log.i("DB Error", e.toString());
        }
    }

    //logs all values in db
    public void displayAlldata()
    {
        try{
            SQLiteDatabase  db = dbhelper.getWritableDatabase();
            String query = "select * from notesdata";
            Cursor cursor = db.rawQuery(query, null);
            // The count check keeps the do-while from reading a row when the table is empty.
            if(cursor.getCount() >0 )
            {
                cursor.moveToFirst();
                do{
                    // Column indexes follow the creation order of notesdata: 0 id, 1 category, 2
                    // title, 3 dateandtime, 5 serverid; content at 4 is skipped.
                    Common.logI("TAG", "@@@@@@@ id="+cursor.getInt(0)+" category="+cursor.getString(1)+" title="+cursor.getString(2)+
                            " datetime="+cursor.getString(3)+" serverid="+cursor.getString(5));
                }while(cursor.moveToNext());
            }
            cursor.close();
            db.close();
        }catch(Exception e){
            Log.i("Error", e.toString());
        }
    }

}
