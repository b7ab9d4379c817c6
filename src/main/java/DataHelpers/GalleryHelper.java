/*
 * Lists the .jpg files in the app's folder on external storage, oldest first, and gives access to
 * them by index. Every getInstance(Context) call scans the folder again, so indices match its
 * contents at that moment.
 */
package DataHelpers;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Comparator;

import photofram.es.R;

public class GalleryHelper
{
    private Context contex;
    private File[] fileArray;

    private static class SingletonHolder
    {
        private final static GalleryHelper instance = new GalleryHelper();
    }

    public static GalleryHelper getInstance(Context cont)
    {
        SingletonHolder.instance.setContext(cont);
        return SingletonHolder.instance;
    }

    public static GalleryHelper getInstance()
    {
        return SingletonHolder.instance.contex != null ? SingletonHolder.instance : null;
    }

    private GalleryHelper()
    {
    }

    public int getFilesCount()
    {
        // listFiles returns null when the folder does not exist or cannot be read, and that counts
        // as zero files.
        return fileArray != null ? fileArray.length : 0;
    }

    public String getFilePath(int id)
    {
        // id must be within 0 to getFilesCount() - 1, otherwise the array access throws.
        return fileArray[id].getPath();
    }

    public File getFile(int id)
    {
        return fileArray[id];
    }

    public void setContext(Context cont)
    {
        contex = cont;
        String ppath = Environment.getExternalStorageDirectory() + File.separator + this.contex.getString(R.string.folder_name) + File.separator;
        File dir = new File(ppath);
        fileArray = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                // The suffix match is case-sensitive, so a file named IMG.JPG is left out.
                return filename.endsWith(".jpg");
            }
        });
        // oldest file first
        if (fileArray != null)
        Arrays.sort(fileArray, new Comparator<File>(){
            public int compare(File lhs, File rhs) {
                // Returns the sign of the long difference instead of casting it to int, which
                // could truncate a large gap between times.
                long diff = lhs.lastModified() - rhs.lastModified();
                return diff < 0 ? -1 : (diff > 0 ? 1 : 0);
            }
        });
    }
}
