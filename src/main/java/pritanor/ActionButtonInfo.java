/*
 * Pairs a button's text resource, icon resource and action code, and defines the action codes as
 * int constants grouped by hundreds: 11xx for canvas actions, 12xx for photos, 14xx for text, 15xx
 * for stickers, 16xx for unlocking locked items, 17xx for the finished image and 18xx for
 * transforms.
 */
package pritanor;

public class ActionButtonInfo {
    public int text_id;
    public int icon_id;
    public int action_id;

    /**
     * Arguments are stored as given, with no check that they refer to real resources or actions.
     */
    public ActionButtonInfo(int text, int icon, int action)
    {
        text_id = text;
        icon_id = icon;
        action_id = action;
    }

    /**
     * Every code is distinct across the groups, so a single switch on action_id can tell them
     * apart.
     */
    public final static int ACT_NONE=1100;

    public final static int ACT_CANVAS_ADD_TEXT=1101;
    public final static int ACT_CANVAS_ADD_STICKER=1102;
    public final static int ACT_CANVAS_SET_BACKGROUND=1103;

    public final static int ACT_LOCKED_TEXT_UNLOCK=1601;
    public final static int ACT_LOCKED_STICKER_UNLOCK=1602;
    public final static int ACT_LOCKED_PHOTO_UNLOCK=1603;

    public final static int ACT_PHOTO_FLIP=1201;
    public final static int ACT_PHOTO_SWAP=1202;
    public final static int ACT_PHOTO_EFFECT=1203;
    public final static int ACT_PHOTO_DELETE=1204;
    public final static int ACT_PHOTO_LOCK=1205;
    public final static int ACT_PHOTO_BOKEH=1206;

    public final static int ACT_TEXT_EDIT=1401;
    public final static int ACT_TEXT_DELETE=1402;
    public final static int ACT_TEXT_LOCK=1403;

    public final static int ACT_STICKER_SET_COLOR=1501;
    public final static int ACT_STICKER_DELETE=1502;
    public final static int ACT_STICKER_LOCK=1503;
    public final static int ACT_STICKER_FLIP=1504;

    public final static int ACT_IMAGE_SAVE=1701;
    public final static int ACT_IMAGE_SHARE=1702;
    public final static int ACT_IMAGE_PUBLISH=1703;
    public final static int ACT_IMAGE_HOME=1704;
    public final static int ACT_IMAGE_RATE=1705;

    public final static int ACT_DRAWABLE_ZOOM=1801;
    public final static int ACT_DRAWABLE_ROTATE=1802;

}
