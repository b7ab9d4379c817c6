/*
 * Holds request data in a process-wide list and hands out each object's list position as its id;
 * nothing is removed, and get returns null for an id at or past the end.
 */
package tools;

import interfaces.BaseRequestData;

import java.util.ArrayList;

public class SharedBuffer {
	private ArrayList<BaseRequestData> data;
	
    private SharedBuffer() {
    	data = new ArrayList<BaseRequestData>();
     }

    public static SharedBuffer getInstance() {
   	 return SingletonHolder.instance;
    }
    
    public int push(BaseRequestData obj) {
    	int id = data.size();
    	data.add(id, obj);
    	return id;
    }
    
    public BaseRequestData get(int id) {
    	if(id < data.size()) {
    		return data.get(id);
    	}
    	return null;
    }
    
	 private static class SingletonHolder {
		 private static final SharedBuffer instance = new SharedBuffer();
	 }
}
