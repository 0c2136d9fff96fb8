/*
 * Builds a gacha selection screen by inflating its layout, sizing the title and top bar by
 * WindowData.scale, placing a StreamView background and two pulsing character icons, and filling a
 * ViewPager with two GachaData pages through GachaAdapter. Button presses reported by the adapter
 * are translated into calls on the CallbackFunction given to setOnCallbackFunction, so that
 * callback has to be set before the user can tap a page button. The pager shrinks side pages and
 * overlaps them with the centre one. callFinish runs its BaseCallback at most once, and onDestroy
 * releases the view, the callback and the StreamView.
 */
package tokyo.yaya.hiraganasenki.fragment;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import tokyo.yaya.hiraganasenki.R;
import tokyo.yaya.hiraganasenki.adapter.GachaAdapter;
import tokyo.yaya.hiraganasenki.data.GachaData;
import tokyo.yaya.hiraganasenki.util.TextUtil;
import tokyo.yaya.hiraganasenki.util.Util;
import tokyo.yaya.hiraganasenki.util.WindowData;
import tokyo.yaya.hiraganasenki.view.StreamView;

public class GachaFragment extends Fragment implements BaseFragment{
    /**
     * Forwards the return button as a click on the root view and returns false; it relies on
     * onCreateView having set rootView.
     */
    public Boolean setClickReturnBtn(){
        rootView.performClick();
        return false;
    }
    // コールバック
    private CallbackFunction callback;
    /**
     * Four of these methods are reached through the adapter's two buttons below; the host
     * implements all seven.
     */
    public interface CallbackFunction{
        void callbackSound();
        void callbackKotodamaSilver();
        void callbackKotodamaGold();
        void callbackKataSilver(int count);
        void callbackKataKoban(int count);
        void callbackStart();
        void callbackFinish();
    }
    public void setOnCallbackFunction(CallbackFunction _callback) {
        callback = _callback;
    }
    private View rootView;
    /**
     * Starts false in the constructor and is set true by the first callFinish, which makes
     * finishing a one-time event per instance.
     */
    private Boolean finishFlag;
    private Handler mHandler;
    StreamView sView;
    public GachaFragment() {
        Util.callLog("CONSTRUCTOR:" + getClass().getCanonicalName());
        finishFlag = false;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Util.callLog("CREATE:" + getClass().getCanonicalName());

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_gacha, container, false);
        // A clickable root consumes touches, so they do not pass through to views beneath this
        // fragment.
        rootView.setClickable(true);

