/*
 * Caches Volley images in two levels: a process-wide map of decoded bitmaps and JPEG files in a
 * cache folder on external storage, each file named by the MD5 hex of its URL. All state is
 * static, so every instance shares it, and the first constructor call scans the folder once into a
 * name set. getBitmap tries memory, then a listed file, which it decodes and keeps in memory.
 * putBitmap stores in memory, writes the JPEG, then records the file name so later lookups find
 * it.
 */
package tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.android.volley.toolbox.ImageLoader;

import core.Core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;

public class MyDiskCache implements ImageLoader.ImageCache {
	/**
	 * Static, so only the first instance in the process creates the folder and scans it.
	 */
	private static boolean bInited = false;
	/**
	 * MD5 hex names of files known to be in the cache folder; lookups check this set instead of
	 * the file system.
	 */
	private static HashSet<String> file_list = new HashSet<String>();
	
	private static HashMap<String, Bitmap> mem_cache = new HashMap<String, Bitmap>();
	/**
	 * Name and byte size for each bitmap in mem_cache; pushMemCache inserts at the head and
	 * popMemCache moves a hit to the tail.
	 */
	private static LinkedList<NameSizePair> mem_cache_hlpr = new LinkedList<MyDiskCache.NameSizePair>();
	private static int maxMemCachSize = 2 * 1024 * 1024;
	
	public MyDiskCache(Context cont) {
		if (!bInited) {
			bInited = true;
			try {
				File path = new File(Environment.getExternalStorageDirectory() 
						+ File.separator + Core.FOLDER_NAME + File.separator + "Downloads" + File.separator + "Cache" + File.separator);
				path.mkdirs();
				File nomedia = new File(path, ".nomedia");
				// A .nomedia file keeps the Android media scanner from indexing the cached images.
				if (!nomedia.exists()) nomedia.createNewFile();
				// listFiles returns null when the folder cannot be read, which leaves the name set
				// empty.
				File[] filss = path.listFiles();
				if (null != filss)
				{
					for (int i = 0; i < filss.length; i++)
					{
						file_list.add(filss[i].getName());
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void pushMemCache(String name, Bitmap image)
	{
		// A name already cached is only reordered: its pair moves to the head and the passed image
		// is not stored.
		if (mem_cache.containsKey(name))
		{
			long size = 0;
			synchronized (mem_cache_hlpr) {
				for (NameSizePair entry : mem_cache_hlpr) {
					if (entry.name.equals(name))
					{
						size = entry.size;
						mem_cache_hlpr.remove(entry);
						break;
					}
				}
				// A size of 0 means no pair was found, so nothing is re-added.
				if (0 != size) mem_cache_hlpr.add(0, new NameSizePair(name, size));
				return;
			}
		}
		synchronized (mem_cache_hlpr) {
			mem_cache.put(name, image);
			// Byte size is rowBytes times height, e.g. 100 rows of 400 bytes give 40000.
			long im_size = image.getRowBytes() * image.getHeight();
			mem_cache_hlpr.add(0, new NameSizePair(name, im_size));
		}
		trimMemCache();
	}
	
	private Bitmap popMemCache(String name)
	{
		Bitmap toret = null;
		long size = 0;
		// On a hit the pair moves to the tail of the list.
		if (mem_cache.containsKey(name))
		{
			synchronized (mem_cache_hlpr) {
				for (NameSizePair entry : mem_cache_hlpr) {
					if (entry.name.equals(name))
					{
						size = entry.size;
						mem_cache_hlpr.remove(entry);
						break;
					}
				}
				if (0 != size) mem_cache_hlpr.add(new NameSizePair(name, size));
			}
			toret = mem_cache.get(name);
		}
		return toret;
	}
	
	private void trimMemCache()
	{
		
	}
	
	private class NameSizePair
	{
		public String name = "";
		public long size = 0;
		
		public NameSizePair(String nam, long siz) {
			this.name = nam;
			this.size = siz;
		}
	}
	
	public static void PushFIleToList(String name)
	{
		file_list.add(name);
	}
	
	private static String md5Calc(String str)
	{
		MessageDigest md;
		String ret = "";

		try {
			md = MessageDigest.getInstance("MD5");
			md.update(str.getBytes());
			byte byteData[] = md.digest();
			//convert the byte to hex format
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < byteData.length; i++) {
				// Adding 0x100 forces three hex digits, and substring(1) keeps the last two, so
				// byte 0x0a gives "10a" and then "0a".
				sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
			}
			ret = sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	private static boolean isExist(String url)
	{
		// Files are named by the MD5 of the trimmed URL, as putBitmap writes them.
		return file_list.contains(md5Calc(url));
	}
	
	public static String getFileName(String url)
	{
		// Returns null when no file is listed for this URL.
		if (file_list.contains(md5Calc(url)) == false) return null;
		return Environment.getExternalStorageDirectory() + File.separator + Core.FOLDER_NAME + File.separator + "Downloads" + File.separator + "Cache" + File.separator + md5Calc(url);
	}
	
	@Override
	public Bitmap getBitmap(String url) {
		// Drops everything before the first "http"; a URL without it makes indexOf return -1 and
		// substring throw.
		String trimmed = url.substring(url.indexOf("http"));
		Bitmap toret = null;
		if (null != popMemCache(trimmed)) toret = popMemCache(trimmed);
		else if (isExist(trimmed)) {
			// The listed name is trusted; the file itself is not checked before decoding.
			String filePath = getFileName(trimmed);
			toret = BitmapFactory.decodeFile(filePath);
			// decodeFile returns null for an unreadable file, which is not kept.
			if (null != toret) pushMemCache(trimmed, toret);
		}
		return toret;
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		String trimmed = url.substring(url.indexOf("http"));
		try {
			pushMemCache(trimmed, bitmap);
			OutputStream os = new FileOutputStream(Environment.getExternalStorageDirectory() + File.separator + Core.FOLDER_NAME + File.separator + "Downloads" + File.separator + "Cache" + File.separator + md5Calc(trimmed));
			// The file is written as JPEG at quality 100.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
			os.close();
			// The name is listed only after the write and close succeed; an IOException skips this
			// step.
			PushFIleToList(md5Calc(trimmed));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
