/*
 * Builds the home menu screen and keeps it current while the game runs. onCreateView loads images
 * and fonts from assets, sizes every view by WindowData.scale, turns the "list" array of
 * json/stage1.json into HomeData entries for the stage ListView, and sends every menu action to
 * the host through CallbackFunction. The screen has a menu mode (menu_list and container_dan) and
 * a list mode (stage_list_container and menu_home). The previous-story button animates into list
 * mode; menu_home, or setClickReturnBtn, animates back, and refreshList resets to menu mode at
 * once while rebuilding the list from the kept jarray. A Timer ticks every 500 ms and posts to
 * mHandler, which swaps the present countdown and the present button; onDestroy cancels it and
 * clears rootView.
 */
package tokyo.yaya.hiraganasenki.fragment;

import android.app.Fragment;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import tokyo.yaya.hiraganasenki.R;
import tokyo.yaya.hiraganasenki.adapter.HomeAdapter;
import tokyo.yaya.hiraganasenki.data.GameStateData;
import tokyo.yaya.hiraganasenki.data.HomeData;
import tokyo.yaya.hiraganasenki.util.GlobalData;
import tokyo.yaya.hiraganasenki.util.JsonUtil;
import tokyo.yaya.hiraganasenki.util.SimpleAnimationListener;
import tokyo.yaya.hiraganasenki.util.TextUtil;
import tokyo.yaya.hiraganasenki.util.Util;
import tokyo.yaya.hiraganasenki.util.WindowData;

/**
 * Implements BaseFragment through setClickReturnBtn and callFinish. The host must call
 * setGlobalData before the view is created, because onCreateView reads gdata at once. It must call
 * setOnCallbackFunction before any button or list row is tapped.
 */
public class MainFragment extends Fragment implements BaseFragment {

	private View rootView;

	/**
	 * Rebuilt by onCreateView and again by refreshList. Index 0 always holds the entry at
	 * newHeadNum in jarray, and the row position in the ListView is used directly as an index into
	 * it.
	 */
	ArrayList<HomeData> homeArray;									//基本Adapterが使う動的配列
	/**
	 * The "list" array parsed once in onCreateView. refreshList reuses it, so the asset file is
	 * not read again.
	 */
	JSONArray jarray;
	/**
	 * Back-button hook for the host. In list mode (menu_home visible) it runs menu_home's click
	 * handler, which plays the sound and animates back to the menu, and returns true so the host
	 * treats the press as handled. In menu mode it returns false so the host can handle the press
	 * itself.
	 */
	@Override
	public Boolean setClickReturnBtn() {
		if(rootView.findViewById(R.id.menu_home).getVisibility() == View.VISIBLE)
		{
			rootView.findViewById(R.id.menu_home).performClick();
			return true;
		}

		return false;
	}

	/**
	 * Every action on this screen goes out through this interface. No method here returns data;
	 * the host decides what each action opens.
	 */
	public interface CallbackFunction {
		void callbackFinish();
		void callbackNetWork();
		void callbackReNetWork();
		/**
		 * The list and story handlers pass the entry's id as startTutoType. enemyID, ttl and
		 * fieldNum are passed as battleEnemyId, groundName and bgId, with the parsed
		 * GameStateData.
		 */
		void callbackBattle(int startTutoType, int battleEnemyId, String groundName, int bgId, GameStateData gsd);
		/**
		 * Time-attack rows pass only id, ttl and fieldNum; no enemy id or GameStateData is sent.
		 */
		void callbackTimeAttack(int startTutoType, String groundName, int bgId);
		void callbackBoss(int startTutoType, int battleEnemyId, String groundName, int bgId, GameStateData gsd);
		/**
		 * Talk rows pass id, ttl, the collected talk lines, and the talkID, charaID and bgID set
		 * while parsing.
		 */
		void callbackTalk(int talkType, String groundName, ArrayList<String> talkArray, int talkID, int charaID, int bgID);
		void callbackSound();									//音を鳴らす
		void callbackMission();                                   //ミッション画面表示
		void callbackShare();
		void callbackReward();
		void callbackSetting();
		void callbackPresent();
		void callbackURL(String url);

	}

	/**
	 * Shared game state. spUtil is read for saved preferences, and rewardPoint and
	 * rewardoffsetPoint drive the reward button. It is null until setGlobalData runs.
	 */
	private GlobalData gdata;

	private CallbackFunction callback;
	public void setGlobalData(GlobalData gdata)
	{

		this.gdata = gdata;

	}
	/**
	 * finishFlag is a boxed Boolean, so it must get a value here before callFinish can unbox it.
	 */
	public MainFragment()
	{
		Util.callLog("CONSTRUCTOR:" + this.getClass().getCanonicalName());
		finishFlag = false;
	}

	public void setOnCallbackFunction(CallbackFunction listener)
	{

		callback = listener;

	}
	/**
	 * Created in onCreateView on the thread that builds the views. The Timer's own thread posts
	 * every view change through it, so the changes run on that thread.
	 */
	private Handler mHandler;

