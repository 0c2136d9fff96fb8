/*
 * Static helpers that set a TextView's text and, depending on the overload, also its pixel size,
 * line spacing and typeface in one call. Each takes a plain View and casts it to TextView, so
 * passing any other kind of view throws ClassCastException.
 */
package tokyo.yaya.hiraganasenki.util;

import android.graphics.Typeface;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

public class TextUtil {

    public static void setText(View text,String str){
        ((TextView) text).setText(str);
    }

    /**
     * With multiplier 0.0F the line height comes from linespace alone. Android computes it as font
     * height times the multiplier plus the added amount, so linespace 40 gives 40-pixel lines
     * whatever the font size.
     */
    public static void setText(View text,String str,int linespace) {
        ((TextView) text).setText(str);
        ((TextView) text).setLineSpacing(linespace, 0.0F);
    }

    /**
     * COMPLEX_UNIT_PX takes size as raw pixels rather than sp, so the text does not scale with the
     * user's font-size setting.
     */
    public static void setText(View text,String str,float size){
        ((TextView) text).setText(str);
        ((TextView) text).setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /**
     * Html.fromHtml turns tags such as <b> into styled spans instead of showing them as literal
     * text.
     */
    public static void setTextHtml(View text,String str,float size){
        ((TextView) text).setText(Html.fromHtml(str));
        ((TextView) text).setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public static void setText(View text,String str,float size, int linespace) {
        ((TextView) text).setText(str);
        ((TextView) text).setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        ((TextView) text).setLineSpacing(linespace, 0.0F);
    }

    public static void setText(View text,String str,Typeface typeface) {
        ((TextView) text).setText(str);
        ((TextView) text).setTypeface(typeface);
    }

    public static void setText(View text,String str,int linespace,Typeface typeface) {
        ((TextView) text).setText(str);
        ((TextView) text).setLineSpacing(linespace, 0.0F);
        ((TextView) text).setTypeface(typeface);
    }

    public static void setText(View text,String str,float size,Typeface typeface) {
        ((TextView) text).setText(str);
        ((TextView) text).setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        ((TextView) text).setTypeface(typeface);
    }

    public static void setText(View text,String str,float size, int linespace,Typeface typeface) {
        ((TextView) text).setText(str);
        ((TextView) text).setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        ((TextView) text).setLineSpacing(linespace, 0.0F);
        ((TextView) text).setTypeface(typeface);
    }

}
