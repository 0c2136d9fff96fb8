package tokyo.yaya.hiraganasenki.util;

import tokyo.yaya.hiraganasenki.data.UserData;

// App state shared by the fragments.
public class GlobalData {
    public static boolean DEBUG_MODE;
    public SharedPreferenceUtil spUtil;
    public UserData userdata;
    public int currentpage, rewardPoint, rewardoffsetPoint;
}
