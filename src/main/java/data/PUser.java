/*
 * Holds a user's profile: id, name, two counts, photo, and fb and vk strings. The constructor
 * takes fb before vk, so swapping those two arguments swaps the fields.
 */
package data;

import interfaces.BaseRequestData;

public class PUser extends BaseRequestData {
    public int id;
    public String name;
    public int cnt;
    public int likes_cnt;
    public String photo;
    public String fb;
    public String vk;
    public PUser(int type, int _id,String _name,int _cnt,int _likes,String _photo,String _fb,String _vk){
        requestType=type;
        id=_id;
        name=_name;
        cnt=_cnt;
        likes_cnt=_likes;
        photo=_photo;
        vk=_vk;
        fb=_fb;
    }

}
