/*
 * Keeps pictures in a process-wide singleton, indexed by picture id and by owner uid. The first
 * push of an id wins; later pictures with that id are ignored and added to neither index.
 */
package tools;

import data.UPicture;

import java.util.ArrayList;
import java.util.HashMap;

public class PictureStorage {
	/**
	 * Pictures by id.
	 */
	private HashMap<Long, UPicture> bank = new HashMap<Long, UPicture>();
	/**
	 * Pictures in push order for each owner uid.
	 */
	private HashMap<Integer, ArrayList<UPicture>> bankByUser = new HashMap<Integer, ArrayList<UPicture>>();
	
	private PictureStorage()
	{
		
	}
	
	/**
	 * Getting storage with singleton pattern
	 */
	public static PictureStorage getInstance()
	{
		return SingletonHolder.instance;
	}
	
	private static class SingletonHolder {
        private static final PictureStorage instance = new PictureStorage();
    }
	
	/**
	 * Add pic to storage
	 */
	public void push(UPicture pic)
	{
		// Both indexes change only for a new id, so the owner lists hold no duplicates.
		if (!bank.containsKey(pic.id))
		{
			bank.put(pic.id, pic);
			if (bankByUser.containsKey(pic.uid)) bankByUser.get(pic.uid).add(pic);
			else {
				ArrayList<UPicture> list = new ArrayList<UPicture>();
				list.add(pic);
				bankByUser.put(pic.uid, list);
			}
		}
	}
	
	public UPicture getPic(long id)
	{
		return (bank.containsKey(id) ? bank.get(id) : null);
	}
	
	public ArrayList<UPicture> getByOwner(int owner)
	{
		// A known owner gets the stored list itself, so changes to it change the storage; an
		// unknown owner gets a new empty list that is not stored.
		return (bankByUser.containsKey(owner) ? bankByUser.get(owner) : new ArrayList<UPicture>());
	}
}
