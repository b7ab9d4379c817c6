/*
 * Typed name-to-value bag backed by five HashMaps, one per value type. Each map is filled by its
 * push overload and read by the matching getter. The same name can hold separate values in
 * different maps, and pushing again overwrites only that type's value. Each constructor with
 * arguments stores one initial entry through push.
 */
package tools;

import java.util.HashMap;

public class CVarContainer {
	HashMap<String,Integer> ints = new HashMap<String,Integer>();
	HashMap<String, Float> floats = new HashMap<String, Float>();
	HashMap<String,Boolean> bools = new HashMap<String,Boolean>();
	HashMap<String,String> strings = new HashMap<String,String>();
        HashMap<String,Object> objs = new HashMap<String,Object>();
	
	public CVarContainer() {
	}

	public CVarContainer(String name, int val) {
		push(name, val);
	}

	public CVarContainer(String name, float val) {
		push(name, val);
	}

	public CVarContainer(String name, boolean val) {
            push(name, val);
	}

	public CVarContainer(String name, String val) {
            push(name, val);
	}
        
        public CVarContainer(String name, Object val) {
            push(name, val);
	}
	
	public void push(String name, int val) {
		ints.put(name, val);
	}
	
	/**
	 * A double argument does not narrow to float; it boxes to Double and goes to objs, so pass
	 * e.g. 1.5f for getFloat to find it.
	 */
	public void push(String name, float val) {
    	floats.put(name, val);
	}

	public void push(String name, boolean val) {
    	bools.put(name, val);
	}
	
	public void push(String name, String val) {
		strings.put(name, val);
	}
        
        /**
         * Boxed arguments such as Integer or Boolean resolve to this overload, because Java
         * prefers a subtype match over unboxing. getInt and getBool will not see them. A String
         * argument still picks the String overload.
         */
        public void push(String name, Object val) {
		objs.put(name, val);
	}
	
	/**
	 * An absent name returns defVal; getFloat and getBool follow the same rule.
	 */
	public int getInt(String name, int defVal) {
		return ints.containsKey(name) ? ints.get(name).intValue() : defVal;
	}	
	
	public float getFloat(String name, float defVal) {
		return floats.containsKey(name) ? floats.get(name).floatValue() : defVal;
	}	
	
	public boolean getBool(String name, boolean defVal) {
		return bools.containsKey(name) ? bools.get(name).booleanValue() : defVal;
	}
	
	/**
	 * Returns null both for an absent name and for a name stored with a null value.
	 */
	public String getString(String name) {
		return strings.containsKey(name) ? strings.get(name) : null;
	}
        
        public Object getObject(String name) {
		return objs.containsKey(name) ? objs.get(name) : null;
	}
}
