/*
 * Describes one entry with a type code taken from the TYPE_ constants, a title, a scene string,
 * ids and the game state it was built with, and maps the type code to an icon image path. The two
 * icon methods differ only for the battle and boss types, where getIconPath2 returns the alternate
 * images.
 */
package tokyo.yaya.hiraganasenki.data;

import java.util.ArrayList;

public class HomeData {
    public static int TYPE_NO = 0;
    public static int TYPE_TALK = 1;
    public static int TYPE_BATTLE = 2;
    public static int TYPE_BOSS = 3;
    public static int TYPE_TIME = 4;


    public String ttl = "";
    public String scene = "";
    public int TYPE = 0;
    public int id;

    public int enemyID;
    public int charaID;
    public ArrayList<String> talkArray;
    public int talkID;
    public int bgID;
    public int fieldNum;
    public GameStateData gsData;

    /**
     * talkArray, charaID, talkID and bgID are not set here, so they stay null or 0 until a caller
     * assigns them.
     */
    public HomeData(int _type,String _scene,String _ttl,int i,int _enemyID,int _fieldNum,GameStateData _gsData){
        TYPE = _type;
        ttl = _ttl;
        scene = _scene;
        id = i;
        enemyID = _enemyID;
        fieldNum = _fieldNum;
        gsData = _gsData;


    }

    /**
     * A type code matching none of the constants falls back to the TYPE_NO icon.
     */
    public String getIconPath(){
        if(TYPE == TYPE_NO){
            return "icon/icon_no.png";
        }else if(TYPE == TYPE_TALK){
            return "icon/icon_talk.png";
        }else if(TYPE == TYPE_BATTLE){
            return "icon/icon_enemy.png";
        }else if(TYPE == TYPE_BOSS){
            return "icon/icon_boss.png";
        }else if(TYPE == TYPE_TIME){
            return "icon/icon_time.png";
        }
        return "icon/icon_no.png";
    }
    public String getIconPath2(){
        if(TYPE == TYPE_NO){
            return "icon/icon_no.png";
        }else if(TYPE == TYPE_TALK){
            return "icon/icon_talk.png";
        }else if(TYPE == TYPE_BATTLE){
            return "icon/icon_enemy2.png";
        }else if(TYPE == TYPE_BOSS){
            return "icon/icon_boss2.png";
        }else if(TYPE == TYPE_TIME){
            return "icon/icon_time.png";
        }
        return "icon/icon_no.png";
    }

}
