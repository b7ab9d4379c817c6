/*
 * Describes a user signed in through a social network; the two factories set the network type and
 * fill in the fields. The Facebook factory builds the photo URL from the id and creates an empty
 * fbIDs list, which getIDSJson renders as a JSON array.
 */
package data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CSocUserInfo {
    public enum CSUserType{

        CSUSER_FB,
        CSUSER_VK,
        CSUSER_WEIBO
    };
    public CSUserType type;
    public String name;
    public String id;
    public String photo;
    public String email;
    public ArrayList<FBAccInfo> fbIDs;

    private CSocUserInfo(CSUserType typ,String nam,String Id,String pho,String emai){
        type=typ;
        name=nam;
        id=Id;
        photo=pho;
        email=emai;
    }
    /**
     * Reads fbIDs, which only CreateFBUser creates. Each entry becomes one object with app and uid
     * keys, and that object is appended even if put throws.
     */
    public String getIDSJson(){
        JSONArray arra =new JSONArray();
        for(FBAccInfo inf: fbIDs) {

            JSONObject obj = new JSONObject();
            try {
                obj.put("app", inf.app);
                obj.put("uid", inf.uid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            arra.put(obj);
        }
        return arra.toString();
    }
    public String getFBJson(){
        return "";
    }

    public static CSocUserInfo CreateFBUser(String nam,String Id,String emai){
        CSocUserInfo ret = new CSocUserInfo(CSUserType.CSUSER_FB,nam,Id,"https://graph.facebook.com/"+Id+"/picture?width=100&height=100",emai);
        ret.fbIDs = new ArrayList<FBAccInfo>();
        return ret;
    }

    public static CSocUserInfo CreateVKUser(String nam,String Id,String pho){
        // The id is also passed as the email, and fbIDs is left unset.
        return new CSocUserInfo(CSUserType.CSUSER_VK, nam, Id, pho,Id);
    }

    /**
     * FBAccInfo is an inner, non-static class, so each instance needs an enclosing CSocUserInfo.
     * Its constructor takes the app id first and the user id second.
     */
    public class FBAccInfo{
        public String uid;
        public String app;
        public FBAccInfo(String appID, String userID){
            uid=userID;
            app=appID;
        }
    }
}
