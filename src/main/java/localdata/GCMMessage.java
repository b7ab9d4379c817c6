/*
 * Plain data holder for one parsed push message. GcmIntentService fills every field from the
 * message extras and passes the object to GCMContainer; isViewed starts false.
 */
package localdata;

public class GCMMessage {
    public int action,object, subject;
    public String message,title, img, url, btn, btnImg;

    public boolean isViewed = false;

    public GCMMessage(int action, int object, int subject, String message, String title, String img, String url, String btn,  String btnImg)
    {
        this.action  = action;
        this.object  = object;
        this.subject = subject;
        this.message = message;
        this.title   = title;
        this.img     = img;
        this.url     = url;
        this.btn     = btn;
        this.btnImg  = btnImg;
    }
}