	/**
	 * Seconds value read from PRESENT_GET_TIME. The timer compares it with
	 * System.currentTimeMillis()/1000, so the stored value must be in seconds as well.
	 */
	long lastPresentTime = 0;
	/**
	 * Countdown length in seconds: 60*60 = 3600, one hour after the last present time.
	 */
	long targetTime = 60*60;
	HomeAdapter hAdapter;
	/**
	 * Builds the whole screen in one pass. It reads preferences, sets images, padding and fonts,
	 * wires touch feedback and click handlers, builds the stage list, sets the mission marker,
	 * fades the root in and starts the timer. rootView must be assigned first because every
	 * listener and refreshList look views up through it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		Util.callLog("CREATE0:" + this.getClass().getCanonicalName());
		// Inflate the layout for this fragment
		System.gc();
		// attachToRoot is false; the view is returned at the end and the fragment framework adds
		// it to the container.
		rootView = inflater.inflate(R.layout.fragment_main, container, false);

		//何もないとこクリックするとき
		rootView.setClickable(true);

		// Must exist before setTimer runs at the end of this method, since the first tick arrives
		// 1 ms later and posts through it.
		mHandler = new Handler();
		Util.callLog("CREATE1:" + this.getClass().getCanonicalName());

		// Fixed-height top strip, 12*scale pixels tall and full width. Every size in this file is
		// a base number multiplied by WindowData.scale and cast to int.
		rootView.findViewById(R.id.top_bar).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(12*WindowData.scale)));

		//キャラ画像
		Bitmap b1 = Util.loadBitmapFromAsset(this.getActivity().getApplicationContext(), "corner/c" + gdata.spUtil.getInt("SELECTED_CHARA") + ".png");
		((ImageView) rootView.findViewById(R.id.img_chara)).setImageBitmap(b1);

		// The kata image name is built from the SELECTED_KATA preference, passed through
		// Util.numToString with width 4, under kata/white/i.
		Bitmap b2 = Util.loadBitmapFromAsset(this.getActivity().getApplicationContext(), "kata/white/i" + Util.numToString(gdata.spUtil.getInt("SELECTED_KATA"), 4) + ".png");
		((ImageView) rootView.findViewById(R.id.img_kata)).setImageBitmap(b2);

		Bitmap b3 = Util.loadBitmapFromAsset(this.getActivity().getApplicationContext(), "main/fukidashi_1.png");
		((ImageView) rootView.findViewById(R.id.menu_bg_1)).setImageBitmap(b3);

		Bitmap b9 = Util.loadBitmapFromAsset(this.getActivity().getApplicationContext(), "main/fukidashi_10.png");
		((ImageView) rootView.findViewById(R.id.menu_bg_3)).setImageBitmap(b9);

		// One bitmap serves both menu_bg_2 and menu_bg_5.
		Bitmap b4 = Util.loadBitmapFromAsset(this.getActivity().getApplicationContext(), "main/fukidashi_2.png");
		((ImageView) rootView.findViewById(R.id.menu_bg_2)).setImageBitmap(b4);
		((ImageView) rootView.findViewById(R.id.menu_bg_5)).setImageBitmap(b4);

		Bitmap b5 = Util.loadBitmapFromAsset(this.getActivity().getApplicationContext(), "main/fukidashi_9.png");
		((ImageView) rootView.findViewById(R.id.menu_bg_4)).setImageBitmap(b5);


		Bitmap b6 = Util.loadBitmapFromAsset(this.getActivity().getApplicationContext(), "main/fukidashi_6.png");
		((ImageView) rootView.findViewById(R.id.menu_bg_7)).setImageBitmap(b6);

		// Mission marker image. It is set up here, then hidden at the end of this method unless an
		// unfinished daily mission is found.
		Bitmap b10 = Util.loadBitmapFromAsset(this.getActivity().getApplicationContext(), "main/mission.png");
		((ImageView)rootView.findViewById(R.id.menu_icon_9)).setImageBitmap(b10);

		rootView.findViewById(R.id.menu_icon_9).setPadding(0, 0, (int)(20*WindowData.scale),0);

		Bitmap b7 = Util.loadBitmapFromAsset(this.getActivity().getApplicationContext(), "main/bird.png");
		((ImageView)rootView.findViewById(R.id.menu_bird)).setImageBitmap(b7);

		rootView.findViewById(R.id.menu_bird).setPadding((int)(15*WindowData.scale),(int)(0*WindowData.scale), 0,0);

		Bitmap b11 = Util.loadBitmapFromAsset(this.getActivity().getApplicationContext(), "main/share.png");
		((ImageView)rootView.findViewById(R.id.menu_share)).setImageBitmap(b11);

		rootView.findViewById(R.id.menu_share).setPadding((int)(15*WindowData.scale),(int)(0*WindowData.scale), 0,0);

		Bitmap b12 = Util.loadBitmapFromAsset(this.getActivity().getApplicationContext(), "app/hw.png");
		((ImageView)rootView.findViewById(R.id.app1)).setImageBitmap(b12);

		Bitmap b13 = Util.loadBitmapFromAsset(this.getActivity().getApplicationContext(), "app/ss.png");
		((ImageView)rootView.findViewById(R.id.app2)).setImageBitmap(b13);

		// app1 is 80*scale square with a 10*scale right margin that separates it from app2. app2
		// gets the same size without a margin.
		LinearLayout.LayoutParams mParamInner = new LinearLayout.LayoutParams((int)(80*WindowData.scale), (int)(80*WindowData.scale));
		mParamInner.setMargins(0, 0, (int)(10*WindowData.scale), 0);
		rootView.findViewById(R.id.app1).setLayoutParams(mParamInner);
		rootView.findViewById(R.id.app2).setLayoutParams(new LinearLayout.LayoutParams((int)(80*WindowData.scale), (int)(80*WindowData.scale)));

		// The large bottom padding (145*scale) lifts the two app icons above the bottom of the
		// screen.
		rootView.findViewById(R.id.appcontainer).setPadding((int)(20*WindowData.scale),(int)(15*WindowData.scale), (int)(20*WindowData.scale), (int)(145*WindowData.scale));


		// With NETWORK stored as 0, both the reward and share buttons are hidden, whatever the
		// reward points are.
		if(gdata.spUtil.getInt("NETWORK") == 0)
		{
			rootView.findViewById(R.id.menu_bird_container).setVisibility(View.GONE);
			rootView.findViewById(R.id.menu_share_container).setVisibility(View.GONE);
		}
		else {
			// The reward button shows when the point difference has reached a threshold whose
			// logreward flag is still false; otherwise the share button shows. The branches run in
			// order: with a difference of 12, logreward1 true and logreward2 false, the second
			// branch shows the reward. With logreward1 and logreward2 both true, 12 fails the 20,
			// 30 and 50 tests and the share button shows. Any difference of 3 or more with
			// logreward1 false stops at the first branch.
			if(gdata.rewardPoint-gdata.rewardoffsetPoint >= 3 && gdata.spUtil.getBool("logreward1") == false) {
				rootView.findViewById(R.id.menu_bird_container).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.menu_share_container).setVisibility(View.GONE);
			}
			else if(gdata.rewardPoint-gdata.rewardoffsetPoint >= 10  && gdata.spUtil.getBool("logreward2") == false) {
				rootView.findViewById(R.id.menu_bird_container).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.menu_share_container).setVisibility(View.GONE);
			}
			else if(gdata.rewardPoint-gdata.rewardoffsetPoint >= 20  && gdata.spUtil.getBool("logreward3") == false) {
				rootView.findViewById(R.id.menu_bird_container).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.menu_share_container).setVisibility(View.GONE);
			}
			else if(gdata.rewardPoint-gdata.rewardoffsetPoint >= 30  && gdata.spUtil.getBool("logreward4") == false) {
				rootView.findViewById(R.id.menu_bird_container).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.menu_share_container).setVisibility(View.GONE);
			}
			else if(gdata.rewardPoint-gdata.rewardoffsetPoint >= 50  && gdata.spUtil.getBool("logreward5") == false) {
				rootView.findViewById(R.id.menu_bird_container).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.menu_share_container).setVisibility(View.GONE);
			}
			else
			{
				rootView.findViewById(R.id.menu_bird_container).setVisibility(View.GONE);
				rootView.findViewById(R.id.menu_share_container).setVisibility(View.VISIBLE);
			}
		}


		//アニメーション定義
		AlphaAnimation anim = new AlphaAnimation(0.6f, 1.0f);
		// Pulses alpha between 0.6 and 1.0, 200 ms each way, forever. The same object drives both
		// the present label and the mission marker, so they blink in step.
		anim.setDuration(200);
		anim.setRepeatCount(Animation.INFINITE);
		anim.setRepeatMode(Animation.REVERSE);
		rootView.findViewById(R.id.menu_txt_7).startAnimation(anim);
		rootView.findViewById(R.id.menu_icon_9).startAnimation(anim);

		// Tilts by up to 5 degrees counter-clockwise around a pivot at 60% of the width and the
		// bottom edge, swinging back every second.
		RotateAnimation anim1 = new RotateAnimation(0.0f,-5.0f,Animation.RELATIVE_TO_SELF,0.6f, Animation.RELATIVE_TO_SELF,1.0f );
		anim1.setDuration(1000);
		anim1.setRepeatCount(Animation.INFINITE);
		anim1.setRepeatMode(Animation.REVERSE);
		rootView.findViewById(R.id.menu_bird).startAnimation(anim1);
		rootView.findViewById(R.id.menu_share).startAnimation(anim1);

		// The remaining menu backgrounds: two speech-bubble images, a scroll image for the
		// settings button and one more bubble.
		Bitmap b8 = Util.loadBitmapFromAsset(this.getActivity().getApplicationContext(), "main/fukidashi_3.png");
		((ImageView) rootView.findViewById(R.id.menu_bg_6)).setImageBitmap(b8);

		Bitmap b14 = Util.loadBitmapFromAsset(this.getActivity().getApplicationContext(), "main/fukidashi_4.png");
		((ImageView) rootView.findViewById(R.id.menu_bg_home)).setImageBitmap(b14);

		Bitmap b15 = Util.loadBitmapFromAsset(this.getActivity().getApplicationContext(), "main/makimono.png");
		((ImageView) rootView.findViewById(R.id.menu_bg_setting)).setImageBitmap(b15);

		Bitmap b16 = Util.loadBitmapFromAsset(this.getActivity().getApplicationContext(), "main/fukidashi_7.png");
		((ImageView) rootView.findViewById(R.id.menu_bg_9)).setImageBitmap(b16);

		rootView.findViewById(R.id.container_dan).setPadding((int)(20*WindowData.scale),(int)(20*WindowData.scale),0,0);

		// Container 1 and containers 6, 7 and 9 get 15*scale top padding; containers 2 to 5 get
		// none at the top.
		rootView.findViewById(R.id.menu_container_1).setPadding((int)(15*WindowData.scale),(int)(15*WindowData.scale), 0,0);
		rootView.findViewById(R.id.menu_container_2).setPadding((int)(15*WindowData.scale),(int)(0*WindowData.scale), 0,0);
		rootView.findViewById(R.id.menu_container_3).setPadding((int)(15*WindowData.scale),(int)(0*WindowData.scale), 0,0);
		rootView.findViewById(R.id.menu_container_4).setPadding((int)(15*WindowData.scale),(int)(0*WindowData.scale), 0,0);
		rootView.findViewById(R.id.menu_container_5).setPadding((int)(15*WindowData.scale),(int)(0*WindowData.scale), 0,0);

		rootView.findViewById(R.id.menu_container_6).setPadding((int)(15*WindowData.scale),(int)(15*WindowData.scale), 0,0);
		rootView.findViewById(R.id.menu_container_7).setPadding((int)(15*WindowData.scale),(int)(15*WindowData.scale), 0,0);
		rootView.findViewById(R.id.menu_container_9).setPadding((int)(15*WindowData.scale),(int)(15*WindowData.scale), 0,0);

		// Present countdown (6) and present button (7) start hidden. The first timer tick shows
		// exactly one of them.
		rootView.findViewById(R.id.menu_container_6).setVisibility(View.GONE);
		rootView.findViewById(R.id.menu_container_7).setVisibility(View.GONE);


		// Present button. No sound callback is sent before callbackPresent, unlike most other
		// buttons.
		rootView.findViewById(R.id.menu_container_7).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				callback.callbackPresent();

			}
		});

		// Number of cleared stages from preferences. It gates the network menu entries and sets
		// where the stage list starts.
		final int clearStage = gdata.spUtil.getInt("CLEAR_STAGE");

		rootView.findViewById(R.id.menu_container_3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

                // Container 3 calls callbackNetWork and container 5 calls callbackReNetWork.
                // Neither sends callbackSound first.
                callback.callbackNetWork();

			}
		});
        rootView.findViewById(R.id.menu_container_5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                callback.callbackReNetWork();

            }
        });

		// Below 15 cleared stages, containers 3, 4 and 5 are hidden; from 15 up they are shown.
		// refreshList repeats this check with the fresh count.
		if(clearStage < 15)
		{
			rootView.findViewById(R.id.menu_container_3).setVisibility(View.GONE);
			rootView.findViewById(R.id.menu_container_4).setVisibility(View.GONE);
            rootView.findViewById(R.id.menu_container_5).setVisibility(View.GONE);
		}
		else
		{
			rootView.findViewById(R.id.menu_container_3).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.menu_container_4).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.menu_container_5).setVisibility(View.VISIBLE);
		}

		//言霊大戦
		rootView.findViewById(R.id.menu_container_3).setOnTouchListener(new View.OnTouchListener() {
			// Bounds of the pressed view in parent coordinates, stored on ACTION_DOWN and used
			// later to test whether the finger has left it.
			private Rect rect;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Press feedback: dims the button image with a light black filter (alpha 20) and
				// shrinks the whole area to 99%. Both container 3 and container 5 shrink
				// menu_area_2.
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					((ImageView) (rootView.findViewById(R.id.menu_bg_3))).setColorFilter(Color.argb(20, 0, 0, 0));
					rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
					rootView.findViewById(R.id.menu_area_2).setScaleX(0.99f);
					rootView.findViewById(R.id.menu_area_2).setScaleY(0.99f);
				}
				// Release restores the filter and scale. The click itself is delivered separately
				// by the click listener.
				if(event.getAction() == MotionEvent.ACTION_UP)
				{
					((ImageView) (rootView.findViewById(R.id.menu_bg_3))).setColorFilter(Color.argb(0, 0, 0, 0));
					rootView.findViewById(R.id.menu_area_2).setScaleX(1.0f);
					rootView.findViewById(R.id.menu_area_2).setScaleY(1.0f);
				}
				if(event.getAction() == MotionEvent.ACTION_MOVE)
				{
					// event.getX and event.getY are relative to the view, so the view's left and
					// top are added to compare them with the parent-space rect. For a view from
					// left 30 to right 180, a touch at x 200 gives 230, which is outside, so the
					// feedback is undone while the finger is still down.
					if(!rect.contains(v.getLeft() + (int)event.getX(),v.getTop()+(int)event.getY()))
					{
						((ImageView) (rootView.findViewById(R.id.menu_bg_3))).setColorFilter(Color.argb(0, 0, 0, 0));
						rootView.findViewById(R.id.menu_area_2).setScaleX(1.0f);
						rootView.findViewById(R.id.menu_area_2).setScaleY(1.0f);
					}
				}
				// Returning false leaves the event unconsumed, so the view's own handling still
				// runs and the click listener still fires.
				return false;
			}
		});

        // Same feedback as container 3, applied to menu_bg_5; it also scales menu_area_2.
        rootView.findViewById(R.id.menu_container_5).setOnTouchListener(new View.OnTouchListener() {
            private Rect rect;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    ((ImageView) (rootView.findViewById(R.id.menu_bg_5))).setColorFilter(Color.argb(20, 0, 0, 0));
                    rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                    rootView.findViewById(R.id.menu_area_2).setScaleX(0.99f);
                    rootView.findViewById(R.id.menu_area_2).setScaleY(0.99f);
                }
                if(event.getAction() == MotionEvent.ACTION_UP)
                {
                    ((ImageView) (rootView.findViewById(R.id.menu_bg_5))).setColorFilter(Color.argb(0, 0, 0, 0));
                    rootView.findViewById(R.id.menu_area_2).setScaleX(1.0f);
                    rootView.findViewById(R.id.menu_area_2).setScaleY(1.0f);
                }
                if(event.getAction() == MotionEvent.ACTION_MOVE)
                {
                    if(!rect.contains(v.getLeft() + (int)event.getX(),v.getTop()+(int)event.getY()))
                    {
                        ((ImageView) (rootView.findViewById(R.id.menu_bg_5))).setColorFilter(Color.argb(0, 0, 0, 0));
                        rootView.findViewById(R.id.menu_area_2).setScaleX(1.0f);
                        rootView.findViewById(R.id.menu_area_2).setScaleY(1.0f);
                    }
                }
                return false;
            }
        });

		//一覧
		rootView.findViewById(R.id.menu_container_1).setOnTouchListener(new View.OnTouchListener() {
			private Rect rect;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Containers 1 and 2 share menu_area_1 for the shrink, each dimming only its own
				// background image.
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					((ImageView) (rootView.findViewById(R.id.menu_bg_1))).setColorFilter(Color.argb(20, 0, 0, 0));
					rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
					rootView.findViewById(R.id.menu_area_1).setScaleX(0.99f);
					rootView.findViewById(R.id.menu_area_1).setScaleY(0.99f);
				}
				if(event.getAction() == MotionEvent.ACTION_UP)
				{
					((ImageView) (rootView.findViewById(R.id.menu_bg_1))).setColorFilter(Color.argb(0, 0, 0, 0));
					rootView.findViewById(R.id.menu_area_1).setScaleX(1.0f);
					rootView.findViewById(R.id.menu_area_1).setScaleY(1.0f);
				}
				if(event.getAction() == MotionEvent.ACTION_MOVE)
				{
					if(!rect.contains(v.getLeft() + (int)event.getX(),v.getTop()+(int)event.getY()))
					{
						((ImageView) (rootView.findViewById(R.id.menu_bg_1))).setColorFilter(Color.argb(0, 0, 0, 0));
						rootView.findViewById(R.id.menu_area_1).setScaleX(1.0f);
						rootView.findViewById(R.id.menu_area_1).setScaleY(1.0f);
					}
				}
				return false;

			}
		});
		//以前のストーリー
		rootView.findViewById(R.id.menu_container_2).setOnTouchListener(new View.OnTouchListener() {
			private Rect rect;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					((ImageView) (rootView.findViewById(R.id.menu_bg_2))).setColorFilter(Color.argb(20, 0, 0, 0));
					rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
					rootView.findViewById(R.id.menu_area_1).setScaleX(0.99f);
					rootView.findViewById(R.id.menu_area_1).setScaleY(0.99f);
				}
				if(event.getAction() == MotionEvent.ACTION_UP)
				{
					((ImageView) (rootView.findViewById(R.id.menu_bg_2))).setColorFilter(Color.argb(0, 0, 0, 0));
					rootView.findViewById(R.id.menu_area_1).setScaleX(1.0f);
					rootView.findViewById(R.id.menu_area_1).setScaleY(1.0f);
				}
				if(event.getAction() == MotionEvent.ACTION_MOVE)
				{
					if(!rect.contains(v.getLeft() + (int)event.getX(),v.getTop()+(int)event.getY()))
					{
						((ImageView) (rootView.findViewById(R.id.menu_bg_2))).setColorFilter(Color.argb(0, 0, 0, 0));
						rootView.findViewById(R.id.menu_area_1).setScaleX(1.0f);
						rootView.findViewById(R.id.menu_area_1).setScaleY(1.0f);
					}
				}
				return false;
			}
		});
		//以前のストーリーをクリック
		rootView.findViewById(R.id.menu_container_2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//ボタンを押したSE
				callback.callbackSound();

				AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
				TranslateAnimation anim1 = new TranslateAnimation(0.0f, -WindowData.width, 0.0f,  0.0f);

				// true makes the set share its interpolator. setFillAfter keeps menu_list drawn at
				// its end state (off-screen and transparent) until later code clears or replaces
				// the animation.
				AnimationSet anime = new AnimationSet(true);
				anime.addAnimation(anim);
				anime.addAnimation(anim1);

				anime.setInterpolator(new AccelerateDecelerateInterpolator());
				anime.setDuration(700);
				anime.setFillAfter(true);

				anime.setAnimationListener(new SimpleAnimationListener() {
					@Override
					public void onAnimationEnd(Animation animation) {

						AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
						anim.setDuration(700);
						anim.setFillAfter(true);
						// container_dan is set GONE only after its fade finishes, so it stays
						// visible while fading.
						anim.setAnimationListener(new SimpleAnimationListener() {
							@Override
							public void onAnimationEnd(Animation animation) {
								rootView.findViewById(R.id.container_dan).setVisibility(View.GONE);
							}
						});

						rootView.findViewById(R.id.container_dan).startAnimation(anim);

						// ゲームリストを展開するボタンを表示
						rootView.findViewById(R.id.menu_home).setVisibility(View.VISIBLE);
						rootView.findViewById(R.id.menu_setting).setVisibility(View.GONE);

						AlphaAnimation anim1 = new AlphaAnimation(0.0f, 1.0f);
						anim1.setDuration(700);
						anim1.setFillAfter(true);

						rootView.findViewById(R.id.menu_home).startAnimation(anim1);

						// menu_list leaves the layout so it no longer takes taps under the stage
						// list.
						rootView.findViewById(R.id.menu_list).setVisibility(View.GONE);

						// ゲームリストを表示
						rootView.findViewById(R.id.stage_list_container).setVisibility(View.VISIBLE);
						rootView.findViewById(R.id.stage_list_container).setClickable(true);
						// The list, then menu_home, are brought to the front so the return button
						// is drawn and touched above the list.
						rootView.findViewById(R.id.stage_list_container).bringToFront();

						rootView.findViewById(R.id.menu_home).bringToFront();

						AlphaAnimation anim2 = new AlphaAnimation(0.0f, 1.0f);
						// Starts one screen width to the right and ends at its layout position,
						// mirroring the outgoing slide of menu_list.
						TranslateAnimation anim3 = new TranslateAnimation(WindowData.width, 0.0f, 0.0f,  0.0f);

						AnimationSet anime = new AnimationSet(true);
						anime.addAnimation(anim2);
						anime.addAnimation(anim3);

						anime.setInterpolator(new AccelerateDecelerateInterpolator());
						anime.setFillAfter(true);
						anime.setDuration(700);

						rootView.findViewById(R.id.stage_list_container).startAnimation(anime);
					}
				});

				rootView.findViewById(R.id.menu_list).startAnimation(anime);
				// img_bg0 is made visible before its 1400 ms fade-in, which lasts as long as both
				// 700 ms stages together.
				rootView.findViewById(R.id.img_bg0).setVisibility(View.VISIBLE);
				AlphaAnimation anim4 = new AlphaAnimation(0.f, 1.f);
				anim4.setDuration(1400);
				rootView.findViewById(R.id.img_bg0).setAnimation(anim4);
			}
		});

		//シェア
		rootView.findViewById(R.id.menu_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//ボタンを押したSE
				callback.callbackSound();
				callback.callbackShare();

			}
		});
		//報酬
		rootView.findViewById(R.id.menu_bird).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				callback.callbackReward();

			}
		});

		//app1
		rootView.findViewById(R.id.app1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Log.e("CALL", "LINK");
				// Opens a fixed store-page address through the host; app2 below does the same with
				// another address.
				callback.callbackURL("https://play.google.com/store/apps/details?id=tokyo.yaya.HalloweenWalker");
			}
		});
		rootView.findViewById(R.id.app2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Log.e("CALL", "LINK2");
				callback.callbackURL("https://play.google.com/store/apps/details?id=tokyo.yaya.shooter");

			}
		});

		rootView.findViewById(R.id.app1).setOnTouchListener(new View.OnTouchListener() {
			private Rect rect;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					// Lighter press feedback for the app icons and the present, mission, home and
					// settings buttons: the view itself scales to 98%, with no color filter. It
					// uses the same release and leave-the-rect rules as the menu containers.
					v.setScaleX(0.98f);
					v.setScaleY(0.98f);
					rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
				}
				if(event.getAction() == MotionEvent.ACTION_UP)
				{
					v.setScaleX(1.0f);
					v.setScaleY(1.f);
				}
				if(event.getAction() == MotionEvent.ACTION_MOVE)
				{
					if(!rect.contains(v.getLeft() + (int)event.getX(),v.getTop()+(int)event.getY()))
					{
						v.setScaleX(1.0f);
						v.setScaleY(1.f);
					}
				}
				return false;
			}
		});

		rootView.findViewById(R.id.app2).setOnTouchListener(new View.OnTouchListener() {
			private Rect rect;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					v.setScaleX(0.98f);
					v.setScaleY(0.98f);
					rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
				}
				if(event.getAction() == MotionEvent.ACTION_UP)
				{
					v.setScaleX(1.0f);
					v.setScaleY(1.f);
				}
				if(event.getAction() == MotionEvent.ACTION_MOVE)
				{
					if(!rect.contains(v.getLeft() + (int)event.getX(),v.getTop()+(int)event.getY()))
					{
						v.setScaleX(1.0f);
						v.setScaleY(1.f);
					}
				}
				return false;
			}
		});

		rootView.findViewById(R.id.menu_container_7).setOnTouchListener(new View.OnTouchListener() {
			private Rect rect;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					v.setScaleX(0.98f);
					v.setScaleY(0.98f);
					rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
				}
				if(event.getAction() == MotionEvent.ACTION_UP)
				{
					v.setScaleX(1.0f);
					v.setScaleY(1.f);
				}
				if(event.getAction() == MotionEvent.ACTION_MOVE)
				{
					if(!rect.contains(v.getLeft() + (int)event.getX(),v.getTop()+(int)event.getY()))
					{
						v.setScaleX(1.0f);
						v.setScaleY(1.f);
					}
				}
				return false;
			}
		});

		rootView.findViewById(R.id.menu_container_9).setOnTouchListener(new View.OnTouchListener() {
			private Rect rect;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					v.setScaleX(0.98f);
					v.setScaleY(0.98f);
					rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
				}
				if(event.getAction() == MotionEvent.ACTION_UP)
				{
					v.setScaleX(1.0f);
					v.setScaleY(1.f);
				}
				if(event.getAction() == MotionEvent.ACTION_MOVE)
				{
					if(!rect.contains(v.getLeft() + (int)event.getX(),v.getTop()+(int)event.getY()))
					{
						v.setScaleX(1.0f);
						v.setScaleY(1.f);
					}
				}
				return false;
			}
		});
		rootView.findViewById(R.id.menu_home).setOnTouchListener(new View.OnTouchListener() {
			private Rect rect;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					v.setScaleX(0.98f);
					v.setScaleY(0.98f);
					rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
				}
				if(event.getAction() == MotionEvent.ACTION_UP)
				{
					v.setScaleX(1.0f);
					v.setScaleY(1.f);
				}
				if(event.getAction() == MotionEvent.ACTION_MOVE)
				{
					if(!rect.contains(v.getLeft() + (int)event.getX(),v.getTop()+(int)event.getY()))
					{
						v.setScaleX(1.0f);
						v.setScaleY(1.f);
					}
				}
				return false;
			}
		});
		rootView.findViewById(R.id.menu_setting).setOnTouchListener(new View.OnTouchListener() {
			private Rect rect;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					v.setScaleX(0.98f);
					v.setScaleY(0.98f);
					rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
				}
				if(event.getAction() == MotionEvent.ACTION_UP)
				{
					v.setScaleX(1.0f);
					v.setScaleY(1.f);
				}
				if(event.getAction() == MotionEvent.ACTION_MOVE)
				{
					if(!rect.contains(v.getLeft() + (int)event.getX(),v.getTop()+(int)event.getY()))
					{
						v.setScaleX(1.0f);
						v.setScaleY(1.f);
					}
				}
				return false;
			}
		});
        //Missionをクリック
        rootView.findViewById(R.id.menu_container_9).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //ボタンを押したSE
                callback.callbackSound();
                //ミッションクリックの処理
                callback.callbackMission();

            }
        });

		// appcontainer and then menu_setting are raised so they stay above the menu layers built
		// earlier.
		rootView.findViewById(R.id.appcontainer).bringToFront();

		//設定をクリック
		rootView.findViewById(R.id.menu_setting).bringToFront();
		rootView.findViewById(R.id.menu_setting).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//ボタンを押したSE
				callback.callbackSound();
				// 設定呼び出し
				callback.callbackSetting();
			}
		});
		//ホームボタンをクリックするとメニューに戻る
		rootView.findViewById(R.id.menu_home).setOnClickListener(new View.OnClickListener() {
			// Reverses list mode. menu_home fades out while the stage list fades and slides right
			// by the screen width. When the slide ends, container_dan fades back in, the list
			// container is hidden, and menu_list slides in from the left. img_bg0 fades out over
			// 1400 ms and is then removed.
			@Override
			public void onClick(View v) {
				//ボタンを押したSE
				callback.callbackSound();

				AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
				anim.setDuration(700);
				anim.setFillAfter(true);

				anim.setAnimationListener(new SimpleAnimationListener() {
					@Override
					public void onAnimationEnd(Animation animation) {
						// clearAnimation drops the filled-after alpha of 0. Without it menu_home
						// would stay invisible the next time it is shown.
						rootView.findViewById(R.id.menu_home).clearAnimation();

						rootView.findViewById(R.id.menu_home).setVisibility(View.GONE);

						// menu_setting returns only after menu_home has fully faded, so the two
						// buttons never show together.
						rootView.findViewById(R.id.menu_setting).setVisibility(View.VISIBLE);
					}
				});

				rootView.findViewById(R.id.menu_home).startAnimation(anim);

				AlphaAnimation anim1 = new AlphaAnimation(1.0f, 0.0f);
				TranslateAnimation anim2 = new TranslateAnimation(0.0f, WindowData.width, 0.0f,  0.0f);

				AnimationSet anime2 = new AnimationSet(true);
				anime2.addAnimation(anim1);
				anime2.addAnimation(anim2);
				anime2.setFillAfter(true);

				anime2.setInterpolator(new AccelerateDecelerateInterpolator());
				anime2.setDuration(700);

				anime2.setAnimationListener(new SimpleAnimationListener() {
					@Override
					public void onAnimationEnd(Animation animation) {

						rootView.findViewById(R.id.container_dan).setVisibility(View.VISIBLE);
						AlphaAnimation anim3 = new AlphaAnimation(0.0f, 1.0f);
						anim3.setDuration(700);
						anim3.setFillAfter(true);

						rootView.findViewById(R.id.container_dan).startAnimation(anim3);

						// The list container is hidden only after its slide has finished.
						rootView.findViewById(R.id.stage_list_container).setVisibility(View.GONE);



						// menu_list is made clickable and raised again, then appcontainer is
						// raised above it, the same ordering as onCreateView.
						rootView.findViewById(R.id.menu_list).setVisibility(View.VISIBLE);
						rootView.findViewById(R.id.menu_list).setClickable(true);
						rootView.findViewById(R.id.menu_list).bringToFront();
						rootView.findViewById(R.id.appcontainer).bringToFront();

						AlphaAnimation anim4 = new AlphaAnimation(0.0f, 1.0f);
						TranslateAnimation anim5 = new TranslateAnimation(-WindowData.width, 0.0f, 0.0f,  0.0f);

						AnimationSet anime = new AnimationSet(true);
						anime.addAnimation(anim4);
						anime.addAnimation(anim5);
						anime.setFillAfter(true);

						anime.setInterpolator(new AccelerateDecelerateInterpolator());
						anime.setDuration(700);

						rootView.findViewById(R.id.menu_list).startAnimation(anime);

					}
				});

				rootView.findViewById(R.id.stage_list_container).startAnimation(anime2);

				AlphaAnimation anim3 = new AlphaAnimation(1.f, 0.f);
				anim3.setDuration(1400);
				anim3.setAnimationListener(new SimpleAnimationListener() {
					@Override
					public void onAnimationEnd(Animation animation) {
						rootView.findViewById(R.id.img_bg0).setVisibility(View.GONE);
					}
				});
				// setAnimation attaches the fade to img_bg0. The listener then sets it GONE so it
				// does not cover the menu after fading.
				rootView.findViewById(R.id.img_bg0).setAnimation(anim3);

			}
		});

		Util.callLog("CREATE4:" + this.getClass().getCanonicalName());
		Bitmap b = Util.loadBitmapFromAsset(this.getActivity().getApplicationContext(), "main/bg.jpg");
		//背景
		ImageView bg = (ImageView)rootView.findViewById(R.id.img_bg);
		bg.setImageBitmap(b);

		b = Util.loadBitmapFromAsset(this.getActivity().getApplicationContext(), "main/bg0.jpg");
		//背景
		bg = (ImageView)rootView.findViewById(R.id.img_bg0);
		bg.setImageBitmap(b);

		// img_bg0 is hidden until list mode shows it.
		rootView.findViewById(R.id.img_bg0).setVisibility(View.GONE);

		b = Util.loadBitmapFromAsset(this.getActivity().getApplicationContext(), "main/icon_soul.png");
		ImageView bga = (ImageView)rootView.findViewById(R.id.menu_icon_4);
		bga.setImageBitmap(b);

		// One font asset is used for the menu labels; a second font, Hannari.otf, is loaded
		// further down for the story title and the two large menu labels.
		Typeface typeFace = Typeface.createFromAsset(this.getActivity().getAssets(), "nico.ttf");

		((TextView) rootView.findViewById(R.id.ttl_this)).setTypeface(typeFace);
		((TextView) rootView.findViewById(R.id.menu_txt_2)).setTypeface(typeFace);
		((TextView) rootView.findViewById(R.id.menu_txt_4)).setTypeface(typeFace);
		((TextView) rootView.findViewById(R.id.menu_txt_5)).setTypeface(typeFace);
		((TextView) rootView.findViewById(R.id.menu_txt_6)).setTypeface(typeFace);
		((TextView) rootView.findViewById(R.id.menu_txt_7)).setTypeface(typeFace);
		((TextView) rootView.findViewById(R.id.menu_txt_9)).setTypeface(typeFace);
		((TextView) rootView.findViewById(R.id.menu_txt_home)).setTypeface(typeFace);
		((TextView) rootView.findViewById(R.id.menu_txt_setting)).setTypeface(typeFace);

		// The screen starts in menu mode, with the return button hidden.
		rootView.findViewById(R.id.menu_home).setVisibility(View.GONE);


		rootView.findViewById(R.id.menu_home).setPadding((int)(20*WindowData.scale),(int)(15*WindowData.scale), (int)(20*WindowData.scale), (int)(65*WindowData.scale));
		rootView.findViewById(R.id.menu_setting).setPadding((int)(20*WindowData.scale),(int)(15*WindowData.scale), (int)(20*WindowData.scale), (int)(65*WindowData.scale));


		rootView.findViewById(R.id.menu_txt_home).setPadding((int)(40*WindowData.scale), (int)(0*WindowData.scale), 0,0);
		rootView.findViewById(R.id.menu_txt_setting).setPadding((int)(40*WindowData.scale), (int)(20*WindowData.scale), 0,0);

		rootView.findViewById(R.id.menu_txt_1).setPadding((int)(10*WindowData.scale), (int)(10*WindowData.scale), (int)(10*WindowData.scale), (int)(10*WindowData.scale));
		rootView.findViewById(R.id.menu_txt_2).setPadding((int)(25*WindowData.scale), (int)(13*WindowData.scale), 0,0);
		rootView.findViewById(R.id.menu_txt_3).setPadding((int)(10*WindowData.scale), (int)(10*WindowData.scale), (int)(10*WindowData.scale), (int)(10*WindowData.scale));
		rootView.findViewById(R.id.menu_txt_5).setPadding((int)(25*WindowData.scale), (int)(13*WindowData.scale), 0,0);
		rootView.findViewById(R.id.menu_txt_6).setPadding((int)(80*WindowData.scale), (int)(15*WindowData.scale), 0,0);
		rootView.findViewById(R.id.menu_txt_7).setPadding((int)(80*WindowData.scale), (int)(15*WindowData.scale), 0,0);
		rootView.findViewById(R.id.menu_txt_9).setPadding((int)(80*WindowData.scale), (int)(15*WindowData.scale), 0,0);

		rootView.findViewById(R.id.menu_in_1).setPadding((int)(20*WindowData.scale), (int)(45*WindowData.scale), 0,0);
		rootView.findViewById(R.id.menu_in_3).setPadding((int)(20*WindowData.scale), (int)(45*WindowData.scale), 0,0);


		TextUtil.setText(rootView.findViewById(R.id.menu_txt_2), "以前のストーリー", WindowData.scale * 24, 17);
		// With max at 0 the label shows the soul count and the mode name. Otherwise it shows a
		// rank computed as max - soul + 1: max 100 and soul 97 give 4, shown as "4位".
		if (gdata.spUtil.getInt("max") == 0) {
			TextUtil.setText(rootView.findViewById(R.id.menu_txt_4), " :" + gdata.spUtil.getInt("soul") + "　　言霊大戦", WindowData.scale * 24, 17);
		}
		else
		{
			int matome = gdata.spUtil.getInt("max")-gdata.spUtil.getInt("soul")+1;
			TextUtil.setText(rootView.findViewById(R.id.menu_txt_4), " :" + gdata.spUtil.getInt("soul") + "　　" +  matome + "位", WindowData.scale * 24, 17);
		}

		// A stored time of 0 counts as no record, so the re-registration label is shown instead of
		// the user name and seconds.
		float minTime = gdata.spUtil.getFloat("rec_time");
		//最高時間出す
		if(minTime != 0)
		{
			TextUtil.setText(rootView.findViewById(R.id.menu_txt_5), gdata.spUtil.getString("USER_NAME") + "： " + minTime + "秒", WindowData.scale * 24, 17);
		}
		else
		{
			TextUtil.setText(rootView.findViewById(R.id.menu_txt_5), "言霊再登録", WindowData.scale * 24, 17);
		}
		TextUtil.setText(rootView.findViewById(R.id.menu_txt_6), "03:00:00", WindowData.scale * 30);
		TextUtil.setText(rootView.findViewById(R.id.menu_txt_7), "たからばこ", WindowData.scale * 24);
		TextUtil.setText(rootView.findViewById(R.id.menu_txt_9), "ミッション", WindowData.scale * 24);
		TextUtil.setText(rootView.findViewById(R.id.menu_txt_home), "戻る", WindowData.scale * 30);
		TextUtil.setText(rootView.findViewById(R.id.menu_txt_setting), " 設定・ヘルプ", WindowData.scale * 24);



		TextUtil.setText(rootView.findViewById(R.id.ttl_this), "ホーム", WindowData.scale * 24);
		rootView.findViewById(R.id.ttl_this).setPadding((int)(20*WindowData.scale),(int)(10*WindowData.scale), 0,(int)(10*WindowData.scale));
		((TextView) rootView.findViewById(R.id.star_this)).setTypeface(typeFace);
		// star_this gets the font and padding but an empty text.
		TextUtil.setText(rootView.findViewById(R.id.star_this), "", WindowData.scale * 24);
		rootView.findViewById(R.id.star_this).setPadding((int)(10*WindowData.scale),(int)(10*WindowData.scale), (int)(20*WindowData.scale),(int)(10*WindowData.scale));

		Util.callLog("CREATE5:" + this.getClass().getCanonicalName());
		//一覧を生成
		homeArray = new ArrayList<HomeData>();
		// Reads the asset line by line into one string. The line breaks are dropped, which does
		// not change the parsed JSON. On an IOException s becomes null and null is passed to
		// JsonUtil.
		StringBuilder s = new StringBuilder();
		AssetManager as = this.getActivity().getResources().getAssets();

		try{
			InputStream is = as.open( "json/stage1.json");
			BufferedReader reader = new BufferedReader( new InputStreamReader( is));
			String line;
			while (( line = reader.readLine()) != null){
				s.append( line);
			}
			reader.close();

		} catch (IOException e) {
			s = null;
		}

		Util.callLog("==========" + this.getClass().getCanonicalName());
		JSONObject allData = JsonUtil.toJsonObject(s != null ? s.toString() : null);
		jarray = JsonUtil.getJsonArray(allData, "list");

		// Only the last clearStage+1 entries of the array are listed, starting at newHeadNum. With
		// 20 entries and clearStage 3, newHeadNum is 16 and rows come from entries 16 to 19. A
		// clearStage of 19 or more clamps to 0 and lists all 20.
		int newHeadNum = (jarray.length()-1)-clearStage;//新しく設定されたヘッダの位置
		if(newHeadNum < 0)newHeadNum = 0;

		for(int ii = newHeadNum; ii < jarray.length(); ii++)
		{
			JSONObject stage = JsonUtil.getJsonObject(jarray, ii);

			float fatigueRate = 0.0f;
			fatigueRate = JsonUtil.getFloat(stage, "fatigueRate");
			boolean isfree = false;
			// isfree is true only for entries whose type is not 3 and whose id is at least 1015;
			// every other entry gets false.
			if(JsonUtil.getInt(stage, "type") != 3) {
				if(JsonUtil.getInt(stage, "id") >= 1015)
				{
					isfree = true;
				}
			}

			// Each field is read from the stage object under its key. Start, finish and fatigue
			// values, enemy skill id and condition data go into a GameStateData attached to the
			// entry.
			HomeData hd = new HomeData(JsonUtil.getInt(stage, "type"),
					JsonUtil.getString(stage, "scene"),
					JsonUtil.getString(stage, "ttl"),
					JsonUtil.getInt(stage, "id"),
					JsonUtil.getInt(stage, "enemyid"),
					JsonUtil.getInt(stage, "field"),
					new GameStateData(
							JsonUtil.getFloat(stage, "startBase"),
							JsonUtil.getFloat(stage, "startAdd"),
							JsonUtil.getFloat(stage, "finishBase"),
							JsonUtil.getFloat(stage, "finishAdd"),
							fatigueRate,
							JsonUtil.getInt(stage, "enemyskillid"),
							JsonUtil.getString(stage, "skillconditiondata"),
							isfree
					)
			);

			// Only talk entries collect their "talk" lines, in array order, and their talk ids and
			// background. Other entry types keep these fields unset.
			if(hd.TYPE == HomeData.TYPE_TALK) {

				hd.talkArray = new ArrayList<String>();

				JSONArray tarray = JsonUtil.getJsonArray(stage, "talk");

				for(int jj = 0; jj < tarray.length(); jj++)
				{
					hd.talkArray.add(JsonUtil.getString(tarray, jj));

				}

				hd.talkID = JsonUtil.getInt(stage, "talkID");
				hd.charaID = JsonUtil.getInt(stage, "talkID");
				hd.bgID = JsonUtil.getInt(stage, "talkBG");
			}

			homeArray.add(hd);

		}

		// The adapter is built from homeArray and given gdata. refreshList later clears and
		// refills this same adapter instead of making a new one.
		hAdapter = new HomeAdapter(this.getActivity(), homeArray);
		hAdapter.setGlobalData(gdata);

		//ステージリスト設定
		(((ListView) rootView.findViewById(R.id.stage_list))).setAdapter(hAdapter);

		Util.callLog("==========" + this.getClass().getCanonicalName());


		rootView.findViewById(R.id.menu_list).setClickable(true);
		rootView.findViewById(R.id.menu_list).bringToFront();
		rootView.findViewById(R.id.appcontainer).bringToFront();
		// A one-pixel height with weight 1 lets the LinearLayout parent give the list the space
		// left over by its siblings.
		LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
		param2.weight = 1.0f;
		(rootView.findViewById(R.id.stage_list)).setLayoutParams(param2);
		//スタートのリスト設定
		(((ListView) rootView.findViewById(R.id.stage_list))).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes homeArray directly, so the adapter and homeArray must keep the
				// same entries in the same order; refreshList rebuilds both together. The field is
				// read at click time, so a rebuilt homeArray is used without re-registering this
				// listener.
				HomeData hd = homeArray.get(position);

				// The branches cover the four HomeData types TALK, BATTLE, TIME and BOSS. A row of
				// any other type does nothing, not even the sound.
				if(hd.TYPE == HomeData.TYPE_TALK) {
					//小説
					callback.callbackSound();
					callback.callbackTalk(hd.id, hd.ttl, hd.talkArray, hd.talkID, hd.charaID, hd.bgID);
				}
				else if(hd.TYPE == HomeData.TYPE_BATTLE)
				{
					//ゲーム
					callback.callbackSound();
					callback.callbackBattle(hd.id, hd.enemyID, hd.ttl, hd.fieldNum, hd.gsData);

				}
				else if(hd.TYPE == HomeData.TYPE_TIME)
				{
					//タイムアタック
					callback.callbackSound();
					callback.callbackTimeAttack(hd.id, hd.ttl, hd.fieldNum);

				}
				else if(hd.TYPE == HomeData.TYPE_BOSS)
				{
					//ボス
					callback.callbackSound();
					callback.callbackBoss(hd.id, hd.enemyID, hd.ttl, hd.fieldNum, hd.gsData);

				}

			}
		});


		// Top and bottom padding of 40*scale with setClipToPadding(false) lets rows scroll through
		// the padded area instead of being cut off at it.
		rootView.findViewById(R.id.stage_list).setPadding((int)(0*WindowData.scale),(int)(40*WindowData.scale), 0,(int)(40*WindowData.scale));
		(((ListView) rootView.findViewById(R.id.stage_list))).setClipToPadding(false);

		rootView.findViewById(R.id.menu_list).setPadding((int)(0*WindowData.scale),0, 0,(int)(15*WindowData.scale));

		TextUtil.setText(rootView.findViewById(R.id.menu_txt_3), "言霊大戦", WindowData.scale * 28);
		TextUtil.setText(rootView.findViewById(R.id.menu_txt_1), "ストーリー", WindowData.scale * 28);

		// The Story button starts homeArray entry 0, the entry at newHeadNum, using the same type
		// dispatch as a list row. It needs at least one listed entry.
		rootView.findViewById(R.id.menu_container_1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HomeData hd = homeArray.get(0);

				if(hd.TYPE == HomeData.TYPE_TALK) {
					//小説
					callback.callbackSound();
					callback.callbackTalk(hd.id, hd.ttl, hd.talkArray, hd.talkID, hd.charaID, hd.bgID);
				}
				else if(hd.TYPE == HomeData.TYPE_BATTLE)
				{
					//ゲーム
					callback.callbackSound();
					callback.callbackBattle(hd.id, hd.enemyID, hd.ttl, hd.fieldNum, hd.gsData);

				}
				else if(hd.TYPE == HomeData.TYPE_TIME)
				{
					//タイムアタック
					callback.callbackSound();
					callback.callbackTimeAttack(hd.id, hd.ttl, hd.fieldNum);

				}
				else if(hd.TYPE == HomeData.TYPE_BOSS)
				{
					//ボス
					callback.callbackSound();
					callback.callbackBoss(hd.id, hd.enemyID, hd.ttl, hd.fieldNum, hd.gsData);

				}

			}
		});

		rootView.findViewById(R.id.ttl_word).setPadding((int)(15*WindowData.scale),(int)(15*WindowData.scale), (int)(15*WindowData.scale),(int)(15*WindowData.scale));

		Typeface typeFace2 = Typeface.createFromAsset(this.getActivity().getAssets(), "Hannari.otf");
		((TextView) rootView.findViewById(R.id.ttl_word)).setTypeface(typeFace2);
		((TextView) rootView.findViewById(R.id.menu_txt_1)).setTypeface(typeFace2);
		((TextView) rootView.findViewById(R.id.menu_txt_3)).setTypeface(typeFace2);
		// The large title shows the scene text of that same first entry.
		TextUtil.setText(rootView.findViewById(R.id.ttl_word), homeArray.get(0).scene, WindowData.scale * 36);

		rootView.findViewById(R.id.stage_list_container).setVisibility(View.GONE);
		rootView.findViewById(R.id.menu_icon_9).setVisibility(View.GONE);

		Calendar calendar = Calendar.getInstance();
		// Daily mission progress is stored under keys made from year, month and day joined by
		// colons. Calendar.MONTH counts from zero, and refreshList must build the key the same way
		// to read the same entries.
		String key = calendar.get(Calendar.YEAR) + ":" + calendar.get(Calendar.MONTH) + ":" + calendar.get(Calendar.DAY_OF_MONTH) ;

		int todaysmission1 = gdata.spUtil.getInt(key+"_mission1");
		int todaysmission2 = gdata.spUtil.getInt(key+"_mission2");
		int todaysmission3 = gdata.spUtil.getInt(key+"_mission3");
		int todaysmission4 = gdata.spUtil.getInt(key+"_mission4");

		Util.callLog(todaysmission1 + ":" + todaysmission2 + ":" + todaysmission3 + ":" + todaysmission4);

		//ミッションやってないものがある場合は通知
		if(todaysmission1 < 100
				|| (todaysmission2 < 300 &&todaysmission2 >= 5)
				|| (todaysmission3 < 300 &&todaysmission3 >= 3)
				|| (todaysmission4 < 300 &&todaysmission4 >= 3))
		{
			// The mission marker shows if mission 1 is below 100, or if mission 2 is from 5 to
			// 299, or mission 3 or 4 is from 3 to 299. A mission 2 value of 0 to 4 does not show
			// it by itself.
			rootView.findViewById(R.id.menu_icon_9).setVisibility(View.VISIBLE);
		}



		// The whole root fades in over 800 ms. setFillAfter keeps it at full alpha afterwards.
		AlphaAnimation anim8 = new AlphaAnimation(0f, 1f);
		AnimationSet anime3 = new AnimationSet(true);

        anime3.addAnimation(anim8);

		anime3.setDuration(800);
		anime3.setFillAfter(true);

		rootView.startAnimation(anime3);

		rootView.setPadding(0, (int)(120*WindowData.scale), 0, (int)(120*WindowData.scale));

		// Starts the countdown ticks; mHandler and rootView are already set at this point.
		setTimer();

		// Seeds lastPresentTime. Each timer tick reads the preference again, so a present taken
		// elsewhere shows on the next tick.
		lastPresentTime = gdata.spUtil.getLong("PRESENT_GET_TIME");
		Util.callLog("getTime:" + lastPresentTime);

		return rootView;
	}

	/**
	 * Brings the screen back to menu mode without animation and reloads everything that depends on
	 * progress: the record and rank labels, the mission marker, the reward or share button, the
	 * network entries and the stage list. It relies on rootView, jarray and hAdapter from
	 * onCreateView, so it must not run before the view is created or after onDestroy.
	 */
	public void refreshList()
	{
		float minTime = gdata.spUtil.getFloat("rec_time");
		//最高時間出す
		if(minTime != 0)
		{
			TextUtil.setText(rootView.findViewById(R.id.menu_txt_5), gdata.spUtil.getString("USER_NAME") + "： " + minTime + "秒", WindowData.scale * 24, 17);
		}
		else
		{
			TextUtil.setText(rootView.findViewById(R.id.menu_txt_5), "言霊再登録", WindowData.scale * 24, 17);
		}

		Util.callLog("MainFragment:refreshList");
		if (gdata.spUtil.getInt("max") == 0) {
			TextUtil.setText(rootView.findViewById(R.id.menu_txt_4), " :" + gdata.spUtil.getInt("soul") + "　　言霊大戦", WindowData.scale * 24, 17);
		}
		else
		{
			int matome = gdata.spUtil.getInt("max")-gdata.spUtil.getInt("soul")+1;
			TextUtil.setText(rootView.findViewById(R.id.menu_txt_4), " :" + gdata.spUtil.getInt("soul") + "　　" +  matome + "位", WindowData.scale * 24, 17);
		}
		// The marker's blink is cleared and the marker hidden first, so a finished mission set
		// leaves no blinking marker. It is restarted below only when the same mission test as
		// onCreateView passes.
		rootView.findViewById(R.id.menu_icon_9).clearAnimation();
		rootView.findViewById(R.id.menu_icon_9).setVisibility(View.GONE);
        Calendar calendar = Calendar.getInstance();
        String key = calendar.get(Calendar.YEAR) + ":" + calendar.get(Calendar.MONTH) + ":" + calendar.get(Calendar.DAY_OF_MONTH) ;
        int todaysmission1 = gdata.spUtil.getInt(key+"_mission1");
        int todaysmission2 = gdata.spUtil.getInt(key+"_mission2");
        int todaysmission3 = gdata.spUtil.getInt(key+"_mission3");
        int todaysmission4 = gdata.spUtil.getInt(key+"_mission4");

        Util.callLog(todaysmission1 + ":" + todaysmission2 + ":" + todaysmission3 + ":" + todaysmission4);

        //ミッションやってないものがある場合は通知
		if(todaysmission1 < 100
				|| (todaysmission2 < 300 &&todaysmission2 >= 5)
				|| (todaysmission3 < 300 &&todaysmission3 >= 3)
				|| (todaysmission4 < 300 &&todaysmission4 >= 3))
		{
			Util.callLog("VBISIBLE");
			rootView.findViewById(R.id.menu_icon_9).setVisibility(View.VISIBLE);
			AlphaAnimation anim = new AlphaAnimation(0.6f, 1.0f);
			anim.setDuration(200);
			anim.setRepeatCount(Animation.INFINITE);
			anim.setRepeatMode(Animation.REVERSE);
			rootView.findViewById(R.id.menu_icon_9).startAnimation(anim);
		}

		// Each view loses any filled-after animation from a half-finished or finished mode switch
		// before its visibility is set. Without this, a view could stay transparent or off-screen
		// while marked visible.
		rootView.findViewById(R.id.menu_list).clearAnimation();
		rootView.findViewById(R.id.stage_list_container).clearAnimation();
		rootView.findViewById(R.id.menu_home).clearAnimation();

		rootView.findViewById(R.id.menu_home).setVisibility(View.GONE);

		rootView.findViewById(R.id.menu_setting).clearAnimation();
		rootView.findViewById(R.id.menu_setting).setVisibility(View.VISIBLE);

		rootView.findViewById(R.id.stage_list_container).setVisibility(View.GONE);
		// The list container is also made unclickable so it cannot catch taps meant for the menu.
		rootView.findViewById(R.id.stage_list_container).setClickable(false);
		rootView.findViewById(R.id.img_bg0).setVisibility(View.GONE);


		rootView.findViewById(R.id.menu_list).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.menu_list).setClickable(true);
		rootView.findViewById(R.id.menu_list).bringToFront();
		rootView.findViewById(R.id.appcontainer).bringToFront();

