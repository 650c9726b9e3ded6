package kk.accountdiary.utility;

import java.io.File;

public class DeleteDir {

    /**
     * Deletes the file, or the folder with everything in it.
     */
    public void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }
}
