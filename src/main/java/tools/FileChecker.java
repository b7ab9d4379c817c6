/*
 * Keeps downloaded frame PNGs on external storage and tracks their full paths in an in-memory set.
 * Init must run first: it sets the context and the Downloads folder, moves files out of older
 * per-app folders into Downloads/<type>/, moves an older Cache folder, then records every .png
 * found one level below Downloads. IsExist and PushFile only touch that set, using the path
 * folderName + frameType + separator + name. CheckFile goes to disk instead: it hashes the file
 * and returns true when the file is missing, unreadable or its MD5 hex differs from info.md5.
 */
package tools;

import LanreRa.frameInfo;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.HashSet;

import photofram.es.R;

public class FileChecker
{
	/**
	 * Set at the end of Init so migration and scanning run once per process; until then CheckFile
	 * always returns true.
	 */
	private static boolean _inited = false;
	/**
	 * Stored by Init and used later by moveFiles to resolve the app folder name.
	 */
	private static Context contex;
	/**
	 * Ends with a separator, so callers append the type number directly, e.g. ".../Downloads/" +
	 * "3" + "/" + name.
	 */
	private static String folderName;
	/**
	 * Membership is exact string equality, so every caller must build paths the same way as Init,
	 * IsExist and PushFile.
	 */
	private static HashSet<String> file_list = new HashSet<String>();
	
	/**
	 * Answers from the in-memory set only and never checks the disk, so a file deleted after Init
	 * or PushFile still counts as present.
	 */
	public static boolean IsExist(frameInfo _file)
	{
		String path = folderName + String.valueOf(_file.frameType) + File.separator + _file.name;
		if(file_list.contains(path))
        	return true;
      
		return false;
	}

	/**
	 * Records the path IsExist would build, so later IsExist calls for the same frame return true
	 * without a disk scan.
	 */
	public static void PushFile(frameInfo _file)
	{
		String path = folderName + String.valueOf(_file.frameType) + File.separator + _file.name;
    	file_list.add(path);
	}
		
	/**
	 * Deletes depth-first, children before the parent, because File.delete does not remove a
	 * directory that still has entries; a missing path just makes delete return false.
	 */
	private static void deleteFolder(String path)
	{
		File root = new File(path);
		if(root.isDirectory())
		{
			String[] sub = root.list();
			for(String string : sub)
			{
				deleteFolder(path + File.separator + string);
			}
		}
		root.delete();
	}
	
	/**
	 * Migrates one older layout: PNGs from <storage>/<folder>/Downloads/ go to folderName/<type>/
	 * with the first character of each name dropped, e.g. "_rose.png" becomes
	 * ".../Downloads/0/rose.png". JPGs directly in <storage>/<folder>/ go to the root of the app
	 * folder. Afterwards the whole old folder tree is deleted, including any file neither filter
	 * matched.
	 */
	private static void moveFiles(String folder, int type)
	{
		File srcFolder = new File(Environment.getExternalStorageDirectory() + File.separator + folder + File.separator + "Downloads" + File.separator);
		File[] fifi = srcFolder.listFiles(new FilenameFilter()
			{
	            public boolean accept(File dir, String name)
	            {
	                return name.endsWith(".png");
	            }
	        } );
		// listFiles returns null when the old folder does not exist, and then no PNG is moved.
		if(fifi != null)
		{
			// The type folder is created first because renameTo does not create missing parent
			// directories.
			new File(folderName + String.valueOf(type) + File.separator).mkdirs();
			for(File file : fifi)
			{
				file.renameTo(new File(folderName + String.valueOf(type) + File.separator + file.getName().substring(1)));
			}
		}
		
		srcFolder = new File(Environment.getExternalStorageDirectory() + File.separator + folder + File.separator);
		fifi = srcFolder.listFiles(new FilenameFilter()
			{
	            public boolean accept(File dir, String name)
	            {
	                return name.endsWith(".jpg");
	            }
	        } );
		if(fifi != null)
		{
			for(File file : fifi)
			{
				// JPGs go to the app folder itself, one level above Downloads, with their names
				// unchanged.
				file.renameTo(new File(Environment.getExternalStorageDirectory() + File.separator + contex.getString(R.string.folder_name) + File.separator + file.getName()));
			}
		}
		
		deleteFolder(Environment.getExternalStorageDirectory() + File.separator + folder);
	}
	
