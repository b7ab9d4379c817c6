/*
 * Builds an advertisement entry from the attributes of one XML element, including separate name,
 * tab and long description values with an _ru suffix.
 */
package data;

import interfaces.BaseRequestData;

import org.w3c.dom.Element;

public class PAdv extends BaseRequestData {

    public int id;
    public String name;
    public String name_ru;
    public String tab;
    public String tab_ru;
    public String icon;
    public String link;
    public String long_desc;
    public String long_desc_ru;
    public boolean spam;
    public boolean my;

    public PAdv(int type, org.w3c.dom.Element adv){
        requestType=type;
        id=Integer.parseInt(adv.getAttribute("id"));
        name=adv.getAttribute("name");
        name_ru=adv.getAttribute("name_ru");
        tab=adv.getAttribute("tab");
        tab_ru=adv.getAttribute("tab_ru");
        icon=adv.getAttribute("icon");
        link=adv.getAttribute("link");
        long_desc=adv.getAttribute("long_desc");
        long_desc_ru=adv.getAttribute("long_desc_ru");
        // spam and my are stored as numbers and read as flags, so any value other than 0 gives
        // true. An absent or non-numeric id, spam or my attribute makes parseInt throw
        // NumberFormatException.
        spam=Integer.parseInt(adv.getAttribute("spam"))!=0;
        my=Integer.parseInt(adv.getAttribute("my"))!=0;
    }
}
