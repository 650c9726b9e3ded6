/*
 * Backs up every row of the notesdata table into a zip of JSON chunk files, and restores such a
 * zip by inserting the notes not already present. Both directions stage their files in the
 * newBackFile directory under Common.systemPath and delete that directory when they finish or
 * fail. A backup is therefore not meant to run alongside a restore. Backup writes chunks, zips
 * them with zipFiles and removes them. Restore first reads the existing timestamps, then unpacks
 * with deCompressZip and inserts all chunks inside one transaction.
 */
package kk.accountdiary.backup;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import kk.accountdiary.utility.Common;
import kk.accountdiary.utility.DBCommunicator;
import kk.accountdiary.utility.DeleteDir;
import kk.accountdiary.utility.ReadFile;
import kk.accountdiary.utility.WriteFile;

import org.json.JSONArray;
import org.json.JSONObject;

public class BackUpAndRestore
{
    private static final String TAG = "BackUpAndRestore";
    /**
     * Gives access to the database helper used by both backup and restore. The readable database
     * is closed after each pass.
     */
    private DBCommunicator     dbc;
    private ReadFile           readFile;
    private WriteFile          writeFile;
    private DeleteDir          deleteDir;

    public BackUpAndRestore(Context context)
    {
        dbc = new DBCommunicator(context);
        readFile = new ReadFile();
        writeFile = new WriteFile();
        deleteDir = new DeleteDir();
    }

    /**
     * Writes all notes as JSON files of up to 1000 entries each and zips them into a timestamped backup.
     * Returns false when the backup failed.
     */
    public boolean backUpAllData()
    {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        SQLiteDatabase objSqLiteDatabaseDataBase = dbc.dbhelper.getReadableDatabase();
        Cursor curNotesReadDataFromDatabase = null;
        try
        {
            // Columns are read by position 0 to 5, so this relies on notesdata's column order
            // being id, category, title, dateandtime, content, serverid.
            curNotesReadDataFromDatabase = objSqLiteDatabaseDataBase.rawQuery("select * from notesdata", null);
            int noOfNotes = curNotesReadDataFromDatabase.getCount();
            int i = 0;
            if (noOfNotes > 0)
            {
                if (curNotesReadDataFromDatabase.moveToFirst())
                {
                    do
                    {
                        JSONObject jobj = new JSONObject();
                        jobj.put("id", curNotesReadDataFromDatabase.getInt(0));
                        jobj.put("category", curNotesReadDataFromDatabase.getString(1));
                        jobj.put("title", curNotesReadDataFromDatabase.getString(2));
                        // Concatenating with an empty string turns a null timestamp into the text
                        // "null" rather than leaving the key out.
                        jobj.put("dateandtime", "" + curNotesReadDataFromDatabase.getString(3));
                        jobj.put("content", curNotesReadDataFromDatabase.getString(4));
                        jobj.put("serverid", curNotesReadDataFromDatabase.getString(5));
                        jsonArray.put(jobj);
                        // Each full chunk of 1000 goes to backupfile0, backupfile1 and so on, and
                        // then the array starts over. For example, 2500 notes give two full files
                        // and leave 500 for the write after the loop.
                        if (jsonArray.length() == 1000)
                        {
                            jsonObject.put("data", jsonArray);
                            File nFile = new File(Common.systemPath + "/newBackFile");
                            nFile.mkdirs();
                            writeFile.WriteFileContent(nFile.getAbsolutePath() + "/backupfile" + i, jsonObject.toString());
                            jsonObject = new JSONObject();
                            jsonArray = new JSONArray();
                            i = i + 1;
                        }

                    }
                    while (curNotesReadDataFromDatabase.moveToNext());
                }
            }
            // Writes whatever remains as the last chunk. With 0 notes, or an exact multiple of
            // 1000, this file holds an empty data array.
            jsonObject.put("data", jsonArray);
            File nFile = new File(Common.systemPath + "/newBackFile");
            nFile.mkdirs();
            writeFile.WriteFileContent(nFile.getAbsolutePath() + "/backupfile" + i, jsonObject.toString());

            // Everything in the staging directory is zipped, so files left there by an earlier run
            // would be included too.
            File[] files = nFile.listFiles();
            Date date = new Date();
            // Builds the zip name from Password_Backup plus month-day-year-hour-minute-second, so
            // backups made in different seconds get different names.
            SimpleDateFormat timeStampFormat = new SimpleDateFormat("MM-dd-yyyy-HH-mm-ss", Locale.getDefault());
            String timeStamp = timeStampFormat.format(date);
            zipFiles(files, Common.systemPath + "/Password_Backup" + timeStamp + ".zip");

            // The chunk files are only staging; once zipped they are removed, so only the zip
            // remains.
            deleteDir.deleteAll(nFile);
            curNotesReadDataFromDatabase.close();
            objSqLiteDatabaseDataBase.close();
            return true;
        }
        catch (Exception ex)
        {
            // A failed backup leaves no zip and no staging chunks, and the caller is told.
            ex.printStackTrace();
            deleteDir.deleteAll(new File(Common.systemPath + "/newBackFile"));
            if (curNotesReadDataFromDatabase != null)
                curNotesReadDataFromDatabase.close();
            objSqLiteDatabaseDataBase.close();
            return false;
        }
    }

