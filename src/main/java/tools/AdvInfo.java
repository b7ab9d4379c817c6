/*
 * Plain holder for five int values, each constructor argument assigned to the field in the same
 * position.
 */
package tools;

public class AdvInfo {
    public int id;
    public int targetApp;
    public int appToAd;
    public int targetLocale;
    public int targetVersion;

    public AdvInfo(int _id, int tApp, int adApp, int tLoc, int tV) {
        id = _id;
        targetApp = tApp;
        appToAd = adApp;
        targetLocale = tLoc;
        targetVersion = tV;
    }
}
