/*
 * Stores named values in a separate map for each type, so one name can hold an int, a float, a
 * boolean, a string and an object at the same time. The push overload chosen at compile time picks
 * the map. Each getter reads only its own map and falls back to the given default, or to null,
 * when the name is missing.
 */
package data;

import interfaces.BaseRequestData;

import java.util.HashMap;

public class CVarContainer extends BaseRequestData {
    HashMap<String, Integer> ints;
    HashMap<String, Float> floats;
    HashMap<String, Boolean> bools;
    HashMap<String, String> strings;
    HashMap<String, Object> objs;

    public CVarContainer(){
        ints= new HashMap<String, Integer>();
        floats= new HashMap<String, Float>();
        bools = new HashMap<String, Boolean>();
        strings = new HashMap<String, String>();
        objs = new HashMap<String, Object>();
    }
    /**
     * Only the constructors that take an int type set requestType; the name-value constructors
     * leave it as inherited.
     */
    public CVarContainer(int type){
        this();
        requestType=type;
    }
    public CVarContainer(int reqType,String name, String val){
        this();
        requestType=reqType;
        push(name,val);
    }

    public CVarContainer(String name,float val){
        this();
        push(name,val);
    }
    public CVarContainer(String name,int val){
        this();
        push(name,val);
    }
    public CVarContainer(String name,Object val){
        this();
        push(name,val);
    }
    public CVarContainer(String name,String val){
        this();
        push(name,val);
    }
    public CVarContainer(String name,boolean val){
        this();
        push(name,val);
    }
    public void push(String name,int val){
        ints.put(name,val);
    }

    public void push(String name,float val){
        floats.put(name,val);
    }

    public void push(String name,boolean val){
        bools.put(name,val);
    }

    public void push(String name,String val){
        strings.put(name,val);
    }
    /**
     * Overload resolution tries methods without unboxing first, so a boxed Integer or Float
     * argument lands here in objs, and getInt or getFloat will not find it.
     */
    public void push(String name,Object val){
        objs.put(name,val);

    }
    public int getInt(String name,int defVal){
        return ints.containsKey(name) ? ints.get(name) : defVal;
    }
    public float getFloat(String name,float defVal){
        return floats.containsKey(name) ? floats.get(name) : defVal;
    }
    public boolean getBool(String name,boolean defVal){
        return bools.containsKey(name) ? bools.get(name) : defVal;
    }
    public String getString(String name){
        return strings.containsKey(name) ? strings.get(name) : null;
    }
    public Object getObject(String name){
        return objs.containsKey(name) ? objs.get(name) : null;
    }
}