		rootView.findViewById(R.id.container_dan).clearAnimation();
		rootView.findViewById(R.id.container_dan).setVisibility(View.VISIBLE);

		//報酬画像調整

		if(gdata.spUtil.getInt("NETWORK") == 0)
		{
			// Same reward and share choice as onCreateView, evaluated again with the current
			// points and flags.
			rootView.findViewById(R.id.menu_bird_container).setVisibility(View.GONE);
			rootView.findViewById(R.id.menu_share_container).setVisibility(View.GONE);
		}
		else {
			if(gdata.rewardPoint-gdata.rewardoffsetPoint >= 3 && gdata.spUtil.getBool("logreward1") == false) {
				rootView.findViewById(R.id.menu_bird_container).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.menu_share_container).setVisibility(View.GONE);
			}
			else if(gdata.rewardPoint-gdata.rewardoffsetPoint >= 10  && gdata.spUtil.getBool("logreward2") == false) {
				rootView.findViewById(R.id.menu_bird_container).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.menu_share_container).setVisibility(View.GONE);
			}
			else if(gdata.rewardPoint-gdata.rewardoffsetPoint >= 20  && gdata.spUtil.getBool("logreward3") == false) {
				rootView.findViewById(R.id.menu_bird_container).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.menu_share_container).setVisibility(View.GONE);
			}
			else if(gdata.rewardPoint-gdata.rewardoffsetPoint >= 30  && gdata.spUtil.getBool("logreward4") == false) {
				rootView.findViewById(R.id.menu_bird_container).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.menu_share_container).setVisibility(View.GONE);
			}
			else if(gdata.rewardPoint-gdata.rewardoffsetPoint >= 50  && gdata.spUtil.getBool("logreward5") == false) {
				rootView.findViewById(R.id.menu_bird_container).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.menu_share_container).setVisibility(View.GONE);
			}
			else
			{
				rootView.findViewById(R.id.menu_bird_container).setVisibility(View.GONE);
				rootView.findViewById(R.id.menu_share_container).setVisibility(View.VISIBLE);
			}
		}


		//一覧
		homeArray = new ArrayList<HomeData>();

		// Re-read so that newly cleared stages add rows and unlock containers 3 to 5 without
		// recreating the fragment.
		final int clearStage = gdata.spUtil.getInt("CLEAR_STAGE");

		Util.callLog("CLEARNUM:" + clearStage);

        if(clearStage < 15)
        {
            rootView.findViewById(R.id.menu_container_3).setVisibility(View.GONE);
            rootView.findViewById(R.id.menu_container_4).setVisibility(View.GONE);
            rootView.findViewById(R.id.menu_container_5).setVisibility(View.GONE);
        }
        else
        {
            rootView.findViewById(R.id.menu_container_3).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.menu_container_4).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.menu_container_5).setVisibility(View.VISIBLE);
        }

		// Same window rule as onCreateView, now with the updated count. Raising clearStage moves
		// newHeadNum toward the start, which adds rows.
		int newHeadNum = (jarray.length()-1)-clearStage;//新しく設定されたヘッダの位置
		if(newHeadNum < 0)newHeadNum = 0;

		for(int ii = newHeadNum; ii < jarray.length(); ii++)
		{
			JSONObject stage = JsonUtil.getJsonObject(jarray, ii);

			float fatigueRate = 0.0f;
			fatigueRate = JsonUtil.getFloat(stage, "fatigueRate");
			boolean isfree = false;
			// Entry parsing is identical to onCreateView; a change to the HomeData or
			// GameStateData fields must be made in both places.
			if(JsonUtil.getInt(stage, "type") != 3) {
				if(JsonUtil.getInt(stage, "id") >= 1015)
				{
					isfree = true;
				}
			}
			HomeData hd = new HomeData(JsonUtil.getInt(stage, "type"),
					JsonUtil.getString(stage, "scene"),
					JsonUtil.getString(stage, "ttl"),
					JsonUtil.getInt(stage, "id"),
					JsonUtil.getInt(stage, "enemyid"),
					JsonUtil.getInt(stage, "field"),
					new GameStateData(
							JsonUtil.getFloat(stage, "startBase"),
							JsonUtil.getFloat(stage, "startAdd"),
							JsonUtil.getFloat(stage, "finishBase"),
							JsonUtil.getFloat(stage, "finishAdd"),
							fatigueRate,
							JsonUtil.getInt(stage, "enemyskillid"),
							JsonUtil.getString(stage, "skillconditiondata"),
							isfree
					)
			);

			if(hd.TYPE == HomeData.TYPE_TALK) {

				hd.talkArray = new ArrayList<String>();

				JSONArray tarray = JsonUtil.getJsonArray(stage, "talk");

				for(int jj = 0; jj < tarray.length(); jj++)
				{
					hd.talkArray.add(JsonUtil.getString(tarray, jj));

				}

				hd.talkID = JsonUtil.getInt(stage, "talkID");
				hd.charaID = JsonUtil.getInt(stage, "talkID");
				hd.bgID = JsonUtil.getInt(stage, "talkBG");
			}


			homeArray.add(hd);

		}

		// The adapter is emptied and refilled with the new entries, then set on the ListView
		// again.
		hAdapter.clear();
		hAdapter.addAll(homeArray);

		//ステージリスト設定
		(((ListView) rootView.findViewById(R.id.stage_list))).setAdapter(hAdapter);
		TextUtil.setText(rootView.findViewById(R.id.menu_txt_1), "ストーリー", WindowData.scale * 28);

		// The title follows the new first entry, which changes when the window start moves.
		TextUtil.setText(rootView.findViewById(R.id.ttl_word), homeArray.get(0).scene, WindowData.scale * 36);

	}


	/**
	 * Creates a java.util.Timer that first runs after 1 ms and then every 500 ms. Its thread only
	 * posts a Runnable to mHandler, so views are changed on the handler's thread.
	 */
	private void setTimer()
	{
		//TimerTaskを作成する
		timer = new Timer();

		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				//ここに定周期で実行したい処理を記述します
				mHandler.post(new Runnable() {
					public void run() {
						// After onDestroy, rootView is null, so ticks already posted to the
						// handler end here without touching views.
						if(rootView == null)return;


						lastPresentTime = gdata.spUtil.getLong("PRESENT_GET_TIME");

						long nowTime = System.currentTimeMillis()/1000;

						// Seconds since the last present. Above targetTime (3600) the present
						// button replaces the countdown; otherwise the countdown shows the time
						// left.
						long time = nowTime -lastPresentTime;

						if(time > targetTime)
						{
							//表示
							rootView.findViewById(R.id.menu_container_6).setVisibility(View.GONE);
							rootView.findViewById(R.id.menu_container_7).setVisibility(View.VISIBLE);
						}
						else
						{
							rootView.findViewById(R.id.menu_container_6).setVisibility(View.VISIBLE);
							rootView.findViewById(R.id.menu_container_7).setVisibility(View.GONE);

							// Splits the time left into two-digit hours, minutes and seconds. For
							// time = 1000, restTime = 2600: hours floor(2600/3600) = 0, total
							// minutes floor(2600/60) = 43 with 43 % 60 = 43, seconds 2600 % 60 =
							// 20, shown as "00:43:20".
							long restTime = targetTime - time;
							//表示
							float fRemaining = restTime;
							float fGetTotalHour = fRemaining / 3600.0f;
							int getTotalHour = (int)Math.floor(fGetTotalHour);
							float fGetTotalMin = fRemaining / 60.0f;
							int getTotalMin = (int)Math.floor(fGetTotalMin);
							int getTotalSec = (int)(restTime % 60);

							String hour = Integer.toString( getTotalHour );
							String min = Integer.toString( getTotalMin % 60 );
							String sec = Integer.toString( getTotalSec  );
							// A leading zero is added to any part of 9 or less, so every part has
							// at least two digits.
							hour = getTotalHour > 9 ?hour:"0"+hour;
							min = getTotalMin % 60> 9 ?min :"0"+min ;
							sec = getTotalSec > 9 ?sec:"0"+sec;

							TextUtil.setText(rootView.findViewById(R.id.menu_txt_6), hour + ":" + min + ":" + sec, WindowData.scale * 24);

						}
					}
				});
			}
		}, 1, 500);   //500ミリ秒に1回
	}

	/*ふわっと出現するモーション*/
	private void setAnim(View v, int delay)
	{
		// Shows the view, then fades it in while sliding it from 120*scale to the left into place
		// over 1200 ms, starting after delay milliseconds. setFillAfter keeps the final state.
		v.setVisibility(View.VISIBLE);
		AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
		TranslateAnimation anim1 = new TranslateAnimation(WindowData.scale * -120, 0.0f, 0.0f,  0.0f);

		AnimationSet anime = new AnimationSet(true);

		anime.setInterpolator(new AccelerateDecelerateInterpolator());
		anime.addAnimation(anim);
		anime.addAnimation(anim1);

		anime.setDuration(1200);
		anime.setStartOffset(delay);
		anime.setFillAfter(true);
		v.startAnimation(anime);


	}

	/**
	 * Notifies the host listener only on the first call; finishFlag makes every later call return
	 * at once.
	 */
	@Override
	public void callFinish(BaseFragment.BaseCallback listener) {
		Util.callLog("CALLFinish:" + this.getClass().getCanonicalName());

		if(finishFlag)return;

		finishFlag = true;

		//親に戻ってもらう
		listener.callbackFunction();

	}


	private Boolean finishFlag;
	/**
	 * Cancels the timer so no new ticks are scheduled. It also clears rootView and callback, so
	 * ticks already posted stop at the rootView check.
	 */
	@Override
	public void onDestroy() {
		Util.callLog("DESTROY:" + this.getClass().getCanonicalName());
		if(timer != null)
		{
			timer.cancel();
			timer = null;
		}

		rootView = null;
		callback = null;

		super.onDestroy();

	}

	/**
	 * Set by setTimer, then cancelled and cleared in onDestroy.
	 */
	Timer timer;

}