        mHandler = new Handler();


        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "nico.ttf");
        TextView text = (TextView) rootView.findViewById(R.id.ttl_this);
        text.setTypeface(tf);

        TextUtil.setText(rootView.findViewById(R.id.ttl_this), "ガチャ", 24*WindowData.scale);
        // Padding is 20 scaled pixels on the left and 10 on top and bottom, each truncated to int;
        // with scale 1.5 that is 30, 15 and 15.
        rootView.findViewById(R.id.ttl_this).setPadding((int)(20*WindowData.scale), (int)(10*WindowData.scale), 0, (int)(10*WindowData.scale));
        // The bar's height is 12 scaled pixels, for example 18 at scale 1.5.
        rootView.findViewById(R.id.top_bar).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(12*WindowData.scale)));



        // The StreamView draws bg.png as its mark inside bg_container and is destroyed in
        // onDestroy.
        sView = new StreamView(getActivity().getApplicationContext());
        sView.setMark(Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "gacha/bg.png"));
        ((FrameLayout) rootView.findViewById(R.id.bg_container)).addView(sView);



        Bitmap bmap1 = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "chara/icon_left.png");
        ((ImageView) rootView.findViewById(R.id.left_icon)).setImageBitmap(bmap1);
        Bitmap bmap2 = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "chara/icon_right.png");
        ((ImageView) rootView.findViewById(R.id.right_icon)).setImageBitmap(bmap2);

        // Alpha runs 0.8 to 0.4 over 800 ms, then reverses, forever; one instance drives both
        // icons.
        AlphaAnimation anim = new AlphaAnimation(0.8f, 0.4f);
        anim.setDuration(800L);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);

        rootView.findViewById(R.id.left_icon).startAnimation(anim);
        rootView.findViewById(R.id.right_icon).startAnimation(anim);

        gDataArray = new ArrayList<GachaData>();
        for(int i=0; i<3; i++){
        }

        // Two pages are built: the summon gacha of type GACHA_TYPE_CHARA first and the kata gacha
        // of type GACHA_TYPE_KATA second.
        gDataArray.add(new GachaData(
                "gacha/chara1.png",
                "gacha/chara_set1.png",
                "gacha/chara_set2.png", "召喚ガチャ", GachaData.GACHA_TYPE_CHARA, 0));
        gDataArray.add(new GachaData(
                "gacha/chara2.png",
                "gacha/chara_set3.png",
                "gacha/chara_set4.png", "型ガチャ", GachaData.GACHA_TYPE_KATA, 1));



        GachaAdapter adapter = new GachaAdapter(getActivity().getApplicationContext());
        // Button1 maps CHARA to callbackKotodamaGold and KATA to callbackKataSilver(3); button2
        // maps CHARA to callbackKotodamaSilver and KATA to callbackKataKoban(3); any other type
        // does nothing.
        adapter.setOnCallbackFunction(new GachaAdapter.CallbackFunction() {
            @Override
            public void callbackButton2(int _callbackType) {
                if(_callbackType == GachaData.GACHA_TYPE_CHARA) {
                    callback.callbackKotodamaSilver();
                }else if(_callbackType == GachaData.GACHA_TYPE_KATA){
                    callback.callbackKataKoban(3);
                }
            }

            @Override
            public void callbackButton1(int _callbackType) {
                if(_callbackType == GachaData.GACHA_TYPE_CHARA) {
                    callback.callbackKotodamaGold();
                }else if(_callbackType == GachaData.GACHA_TYPE_KATA){
                    callback.callbackKataSilver(3);
                }
            }
        });
        // Data is added before the adapter is attached; the pager then gets a negative page margin
        // of 130 scaled pixels so neighbours overlap the centre page, and keeps up to three pages
        // on each side alive.
        adapter.add(gDataArray);
        ((ViewPager) rootView.findViewById(R.id.viewPager)).setAdapter(adapter);

        ((ViewPager) rootView.findViewById(R.id.viewPager)).setPageMargin(-(int)(130* WindowData.scale));
        ((ViewPager) rootView.findViewById(R.id.viewPager)).setOffscreenPageLimit(3);


        ((ViewPager) rootView.findViewById(R.id.viewPager)).setPageTransformer(
                false, new ViewPager.PageTransformer() {
                    @Override
                    public void transformPage(View page, float position) {
                        int pageWidth = page.getWidth();
                        // Pages strictly between -1 and 0 scale as position/4 + 1, so -0.5 gives
                        // 0.875; pages from 0 to 1 scale as 1 - position/4, so 1 gives 0.75; at -1
                        // or beyond either side the value stays 0 and the page is scaled to
                        // nothing.
                        float pageScale = 0f;
                        if(-1f<position&&position<0f) {
                            float _scale = 4f;
                            pageScale = position / _scale + 1f;

                        }else if(0f<=position && position<=1f){
                            float _scale = 4f;
                            pageScale = 1f - position / _scale;
                        }
                        page.setScaleX(pageScale);
                        page.setScaleY(pageScale);
                    }
                });

        ((ViewPager) rootView.findViewById(R.id.viewPager)).setOnPageChangeListener(
                new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        Util.callLog("onPageSelected:" +  position);
                    }
                }
        );

        // The whole screen fades from transparent to opaque over 400 ms after a 200 ms delay, and
        // fillAfter keeps it opaque once the animation ends.
        AlphaAnimation anima = new AlphaAnimation(0.0f, 1.0f);
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(anima);
        set.setStartOffset(200L);
        set.setDuration(400L);
        set.setFillAfter(true);
        rootView.startAnimation(set);

        // Top and bottom padding of 120 scaled pixels frames the pager vertically.
        rootView.setPadding(0, (int)(120*WindowData.scale), 0, (int)(120*WindowData.scale));
        return rootView;
    }
    ArrayList<GachaData> gDataArray;
    int currentnum = 1;

    /**
     * The first call sets finishFlag and runs c; every later call returns without running c.
     */
    public void callFinish(final BaseFragment.BaseCallback c){
        Util.callLog("CALLFinish:" + getClass().getCanonicalName());
        if(finishFlag){
            return;
        }
        finishFlag = true;
        c.callbackFunction();
    }
    /**
     * Drops rootView and callback and destroys the StreamView before the superclass call; sView
     * comes from onCreateView, so that method must have run first.
     */
    public void onDestroy() {
        Util.callLog("DESTROY:" + getClass().getCanonicalName());
        rootView = null;
        callback = null;
        sView.destroyDrawingCache();
        sView.destroy();
        super.onDestroy();
    }
}
