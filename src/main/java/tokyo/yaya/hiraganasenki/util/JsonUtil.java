/*
 * Wraps org.json parsing and reads so that a JSONException never reaches the caller. Each method
 * makes one org.json call. On failure it logs to Log.e with the tag and the failing key, index or
 * input text, then returns an empty default: "" for strings, a new empty container for objects and
 * arrays, 0 for numbers and false for booleans. Callers can chain lookups without checks, but
 * cannot tell a missing key from a real zero or empty value. Only JSONException is caught, so a
 * null JSONObject or JSONArray argument still throws NullPointerException.
 */
package tokyo.yaya.hiraganasenki.util;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    public static String toString(JSONObject json){
        try{
            // toString(4) pretty-prints with four spaces of indentation per nesting level.
            return json.toString(4);
        }catch(JSONException je){
            Log.e("Error:toString","no data");
            return "";
        }
    }

    /**
     * Parses a whole JSON text. Malformed input such as "{a:" is logged in full and yields an
     * empty object, so later getters on it fall through to their defaults.
     */
    public static JSONObject toJsonObject(String json_str){
        try{
            return new JSONObject(json_str);
        }catch(JSONException je){
            Log.e("Error:JSONObject","KEY:" + json_str);
            return new JSONObject();
        }
    }

    public static JSONArray toJsonArray(String json_str){
        try{
            return new JSONArray(json_str);
        }catch(JSONException je){
            Log.e("Error:JSONArray","KEY:" + json_str);
            return new JSONArray();
        }
    }

    /**
     * An index out of range and an element that is not an object both throw JSONException here,
     * and both give an empty object.
     */
    public static JSONObject getJsonObject(JSONArray json, int num){
        try{
            return json.getJSONObject(num);
        }catch(JSONException je){
            Log.e("Error:getJsonObject","NUM:" + num);
            return new JSONObject();
        }
    }

    public static JSONObject getJsonObject(JSONObject json, String key){
        try{
            return json.getJSONObject(key);
        }catch(JSONException je){
            Log.e("Error:getJsonObject","KEY:" + key);
            return new JSONObject();
        }
    }

    public static JSONArray getJsonArray(JSONObject json,String key) {
        try {
            return json.getJSONArray(key);
        }catch(JSONException je){
            Log.e("Error:getJSONArray","KEY:" + key);
            return new JSONArray();
        }
    }

    public static String getString(JSONArray json, int num){
        try{
            return json.getString(num);
        }catch(JSONException je){
            Log.e("Error:getString","num:" + num);
            return "";
        }
    }

    public static String getString(JSONObject json,String key){
        try{
            return json.getString(key);
        }catch(JSONException je){
            Log.e("Error:getString","KEY:" + key);
            return "";
        }
    }

    public static int getInt(JSONObject json, String key) {
        try {
            return json.getInt(key);
        }catch(JSONException je){
            Log.e("Error:getInt","KEY:" + key);
            return 0;
        }
    }

    /**
     * The number is read as a double and narrowed to float, so for example 0.1 comes back as the
     * nearest float value.
     */
    public static float getFloat(JSONObject json, String key) {
        try {
            return (float) json.getDouble(key);
        }catch(JSONException je){
            Log.e("Error:getInt","KEY:" + key);
            return 0;
        }
    }

    public static long getLong(JSONObject json, String key) {
        try {
            return json.getLong(key);
        }catch(JSONException je){
            Log.e("Error:getLong","KEY:" + key);
            return 0;
        }
    }

    /**
     * Returns a boxed Boolean, but every path yields true or false, never null.
     */
    public static Boolean getBoolean(JSONObject json, String key) {
        try {
            return json.getBoolean(key);
        }catch(JSONException je){
            Log.e("Error:getBoolean","KEY:" + key);
            return false;
        }
    }

}
