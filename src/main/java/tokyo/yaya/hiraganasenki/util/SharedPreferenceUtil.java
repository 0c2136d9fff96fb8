/*
 * Thin wrapper over one named SharedPreferences file, opened by the constructor through init.
 * Setters write through edit().apply(), which updates the in-memory values at once and saves to
 * disk in the background. After dismiss() clears the reference, setters silently do nothing and
 * getters return their defaults until init is called again.
 */
package tokyo.yaya.hiraganasenki.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUtil {

    /**
     * Null after dismiss(); every accessor checks it before use.
     */
    private SharedPreferences sharedpreference;

    public void dismiss(){
        sharedpreference = null;
    }

    //設定復元
    public SharedPreferenceUtil(Context c,String save_name){
        init(c,save_name,false);
    }


    /**
     * MODE_PRIVATE keeps the file readable only by this app; calling init again replaces the held
     * preferences with the file named save_name.
     */
    public void init(Context c,String save_name,Boolean any_pack){
        sharedpreference = c.getSharedPreferences(save_name, Context.MODE_PRIVATE);
    }

    public void setString(String key, String data){
        if(sharedpreference!=null) sharedpreference
                .edit()
                .putString(key,data)
                .apply();
    }

    public String getString(String key){
        // A missing key gives "", the same as a stored empty string, so the two cases cannot be
        // told apart.
        if(sharedpreference!=null) return sharedpreference.getString(key, "");
        return "";
    }

    public void setInt(String key, int data){
        if(sharedpreference!=null) sharedpreference
                .edit()
                .putInt(key,data)
                .apply();
    }

    public int getInt(String key){
        if(sharedpreference!=null) return sharedpreference.getInt(key,0);
        return 0;
    }

    public void setLong(String key, long data){
        if(sharedpreference!=null) sharedpreference
                .edit()
                .putLong(key,data)
                .apply();
    }

    public long getLong(String key){
        if(sharedpreference!=null) return sharedpreference.getLong(key,0);
        return 0;
    }

    public void setFloat(String key, float data){
        if(sharedpreference!=null) sharedpreference
                .edit()
                .putFloat(key,data)
                .apply();
    }

    public float getFloat(String key){
        if(sharedpreference!=null) return sharedpreference.getFloat(key,0);
        return 0;
    }

    /**
     * data is unboxed for putBoolean, so passing null throws NullPointerException.
     */
    public void setBool(String key, Boolean data){
        if(sharedpreference!=null) sharedpreference
                .edit()
                .putBoolean(key, data)
                .apply();
    }

    public Boolean getBool(String key){
        if(sharedpreference!=null) return sharedpreference.getBoolean(key, false);
        return false;
    }


}
