/*
 * Collects app helpers for sound playback, zero padding, a locale check, delayed callbacks,
 * debug-only logging, random strings and bitmap loading. Bitmap loading starts at
 * loadBitmapFromAssetRaw or loadBitmapFromAsset. These retry their loader and finally fall back to
 * "null.png". Below them, the two loaders try the APK assets through WindowData.amanager and then
 * a copy in internal storage. Both loaders share one lazily built BitmapFactory.Options, created
 * with identical settings by whichever runs first, so call order does not matter.
 */
package tokyo.yaya.hiraganasenki.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class Util {

    /**
     * Callback used by setTimeOut; fire does nothing here, so callers subclass it and override
     * fire.
     */
    public static class SetTimeOutClass{
        public void fire(){

        }
    }

    /**
     * A sound that is already playing is rewound to the start and keeps playing rather than being
     * started again; a sound that is not playing is started.
     */
    public static void playSound(MediaPlayer sound){

        if(sound != null) {
            if (sound.isPlaying()) {
                sound.seekTo(0);
            } else {
                sound.start();
            }
        }else{
            callLog("NULL at MediaPlayer");
        }

    }

    public static String numToString(int input_num){
        return numToString(input_num,2);
    }

    /**
     * Left-pads with zeros to fig characters. numToString(7,3) gives "007" after two passes of the
     * loop, while 123 with fig 2 is already long enough and is returned unchanged.
     */
    public static String numToString(int input_num,int fig){
        String return_str = Integer.toString(input_num);
        if(return_str.length()>=fig){
            return return_str;
        }
        int dif = fig-return_str.length();
        for(int loop=0;loop<dif;loop++){
            return_str = "0" + return_str;
        }
        return return_str;
    }

    /**
     * True only when the default locale's language code is "ja", whatever the country.
     */
    public static Boolean is_Japanese(){
        Locale locale= Locale.getDefault() ;
        String language = locale.getLanguage();
        if (language.equals("ja")){
            return true;
        }else{
            return false;
        }

    }


    /**
     * Each call creates its own Timer, so fire runs on that Timer's background thread after
     * ms_time milliseconds, not on the UI thread; UI work inside fire has to be posted back to the
     * main thread.
     */
    public static void setTimeOut(final SetTimeOutClass sto, int ms_time){
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                sto.fire();
            }
        }, ms_time);
    }

    /**
     * Logs at error level under one fixed tag, and only while GlobalData.DEBUG_MODE is true.
     */
    public static void callLog(String message){
        if(GlobalData.DEBUG_MODE) Log.e("TEMPLATE" , message);
    }

    public static void callLog(int value){
        if(GlobalData.DEBUG_MODE) Log.e("TEMPLATE" , "INTEGER:" + value);
    }

    public static void callLog(float value){
        if(GlobalData.DEBUG_MODE) Log.e("TEMPLATE" , "FLOAT:" + value);
    }

    public static void callLog(long value){
        if(GlobalData.DEBUG_MODE) Log.e("TEMPLATE" , "LONG:" + value);
    }

    /**
     * Holds 62 symbols, filled in order by the static block: lowercase at indices 0–25, digits at
     * 26–35, uppercase at 36–61.
     */
    private static final char[] randomChars = new char[26 + 10 + 26];
    static{
        int num=0;
        for(char c = 'a' ; c <= 'z' ; c++){
            randomChars[num] = c;
            num++;
        }
        for(char c = '0' ; c <= '9' ; c++){
            randomChars[num] = c;
            num++;
        }
        for(char c = 'A' ; c <= 'Z' ; c++){
            randomChars[num] = c;
            num++;
        }
    }

    public static String createRandomString(int length){
        StringBuilder ss = new StringBuilder();
        for(int loop=0;loop<length;loop++){
            // Math.random() lies in [0,1), so the product truncates to an index from 0 to 61; for
            // example 0.5 gives 31, which is the digit '5'. A length of 0 or less returns "".
            ss.append(randomChars[(int) (randomChars.length * Math.random())]);
        }
        return ss.toString();
    }


    /**
     * Catches Error as well as Exception, so an OutOfMemoryError during decoding is survivable.
     * After a first failure it requests garbage collection with System.gc() and retries once. If
     * both tries fail, it returns the "null.png" image through loadBitmapFromAsset, which, unlike
     * this raw path, applies WindowData.matrix.
     */
    public static  Bitmap loadBitmapFromAssetRaw(Context context, String file_name){
        Bitmap return_bit = null;
        try {
            return_bit = Util.loadBitmapFromAssetRawFunc(context ,file_name );
        }catch(Exception|Error e){}
        if(return_bit == null){
            System.gc();
            try {
                return_bit = Util.loadBitmapFromAssetRawFunc(context ,file_name );
            }catch(Exception|Error e){}
        }
        if(return_bit == null) return_bit = loadBitmapFromAsset(context,"null.png");
        return return_bit;
    }

    /**
     * Catches only Exception and retries once without freeing memory first; the "null.png"
     * fallback goes back through this same method.
     */
    public static  Bitmap loadBitmapFromAsset(Context context, String file_name){
        Bitmap return_bit = null;
        try {
            return_bit = Util.loadBitmapFromAssetFunc(context ,file_name ,true);
        }catch(Exception e){}
        if(return_bit == null){
            try {
                return_bit = Util.loadBitmapFromAssetFunc(context ,file_name ,true);
            }catch(Exception e){}
        }
        if(return_bit == null) return_bit = loadBitmapFromAsset(context,"null.png");
        return return_bit;
    }

    /**
     * Shared decode settings: RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888,
     * halving bitmap memory but dropping alpha.
     */
    private static BitmapFactory.Options options;
    /**
     * Returns null only when neither the asset nor the internal-storage copy decodes; every
     * exception inside is swallowed.
     */
    public static  Bitmap loadBitmapFromAssetFunc(Context context, String file_name,Boolean is_asset){

        Bitmap bitmap = null;
        byte[] buf = new byte[1024];

        if(options==null){
            options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inPurgeable = true;
        }

        if(is_asset) {
            try {
                BufferedInputStream in = new BufferedInputStream(WindowData.amanager.open(file_name), 1024 * 4);
                bitmap = BitmapFactory.decodeStream(in, null, options);
                in.close();
            } catch (Exception e) {
            }
        }

        // fall back to a file saved in internal storage ("/" replaced by "__")
        if(bitmap == null) {
            try {
                FileInputStream lin = context.openFileInput(file_name.replace("/", "__"));
                BufferedInputStream in = new BufferedInputStream(lin);
                ByteArrayOutputStream out = new ByteArrayOutputStream();

                int len;
                // read returns -1 at end of stream, so the loop copies every chunk of up to 1024
                // bytes into out before the whole buffer is decoded at once.
                while ((len = in.read(buf)) >= 0) {
                    out.write(buf, 0, len);
                }

                byte[] pic_ = out.toByteArray();

                // This path decodes with default options, not the shared RGB_565 ones.
                bitmap = BitmapFactory.decodeByteArray(pic_, 0, pic_.length);

                lin.close();
                in.close();
                out.close();
            } catch (Exception e) {
            }
        }

        if(bitmap == null) return null;

        // The transform depends only on is_asset, so it is also applied to a bitmap read from
        // internal storage; createBitmap with filtering returns a new, transformed copy.
        if(is_asset) {
            bitmap = Bitmap.createBitmap(
                    bitmap,
                    0, 0,
                    bitmap.getWidth(), bitmap.getHeight(),
                    WindowData.matrix, true
            );
        }

        return bitmap;
    }

    /**
     * Follows the same two-step lookup as loadBitmapFromAssetFunc, with an 8 KB stream buffer, no
     * matrix transform, and the asset failure message sent to callLog. Returns null when neither
     * source decodes.
     */
    public static  Bitmap loadBitmapFromAssetRawFunc(Context context, String file_name){

        if(options==null){
            options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inPurgeable = true;
        }

        byte[] buf = new byte[1024];
        BufferedInputStream in = null;
        ByteArrayOutputStream out = null;
        FileInputStream lin= null;
        Bitmap bitmap = null;

        Util.callLog("LOADROW");
        try {
            in = new BufferedInputStream(WindowData.amanager.open(file_name), 1024*8);
            bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
        }catch(Exception e){
            Util.callLog(e.toString());
        }
        Util.callLog("FINIFIN");
        if(bitmap==null){
            try {
                lin = context.openFileInput(file_name.replace("/","__"));
                in = new BufferedInputStream(lin);
                out = new ByteArrayOutputStream();

                int len;
                while((len = in.read(buf)) >= 0){
                    out.write(buf, 0, len);
                }

                byte[] pic_ = out.toByteArray();

                bitmap = BitmapFactory.decodeByteArray(pic_, 0, pic_.length);

                lin.close();
                in.close();
                out.close();
            }catch(Exception e){
            }
        }

        return bitmap;
    }
}
