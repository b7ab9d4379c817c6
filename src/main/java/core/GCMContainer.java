/*
 * Sorts incoming push messages into three stacks by their action code and lets callers pop, count,
 * filter or clear each one. All state lives in one shared instance reached through getInstance, so
 * every caller sees the same lists. pushMessage is the only way items enter. The getLast methods
 * take from the end of a list, so the newest message of a kind comes out first. getLikesList and
 * getCmntsList render the object values of queued likes or comments as comma-separated text
 * without removing anything.
 */
package core;

import java.util.ArrayList;

import localdata.GCMMessage;

public class GCMContainer {
    /**
     * Each list keeps arrival order, oldest first, and the pop methods rely on that order to
     * return the newest item.
     */
    private ArrayList<GCMMessage> likesList;
    private ArrayList<GCMMessage> cmntsList;
    private ArrayList<GCMMessage> otherList;
    /**
     * Joins the object value of each queued like: objects 5 and 7 give "5,7,", and the last comma
     * is then trimmed to give "5,7". An empty list yields an empty string.
     */
    public String getLikesList(){
        String result="";
        for(int i=0; i<likesList.size();i++){
            result+=String.valueOf(likesList.get(i).object)+",";
        };
        if(result.length()>1)
            result=result.substring(0,result.length()-1);
        return result;
    }
    public String getCmntsList(){
        String result="";
        for(int i=0; i<cmntsList.size();i++){
            result+=String.valueOf(cmntsList.get(i).object)+",";
        };
        if(result.length()>1)
            result=result.substring(0,result.length()-1);
        return result;
    }

    /**
     * The instance is created when SingletonHolder is first touched, and Java's class
     * initialization does this only once.
     */
    public static GCMContainer getInstance() {
        return SingletonHolder.instance;
    }
    private GCMContainer() {
        likesList = new ArrayList<GCMMessage>();
        cmntsList = new ArrayList<GCMMessage>();
        otherList = new ArrayList<GCMMessage>();
    }
    public GCMMessage getLastLike()
    {
        GCMMessage result = null;
        // Removes and returns the newest like; with none queued returns null.
        if(likesList.size()>0) {
            result = likesList.get(likesList.size() - 1);
            likesList.remove(likesList.size() - 1);
        }
        return result;
    }
    public GCMMessage getLastCmnt()
    {
        GCMMessage result = null;
        // Same rule as getLastLike: with no comments this returns null.
        if(cmntsList.size()>0) {
            result = cmntsList.get(cmntsList.size() - 1);
            cmntsList.remove(cmntsList.size() - 1);
        }
        return result;
    }
    public GCMMessage getLastOther()
    {
        GCMMessage result = null;
        // As with likes and comments, this pops down to an empty list.
        if(otherList.size()>0) {
            result = otherList.get(otherList.size() - 1);
            otherList.remove(otherList.size() - 1);
        }
        return result;
    }
    /**
     * Matches are collected first and removed afterwards, so the index loop never skips an element
     * when a removal shifts the list.
     */
    public void remLike(int id)
    {
        ArrayList<Object> indexes = new ArrayList<Object>();
        for(int i=0;i<likesList.size();i++)
            if( likesList.get(i).object==id){
                indexes.add(likesList.get(i));
            }
        // indexes is typed as a list of Object, so this calls remove(Object) rather than
        // remove(int) and removes one equal entry per collected match.
        for(int i=0;i<indexes.size();i++)
            likesList.remove(indexes.get(i));

    }
    public void remCmnt(int id)
    {
        ArrayList<Object> indexes = new ArrayList<Object>();
        for(int i=0;i<cmntsList.size();i++)
            if( cmntsList.get(i).object==id){
                indexes.add(cmntsList.get(i));
            }
        for(int i=0;i<indexes.size();i++)
            cmntsList.remove(indexes.get(i));

    }
    public void clearLikes()
    {
        likesList.clear();
    }
    public void clearCmnts()
    {
        cmntsList.clear();
    }
    public void clearOthers(){
        otherList.clear();
    }
    public void clear()
    {
        likesList.clear();
        cmntsList.clear();
        otherList.clear();
    }
    public int getLikesCnt()
    {
        return likesList.size();
    }
    public int getCommentsCnt()
    {
        return cmntsList.size();
    }
    public int getOtherCnt(){return otherList.size();};
    public void pushMessage(GCMMessage msg)
    {
        // action 1 is a like, 2 is a comment, anything else goes to the other list
        switch(msg.action)
        {
            case 1:
            {
                likesList.add(msg);
            }break;
            case 2:
            {
                cmntsList.add(msg);
            }break;
            default:
            {
                otherList.add(msg);
            }
        }
    }


    private static class SingletonHolder {
        private static final GCMContainer instance = new GCMContainer();
    }



}
