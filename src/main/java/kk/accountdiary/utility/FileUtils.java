/*
 * Stores and loads a pattern as a serialized char array in the file "pattern" under the app's
 * files directory; writePatternData and readPatternData share that file name.
 */
package kk.accountdiary.utility;

import android.app.Activity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FileUtils {

    //write pattern data
    public static void writePatternData(char[] pattern, Activity activity){
        try{
            // Overwrites any earlier pattern; a failure is swallowed, leaving the previous file in
            // place or no file at all.
            ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(activity.getFilesDir()+"/pattern"));
            oos.writeObject(pattern);
            oos.close();
        }catch(Exception e){

        }
    }
    //read pattern data
    public static char[] readPatternData(Activity activity){
        // Stays null when nothing has been saved, or when reading or the cast fails, so null means
        // no pattern is available.
        char[] data = null;
        try {
            File file = new File(activity.getFilesDir()+"/pattern");
            if(file.exists()) {
                ObjectInputStream ois = new ObjectInputStream(new FileInputStream(activity.getFilesDir()+"/pattern"));
                data = (char[]) ois.readObject();
                ois.close();
            }
        }catch(Exception e){

        }

        return data;
    }
}