    /**
     * Inserts backed-up notes whose dateandtime is not already in the table. The backed-up id is
     * never written. Returns false when the restore failed; then no note is inserted.
     */
    public boolean restoreBackupData(String backupFilePath)
    {
        SQLiteDatabase notesDb = null;
        try
        {
            SQLiteDatabase objSqLiteDatabaseDataBase = dbc.dbhelper.getReadableDatabase();
            ArrayList<Long> arrDateAndTime = new ArrayList<>();
            // Collects the existing timestamps as longs before any insert, so duplicates are
            // judged only against rows that existed before the restore began.
            Cursor cursor = objSqLiteDatabaseDataBase.rawQuery("select dateandtime from notesdata",
                    null);
            if (cursor.getCount() > 0)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        arrDateAndTime.add(cursor.getLong(0));
                    }
                    while (cursor.moveToNext());
                }
            }
            cursor.close();
            objSqLiteDatabaseDataBase.close();
            File backupFile = new File(backupFilePath);
            String backUpFileName = backupFile.getName();
            deCompressZip(backupFilePath, Common.systemPath + "/newBackFile");
            // Drops the last four characters of the zip name, the ".zip" extension, to match the
            // subdirectory deCompressZip creates. For example, Password_BackupX.zip is read from
            // newBackFile/Password_BackupX.
            File dataFiles = new File(Common.systemPath + "/newBackFile/" + backUpFileName.substring(0, backUpFileName.length() - 4));

            // One transaction, so a restore that fails partway inserts nothing.
            notesDb = dbc.dbhelper.getWritableDatabase();
            notesDb.beginTransaction();
            for (File fi : dataFiles.listFiles())
            {
                // Each extracted chunk is one JSON object whose data array holds the notes. Chunks
                // are read in the order listFiles returns them.
                JSONObject jsonObject = new JSONObject(readFile.getFileContent(fi.toString()));
                Common.logI("TAG", "@@@@@@@@@@ jsonObject :: " + jsonObject.toString());
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                Common.logI("TAG", "@@@@@@@@@@ jsonArray :: " + jsonArray.length());
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    // dateandtime must be numeric text. Otherwise parseLong throws, the restore
                    // stops, and the notes inserted so far are rolled back.
                    JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                    ContentValues values = new ContentValues();
                    // skip notes whose timestamp already exists in the database
                    if (!arrDateAndTime.contains(Long.parseLong(jsonObject2.getString("dateandtime"))))
                    {
                        // serverid is optional, so backups whose notes lack that key still
                        // restore.
                        if (jsonObject2.has("serverid"))
                        {
                            values.put("serverid", jsonObject2.getString("serverid"));
                        }
                        values.put("category", jsonObject2.getString("category"));
                        values.put("title", jsonObject2.getString("title"));
                        values.put("dateandtime", jsonObject2.getString("dateandtime"));
                        values.put("content", jsonObject2.getString("content"));
                        // The backed-up id is not put into the values, so each row gets a new id
                        // from the table. Two notes in the backup with the same timestamp are both
                        // inserted.
                        notesDb.insert("notesdata", null, values);
                    }
                }
            }
            // Only with this mark does endTransaction commit. The catch block ends the transaction
            // without it, which rolls back.
            notesDb.setTransactionSuccessful();
            notesDb.endTransaction();
            notesDb.close();
            deleteDir.deleteAll(new File(Common.systemPath + "/newBackFile"));
            return true;
        }
        catch (Exception e)
        {
            // Rolls back what was inserted and clears the extracted files.
            e.printStackTrace();
            if (notesDb != null && notesDb.inTransaction())
            {
                notesDb.endTransaction();
                notesDb.close();
            }
            deleteDir.deleteAll(new File(Common.systemPath + "/newBackFile"));
            return false;
        }
    }

    /**
     * Writes each given file as one flat zip entry named by its file name, copying 4096 bytes at a
     * time. On failure it closes what is open, deletes the partial zip and rethrows, so
     * backUpAllData takes its failure path.
     */
    private void zipFiles(File[] files, String zipFile) throws Exception
    {
        FileOutputStream fos = null;
        FileInputStream fis = null;
        try
        {
            int BUFFER_SIZE = 4096;
            fos = new FileOutputStream(zipFile);
            ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(fos));
            for (File file : files)
            {
                fis = new FileInputStream(file);
                ZipEntry ze = new ZipEntry(file.getName());
                zos.putNextEntry(ze);

                byte[] bytes = new byte[BUFFER_SIZE];
                int length;
                while ((length = fis.read(bytes)) != -1)
                {
                    zos.write(bytes, 0, length);
                }

                zos.flush();
                fis.close();
            }
            // Closing the zip stream writes the zip's central directory and also closes the file
            // stream under it.
            zos.close();
        }
        catch (Exception e)
        {
            // Closes the open files, drops the partial zip and passes the failure on.
            e.printStackTrace();
            if (fis != null)
                fis.close();
            if (fos != null)
                fos.close();
            new File(zipFile).delete();
            throw e;
        }
    }

    /**
     * Extracts the zip into a sub-directory of the given directory named after the zip file.
     */
    private void deCompressZip(String zipFileName, String directory) throws Exception
    {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try
        {
            File zipFile = new File(zipFileName);
            // A name with no dot makes lastIndexOf return -1 and substring throw. The exception is
            // passed on below, so nothing is extracted.
            String newPath = directory + "/" + zipFile.getName().substring(0, zipFile.getName().lastIndexOf("."));
            new File(newPath).mkdirs();
            int BUFFER = 2048;
            fis = new FileInputStream(zipFileName);
            ZipInputStream zis = new ZipInputStream(fis);
            ZipEntry ze = null;
            int size;
            byte[] buffer = new byte[BUFFER];
            // The trailing separator keeps a sibling directory whose name starts with the same
            // text from passing the prefix check below.
            String targetDir = new File(newPath).getCanonicalPath() + File.separator;
            while ((ze = zis.getNextEntry()) != null)
            {
                // Entry names can hold sub-paths, so the path is resolved against the target
                // directory and then checked in canonical form.
                String path = newPath + File.separator + ze.getName();
                // create the directory if it doesn't exist
                File unzipFile = new File(path);
                // skip entries that would be written outside the target directory
                if (!unzipFile.getCanonicalPath().startsWith(targetDir))
                {
                    continue;
                }
                // Parent directories are created before the directory check, so a directory entry
                // that passes the check still exists on disk.
                unzipFile.getParentFile().mkdirs();
                if (ze.isDirectory())
                {
                    continue;
                }
                else
                { // if the entry is a file, extracts it
                    // A new output stream is opened for each file entry. The entry's bytes are
                    // copied in 2048-byte reads until the entry ends.
                    fos = new FileOutputStream(path);
                    BufferedOutputStream bos = new BufferedOutputStream(fos, BUFFER);
                    while ((size = zis.read(buffer, 0, BUFFER)) != -1)
                    {
                        bos.write(buffer, 0, size);
                    }
                    bos.flush();
                    bos.close();
                }
                zis.closeEntry();
            }
            zis.close();
            System.out.println("Unzip Success");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if (fis != null)
                fis.close();
            if (fos != null)
                fos.close();
            throw e;
        }
    }
}