	/**
	 * Moves the older MyPhotofram.es/Downloads/Cache folder as a whole to folderName/Cache, then
	 * removes what is left of the older tree; nothing happens if that Cache folder is absent.
	 */
	private static void moveMy()
	{
		File srcFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "MyPhotofram.es" + File.separator + "Downloads" + File.separator + "Cache" + File.separator);
		if(srcFolder.exists())
		{
			srcFolder.renameTo(new File(folderName + "Cache" + File.separator));
			deleteFolder(Environment.getExternalStorageDirectory() + File.separator + "MyPhotofram.es");
		}
	}

	/**
	 * Only the first call does work; later calls, even with another Context, change nothing.
	 */
	public static void Init(Context cont)
	{
		if(!_inited)
        {
			contex = cont;
			folderName = Environment.getExternalStorageDirectory() + File.separator + cont.getString(R.string.folder_name) + File.separator + "Downloads" + File.separator;
			new File(folderName).mkdirs();
			
			// The app type picks one older folder, and that same number becomes the target
			// subfolder; any value outside 0 to 6 migrates all seven folders to types 0 to 6.
			int app_type = cont.getResources().getInteger(R.integer.app_type);
			switch (app_type)
			{
		        case 0:
		        	moveFiles("FlowerFrame", app_type);
		        	break;
		        case 1:
		        	moveFiles("Valentine", app_type);
		            break;
		        case 2:
		        	moveFiles("KidsFrames", app_type);
		            break;
		        case 3:
		        	moveFiles("WeddingFrames", app_type);
		            break;
		        case 4:
		        	moveFiles("ChristmasPhotofram.es", app_type);
		            break;
		        case 5:
		        	moveFiles("VacationFrames", app_type);
		            break;		            
		        case 6:
		        	moveFiles("PhotoframesVintage", app_type);
		            break;		            
		        default:
		        	moveFiles("FlowerFrame", 0);
		        	moveFiles("Valentine", 1);
		        	moveFiles("KidsFrames", 2);
		        	moveFiles("WeddingFrames", 3);
		        	moveFiles("ChristmasPhotofram.es", 4);
		        	moveFiles("VacationFrames", 5);
		        	moveFiles("PhotoframesVintage", 6);
		            break;
			} 
			
			moveMy();			
			
			File dir = new File(folderName);
		    // Lists only subdirectories of Downloads, such as "0", "3" or the moved "Cache".
		    String[] directories = dir.list(new FilenameFilter()
		    	{
		                @Override
		                public boolean accept(File dir, String name)
		                {
		                    return new File(dir,name).isDirectory();
		                }
		            });
		    if(directories != null)
		    {
			    for(String cuDir : directories)
			    {
			    	String ppath = folderName + cuDir;
			    	File cuDirFile = new File(ppath);
			    	// Only .png files are recorded, and only one level deep; files inside nested
			    	// folders are not scanned.
			    	File[] fifi = cuDirFile.listFiles(new FilenameFilter()
						{
				            public boolean accept(File dir, String name)
				            {
				                return name.endsWith(".png");
				            }
				        } );
			    	for(File curFiFi : fifi)
			    	{
			    		file_list.add(curFiFi.getPath());
			    	}
			    }
		    }
	        _inited = true;
        }
    }
    
	/**
	 * Returns false only when the file exists, is read and hashed, and its hex digest equals
	 * info.md5 exactly (compareTo is case-sensitive, and getHash yields lowercase); any read
	 * exception yields true.
	 */
	public static boolean CheckFile(frameInfo info)
	{
		if(!_inited)
			return true;
		
		File _file = new File(folderName + String.valueOf(info.frameType) + File.separator + info.name);
        if (_file.exists())
        {
        	String _fileHash = null;
        	try
        	{	 
        		// The buffer is sized to the whole file so the hash covers all of it in one pass.
        		byte[] buffer = new byte[(int) _file.length()];
        		InputStream is = new FileInputStream(_file);
        		is.read(buffer);
        		is.close();
        		_fileHash = getHash(buffer);
            }
        	catch(Exception e)
        	{
        		return true;
        	}
        	// An empty file gives a null hash from getHash, so it falls through and returns true.
        	if(_fileHash != null && _fileHash.length() > 0)
        	{
            	if (_fileHash.compareTo(info.md5) == 0)
            		return false;
        	}        	
        }
    	return true;
	}
	
    /**
     * Returns the lowercase 32-character hex MD5 of the bytes, or null for null or empty input or
     * if the MD5 engine cannot be obtained.
     */
    public static final String getHash(byte[] array)
    {
        if (array == null || array.length == 0)
            return null;
        try
        {
            MessageDigest hashEngine = MessageDigest.getInstance("MD5");
            hashEngine.update(array, 0, array.length);
            return convertToHex(hashEngine.digest());
        
        }catch(Exception e)
        {
        	return null;
        }
    }

    /**
     * Writes two hex digits per byte, high nibble first; the loop body runs twice per byte, as
     * two_halfs goes from 0 to 1.
     */
    private static final String convertToHex(byte[] data)
    {
        if (data == null || data.length == 0)
            return null;
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < data.length; i++)
        {
            // The & 0x0F is needed because the byte is sign-extended to int before the shift; for
            // byte 0xA5 (-91), the shift and mask give 10, written as 'a', and the second pass
            // gives 5, so the pair is "a5".
            int halfbyte = (data[i] >>> 4) & 0x0F;
            int two_halfs = 0;

            do
            {
                if ((0 <= halfbyte) && (halfbyte <= 9))
                    buf.append((char) ('0' + halfbyte));
                else
                    buf.append((char) ('a' + (halfbyte - 10)));

                halfbyte = data[i] & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }
}
