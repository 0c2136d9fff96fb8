/*
 * Runs one match of a panel-tapping game between the user and an opponent. onCreateView loads
 * character and weapon data from JSON assets into the shared GameStateData and shuffles the panel
 * numbers 1..field². It then draws the backgrounds, characters and scores, and once the intro
 * animation ends setGL builds a GLSurfaceView with a GameRenderer. The callbacks registered in
 * setGL post to the main thread, change gsData.mypoint and enemypoint, advance gsData.current,
 * show the next prompt through nextPanel, and end the match when current reaches sum.
 * setGlobalData and setGameStateData must be called before the view is created, because
 * onCreateView dereferences both.
 */
package tokyo.yaya.hiraganasenki.fragment;

import android.app.Fragment;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import tokyo.yaya.hiraganasenki.R;
import tokyo.yaya.hiraganasenki.data.GameStateData;
import tokyo.yaya.hiraganasenki.gl.GameRenderer;
import tokyo.yaya.hiraganasenki.util.BrightnessAnimation;
import tokyo.yaya.hiraganasenki.util.GlobalData;
import tokyo.yaya.hiraganasenki.util.JsonUtil;
import tokyo.yaya.hiraganasenki.util.SimpleAnimationListener;
import tokyo.yaya.hiraganasenki.util.TextUtil;
import tokyo.yaya.hiraganasenki.util.Util;
import tokyo.yaya.hiraganasenki.util.WindowData;

public class GameFragment extends Fragment implements BaseFragment {

	/**
	 * Drives the score display. It is cancelled in onDestroy and when the fade-out after the
	 * enemy's final action ends.
	 */
	Timer timer;
	GLSurfaceView glSurfaceView;
	GameRenderer mRenderer;
	private View rootView;
	/**
	 * Shuffled panel numbers. The entry at gsData.current names the prompt image and voice file,
	 * and the same list is handed to the renderer through setList.
	 */
	List<Integer> order;

	public int userCharaID = 0;//ユーザーのキャラid
	public int enemyCharaID = 0;//対戦相手のキャラid
	public String userSet = "";
	public int userSkillID = 0;//ユーザーのスキル
	public String enemySet = "";
	public int enemySkillID = 0;//敵のスキル
	GameStateData gsData;
	private GlobalData gdata;
	/**
	 * Counts return-button presses. Nothing shown resets it, so the third press at any point in
	 * the match aborts it.
	 */
	int backPressCount = 0;
	/**
	 * True between onPause and onResume. It mutes the enemy tap sound and skips voice playback.
	 */
	boolean pauseflag = false;

	/**
	 * Displayed scores, which lag behind gsData.mypoint and enemypoint. Only the timer task
	 * changes them.
	 */
	int myPoint = 0;
	int enemyPoint = 0;


	/**
	 * Makes callFinish run its BaseCallback at most once.
	 */
	private Boolean finishFlag;

	public GameFragment() {
		Util.callLog("CONSTRUCTOR:" + this.getClass().getCanonicalName());
		finishFlag = false;
	}

	@Override
	public Boolean setClickReturnBtn() {
		// First press shows a hint toast and the second does nothing. The third and any later
		// press aborts, but only while a renderer exists and has not already finished.
		backPressCount++;
		if(backPressCount==1){
			Toast.makeText(getActivity().getApplicationContext(), "3回押すとゲームを中断します", Toast.LENGTH_SHORT).show();
		}
		if(backPressCount>=3&&mRenderer!=null&&!mRenderer.finishFlag){

			// Setting the renderer's finishFlag first makes the end branches in callbackYou and
			// callbackEnemy skip their own ending, so only the forced-finish callback fires.
			mRenderer.finishFlag = true;
			mRenderer.lastHandler();
			AlphaAnimation anime = new AlphaAnimation(1f, 0f);
			AnimationSet animationSet = new AnimationSet(true);
			animationSet.addAnimation(anime);
			animationSet.setDuration(600);
			animationSet.setAnimationListener(new SimpleAnimationListener() {

				@Override
				public void onAnimationEnd(Animation animation) {
					Toast.makeText(getActivity().getApplicationContext(), "ゲームを中断しました", Toast.LENGTH_SHORT).show();
					callback.callbackGameForceFinish();
				}
			});
			// Keeps the root view faded out after the 600 ms fade, until the owner reacts to
			// callbackGameForceFinish.
			animationSet.setFillAfter(true);
			rootView.startAnimation(animationSet);
		}
		return false;
	}

	public void setGlobalData(GlobalData gdata) {
		this.gdata = gdata;
	}

	public void setGameStateData(GameStateData gd) {
		gsData = gd;
	}

	private Handler mHandler;
	private CallbackFunction callback;

	@Override
	public void onResume() {
		pauseflag = false;
		super.onResume();
	}

	@Override
	public void onPause() {
		pauseflag = true;
		super.onPause();
	}

	public void setOnCallbackFunction(CallbackFunction callback) {
		this.callback = callback;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Util.callLog("CREATE:" + this.getClass().getCanonicalName());

		// Fills the skill fields of gsData from the assets and preferences, so gsData and gdata
		// must already be set.
		setCharaData();

		order = new ArrayList<Integer>();
		// For example, field 3 gives the numbers 1..9 in random order and sum 9.
		for (int i = 1; i <= gsData.field * gsData.field; i++)order.add(i);
		Collections.shuffle(order);

		// Per-match counters start from zero on every view creation.
		gsData.current = 0;
		gsData.sum = order.size();
		gsData.mypoint = 0;
		gsData.enemypoint = 0;

		rootView = inflater.inflate(R.layout.fragment_game, container, false);
		rootView.setClickable(true);
		mHandler = new Handler();


		Bitmap bg = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "game/bg.jpg");
		((ImageView) rootView.findViewById(R.id.img_bg)).setImageBitmap(bg);

		Bitmap topbg = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "odai/val_back.png");
		((ImageView) rootView.findViewById(R.id.top_bg)).setImageBitmap(topbg);

		// Stays hidden until the start animation in callbackStart makes the prompt area visible.
		rootView.findViewById(R.id.top_area).setVisibility(View.GONE);

		Bitmap bbg = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "game/game_base.png");
		((ImageView) rootView.findViewById(R.id.btm_bg)).setImageBitmap(bbg);

		Bitmap start = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "game/start.png");
		((ImageView) rootView.findViewById(R.id.start)).setImageBitmap(start);

		Bitmap you = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "left/c"+ userCharaID + ".png");

		((ImageView) rootView.findViewById(R.id.chara_1)).setImageBitmap(you);
		Bitmap enemy;
		// In a network battle the image number is shifted. Enemy 15 loads "right/enemy3.png" and
		// enemy 5 loads "right/enemy105.png". Otherwise the id is used as is.
		if(gsData.networkBattle){
			if(enemyCharaID>12)
				enemy = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "right/enemy"+(enemyCharaID-12) + ".png");
			else
				enemy = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "right/enemy"+(enemyCharaID+100) + ".png");
		}else
			enemy = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "right/enemy"+ enemyCharaID + ".png");
		((ImageView) rootView.findViewById(R.id.chara_2)).setImageBitmap(enemy);


		Typeface numface = Typeface.createFromAsset(getActivity().getAssets(), "num.ttf");
		((TextView) rootView.findViewById(R.id.point_1)).setTypeface(numface);
		((TextView) rootView.findViewById(R.id.point_2)).setTypeface(numface);
		Typeface.createFromAsset(getActivity().getAssets(), "nico.ttf");

		// Both score labels start at "0", sized by WindowData.scale.
		TextUtil.setText(rootView.findViewById(R.id.point_1), "0", WindowData.scale * 90f);
		TextUtil.setText(rootView.findViewById(R.id.point_2), "0", WindowData.scale * 90f);

		// 表示中の点数を実際の点数へ1ずつ近づける
		timer = new Timer();
		// Runs on the Timer thread every 30 ms after a 30 ms delay. Each tick moves a displayed
		// score one step toward the real one, so a jump of 3 takes three ticks, about 90 ms. The
		// text change is posted to mHandler because views must be touched on the thread that
		// created them.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (myPoint != gsData.mypoint) {
					if (myPoint > gsData.mypoint) {
						myPoint--;
					} else {
						myPoint++;
					}
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							((TextView) rootView.findViewById(R.id.point_1)).setText(Integer.toString(myPoint));
						}
					});
				}
				if (enemyPoint != gsData.enemypoint) {
					if (enemyPoint > gsData.enemypoint) {
						enemyPoint--;
					} else {
						enemyPoint++;
					}
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							((TextView) rootView.findViewById(R.id.point_2)).setText(Integer.toString(enemyPoint));
						}
					});
				}
			}
		}, 30, 30);

		rootView.findViewById(R.id.point_1).setPadding(0, (int) (WindowData.scale * 10), (int) (WindowData.scale * 30), 0);
		rootView.findViewById(R.id.point_2).setPadding( (int) (WindowData.scale * 30),(int) (WindowData.scale * 10), 0, 0);


		// Fades in and shrinks from 1.1 to 1.0 about the screen centre over 800 ms. The GL view
		// and renderer are created only when this ends.
		AlphaAnimation anime = new AlphaAnimation(0f, 1f);
		ScaleAnimation scale = new ScaleAnimation(1.1f, 1.0f, 1.1f, 1.0f, WindowData.width / 2, WindowData.height / 2);
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(anime);
		animationSet.addAnimation(scale);
		animationSet.setDuration(800);
		animationSet.setAnimationListener(new SimpleAnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				setGL();
			}
		});
		animationSet.setFillAfter(true);
		rootView.startAnimation(animationSet);

		return rootView;
	}


	/**
	 * Finds the opponent's character (gsData.bdata.charaID) and derives gsData.enemyskillID and
	 * enemyskillWord from the opponent's owned count gsData.bdata.charahas.
	 */
	private void setNetWorkData(JSONArray list){

		for (int i = 0; i < list.length(); i++) {
			JSONObject j = JsonUtil.getJsonObject(list,i);
			if (JsonUtil.getInt(j,"id") == gsData.bdata.charaID) {
				int ownC = gsData.bdata.charahas;
				if (ownC > 0) {
					// The rank thresholds are checked in turn and the last one met wins. With
					// rank2=3, rank3=6, rank4=10, an owned count of 7 gives rank 3. An owned count
					// of 0 adds no skill words.
					int rank = 1;
					if(ownC>=JsonUtil.getInt(j,"rank2")){
						rank = 2;
					}
					if(ownC>=JsonUtil.getInt(j,"rank3")){
						rank = 3;
					}
					if(ownC>=JsonUtil.getInt(j,"rank4")){
						rank = 4;
					}
					if(ownC>=JsonUtil.getInt(j,"rank5")){
						rank = 5;
					}
					// skillconditiondata<rank> holds colon-separated numbers, and empty pieces are
					// skipped, so "3::7" adds 3 and 7.
					String[] skill_datas = JsonUtil.getString(j,"skillconditiondata" + rank).split(":");
					gsData.enemyskillID = JsonUtil.getInt(j,"skillid");
					// Skill ids below 6 use that fixed list. Ids 8, 9 and 10 pick numbers at
					// random, and any other id adds nothing.
					if (gsData.enemyskillID < 6) {
						for (int s = 0; s < skill_datas.length; s++) {
							if (!skill_datas[s].equals(""))
								gsData.enemyskillWord.add(Integer.parseInt(skill_datas[s]));
						}
					} else if (gsData.enemyskillID == 8 || gsData.enemyskillID == 9 || gsData.enemyskillID == 10) {
						// The chance per number is 4% times the rank. Each of 1..49 is drawn on
						// its own, so rank 3 gives 12% each, about 5.9 numbers on average.
						float raion = 0;
						if (rank == 1) {
							raion = 4;
						} else if (rank == 2) {
							raion = 8;
						} else if (rank == 3) {
							raion = 12;
						} else if (rank == 4) {
							raion = 16;
						} else if (rank == 5) {
							raion = 20;
						}
						for (int k = 1; k < 50; k++) {
							if (Math.random() < raion / 100) {
								gsData.enemyskillWord.add(k);
							}
						}
					}
				}
			}
		}
	}
	/**
	 * Reads chara.json and weapon.json from the assets. It sets the user's skill id and word list,
	 * the weapon skill id, and the weapon word list, which is scaled by the character's nerf
	 * factor.
	 */
	private void setCharaData() {
		AssetManager assetManager = getActivity().getResources().getAssets();
		// An IOException while reading is ignored and leaves jsonstr as it was before the read.
		String jsonstr = null;
		try {
			InputStream is = assetManager.open("json/chara.json");
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			StringBuilder sb = new StringBuilder();
			String line = null;
			// Lines are joined without separators. JSON allows this because newlines outside
			// strings are only whitespace.
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			reader.close();
			jsonstr = sb.toString();
		} catch (IOException e) {
		}
		JSONObject obj = JsonUtil.toJsonObject(jsonstr);
		JSONArray list = JsonUtil.getJsonArray(obj,"list");

		// Opponent data is filled before the user's own character.
		if(gsData.networkBattle){
			setNetWorkData(list);
		}

		// Multiplies the weapon chance below. It stays 1 unless the selected character has skill
		// 11 with an owned count above 0.
		float nerf = 1f;
		for (int i = 0; i < list.length(); i++) {
			JSONObject j = JsonUtil.getJsonObject(list,i);
			Util.callLog("ID:" + JsonUtil.getInt(j,"id") + "__" + gdata.spUtil.getInt("SELECTED_CHARA"));
			// Only the entry matching the saved SELECTED_CHARA is used, and its owned count comes
			// from OWN_CHARA<id>.
			if (JsonUtil.getInt(j,"id") == gdata.spUtil.getInt("SELECTED_CHARA")) {
				int ownC = gdata.spUtil.getInt("OWN_CHARA" + JsonUtil.getInt(j,"id"));
				if (ownC > 0) {
					int rank = 1;
					if(ownC>=JsonUtil.getInt(j,"rank2")){
						rank = 2;
					}
					if(ownC>=JsonUtil.getInt(j,"rank3")){
						rank = 3;
					}
					if(ownC>=JsonUtil.getInt(j,"rank4")){
						rank = 4;
					}
					if(ownC>=JsonUtil.getInt(j,"rank5")){
						rank = 5;
					}
					String[] skill_datas = JsonUtil.getString(j,"skillconditiondata" + rank).split(":");
					gsData.skillID = JsonUtil.getInt(j,"skillid");
					// Both lists are replaced only when the selected character is found with an
					// owned count above 0. Otherwise they keep whatever gsData held, and
					// kataskillWord is created further down if it is null.
					gsData.skillWord = new ArrayList<Integer>();
					gsData.kataskillWord = new ArrayList<Integer>();
					if (gsData.skillID < 6) {
						for (int s = 0; s < skill_datas.length; s++) {
							if (!skill_datas[s].equals(""))
								gsData.skillWord.add(Integer.parseInt(skill_datas[s]));
						}
					} else if (gsData.skillID == 8 || gsData.skillID == 9 || gsData.skillID == 10) {
						float raion = 0;
						if (rank == 1) {
							raion = 4;
						} else if (rank == 2) {
							raion = 8;
						} else if (rank == 3) {
							raion = 12;
						} else if (rank == 4) {
							raion = 16;
						} else if (rank == 5) {
							raion = 20;
						}
						for (int k = 1; k < 50; k++) {
							if (Math.random() < raion / 100) {
								gsData.skillWord.add(k);
							}
						}
					} else if (gsData.skillID == 11) {//片手NERF
						// Skill 11 maps ranks 1 to 5 onto factors 1.5, 2, 3, 4 and 5.
						if (rank == 1) {
							nerf = 1.5f;
						} else if (rank == 2) {
							nerf = 2f;
						} else if (rank == 3) {
							nerf = 3f;
						} else if (rank == 4) {
							nerf = 4f;
						} else if (rank == 5) {
							nerf = 5f;
						}
					}
				}
			}

		}

		int selectedkata = gdata.spUtil.getInt("SELECTED_KATA");
		try {
			InputStream is = assetManager.open("json/weapon.json");
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			reader.close();
			jsonstr = sb.toString();
		} catch (IOException e) {
		}
		obj = JsonUtil.toJsonObject(jsonstr);
		list = JsonUtil.getJsonArray(obj,"list");
		String[] katadatas = gdata.spUtil.getString("OWN_KATA").split(":;:");
		List<String> katalist = new ArrayList<String>(Arrays.asList(katadatas));
		for (int i = 0; i < list.length(); i++) {
			JSONObject j = JsonUtil.getJsonObject(list,i);
			// Only the weapon whose id equals SELECTED_KATA sets the weapon skill.
			if (JsonUtil.getInt(j,"id") == selectedkata) {
				gsData.kataskillID = JsonUtil.getInt(j,"skillid");
				if (gsData.kataskillWord == null) {
					gsData.kataskillWord = new ArrayList<Integer>();
				}
				// Each of 1..49 is added with chance nerf × KATA_LEVEL / 100. For example, level
				// 10 with nerf 2 gives 20% each.
				float raionpercent = gdata.spUtil.getFloat("KATA_LEVEL" + Integer.toString(selectedkata));
				Util.callLog("RAION_PRECENT:" + raionpercent);
				Util.callLog("RAION_PRECENT:" + gsData.kataskillID);

				for (int k = 1; k < 50; k++) {
					if (Math.random() < nerf * raionpercent / 100) {
						gsData.kataskillWord.add(k);
						Util.callLog("RAION:" + k);
					}
				}

			}
		}

	}

	/**
	 * Runs when the intro animation ends. It builds the GL view, wires the renderer callbacks that
	 * carry the match, and forwards touches.
	 */
	private void setGL() {

		glSurfaceView = new GLSurfaceView(getActivity().getApplicationContext()) {
			@Override
			public boolean performClick() {
				return true;
			}
		};
		// OpenGL ES 2 with 8-bit RGBA, a 16-bit depth buffer and no stencil. The surface is placed
		// above the window.
		glSurfaceView.setEGLContextClientVersion(2);
		glSurfaceView.setZOrderOnTop(true);
		glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);

		glSurfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);

		// baraoff stores the inverse of the "baraoff" preference, while garaoff copies its
		// preference as is.
		gsData.baraoff= !gdata.spUtil.getBool("baraoff");
		gsData.garaoff=gdata.spUtil.getBool("garaoff");


		// The renderer shares gsData with this fragment, so score and current changes made here
		// are visible to it.
		mRenderer = new GameRenderer(getActivity().getApplicationContext(), gsData,true);
		mRenderer.setMyHand(gdata.spUtil.getInt("SELECTED_KATA"));
		mRenderer.setList(order);
		mRenderer.setOnCallbackFunction(new GameRenderer.CallbackFunction() {

			@Override
			public void callbackStart() {
				// ターン開始
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						try {
							AlphaAnimation anime = new AlphaAnimation(1f, 0f);
							TranslateAnimation trans = new TranslateAnimation(0, 0, 0, -20 * WindowData.scale);
							AnimationSet animationSet = new AnimationSet(true);

							animationSet.addAnimation(anime);
							animationSet.addAnimation(trans);
							animationSet.setInterpolator(new AccelerateInterpolator());
							animationSet.setDuration(600);
							animationSet.setFillAfter(true);
							animationSet.setAnimationListener(new SimpleAnimationListener() {

								@Override
								public void onAnimationEnd(Animation animation) {
									mHandler.post(new Runnable() {

										@Override
										public void run() {
											try {
												// Any exception here is swallowed, which leaves the
												// prompt area hidden.
												Bitmap odai = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "odai_2/w" + String.valueOf(order.get(gsData.current)) + ".png");
												((ImageView) rootView.findViewById(R.id.top_img)).setImageBitmap(odai);
												rootView.findViewById(R.id.top_area).setVisibility(View.VISIBLE);
												// enemySearch runs while current is one lower and is
												// then restored. At the first panel the renderer
												// sees -1.
												gsData.current--;
												mRenderer.enemySearch();
												gsData.current++;
											} catch (Exception e) {

											}
										}
									});

									nextPanel(gsData.current);

								}
							});
							rootView.findViewById(R.id.start).startAnimation(animationSet);
							rootView.findViewById(R.id.start).bringToFront();

						} catch (Exception e) {

						}
					}
				});

			}

			@Override
			public void callbackMiss() {
				// ミス
				gsData.mypoint--;
				if (gsData.mypoint < 0)
					gsData.mypoint = 0;
				callback.callbackSoundFail();
			}

			@Override
			public void callbackYou(final int skillnum) {
				// ユーザーの行動
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						callback.callbackSoundTap();
						// Every user action earns one point before any skill effect.
						gsData.mypoint++;
						if(skillnum!=0){
							rootView.findViewById(R.id.dark).setVisibility(View.VISIBLE);
							AlphaAnimation anime = new AlphaAnimation(1f, 0f);
							anime.setDuration(1200);
							anime.setFillAfter(true);
							rootView.findViewById(R.id.dark).startAnimation(anime);
							callback.callbackSoundChirin();
							// Skill 5 moves points from the enemy. From 1 it moves exactly 1, and
							// otherwise it moves 1 or 2, because floor(random×2) is 0 or 1. Since
							// the enemy then has at least 2, it cannot go below zero.
							if (skillnum == 5) {
								if (gsData.enemypoint > 0) {
									if (gsData.enemypoint == 1) {
										gsData.mypoint++;
										gsData.enemypoint--;
									} else {
										int dist = (int)( 1 + Math.floor(Math.random() *2));
										gsData.mypoint +=dist;
										gsData.enemypoint -=dist;
									}
								}
							} else {
								// Skill 4 adds 1 to 3 to the user. Any other non-zero skill takes
								// 1 to 3 from the enemy, floored at 0; random 0.7 gives
								// floor(2.1)=2, so 3 points.
								if (skillnum == 4) {// 当て身
									gsData.mypoint += (int)( 1 + Math.floor(Math.random() * 3));
								} else {

									gsData.enemypoint += (int)( -1 - (Math.floor(Math.random() * 3)));
									if (gsData.enemypoint < 0)
										gsData.enemypoint = 0;
								}
							}
						}

						// With sum 9, the action that raises current to 9 ends the match.
						gsData.current++;
						Util.callLog("BBB");
						// More panels remain while current < sum. Otherwise the match ends once:
						// the renderer's finishFlag, or its absence once the enemy's end has
						// destroyed it, stops a second callback from ending it again.
						if (gsData.sum > gsData.current) {
							Bitmap odai = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "odai_2/w" + String.valueOf(order.get(gsData.current)) + ".png");
							((ImageView) rootView.findViewById(R.id.top_img)).setImageBitmap(odai);
							BrightnessAnimation brightnessAnimation = new BrightnessAnimation(((ImageView) rootView.findViewById(R.id.chara_1)),0.2f,0.0f);
							brightnessAnimation.setDuration(600);
							rootView.findViewById(R.id.chara_1).startAnimation(brightnessAnimation);

							nextPanel(gsData.current);

						} else {
							if (mRenderer != null && !mRenderer.finishFlag) {
								mRenderer.finishFlag = true;
								mRenderer.lastHandler();
								// The result is handed over at once. callbackGameFinish follows
								// after a 200 ms delay and a 600 ms fade.
								callback.callbackSetResult(gsData);

								AlphaAnimation anime = new AlphaAnimation(1f, 0f);
								AnimationSet animationSet = new AnimationSet(true);
								animationSet.addAnimation(anime);
								animationSet.setStartOffset(200);
								animationSet.setDuration(600);
								animationSet.setAnimationListener(new SimpleAnimationListener() {

									@Override
									public void onAnimationEnd(Animation animation) {
										callback.callbackGameFinish();
									}
								});
								animationSet.setFillAfter(true);
								rootView.startAnimation(animationSet);
							}
						}

						// Set after every user action, including the final one.
						gsData.touching = true;
					}
				});

			}

			@Override
			public void callbackEnemy(final int skillnum) {
				// 敵の行動
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						// Only the tap sound depends on pause. The skill sound and the score
						// changes still happen.
						if (!pauseflag)
							callback.callbackSoundTap();
						if(skillnum!=0){
							rootView.findViewById(R.id.dark).setVisibility(View.VISIBLE);
							AlphaAnimation anime = new AlphaAnimation(1f, 0f);
							anime.setDuration(1200);
							anime.setFillAfter(true);
							rootView.findViewById(R.id.dark).startAnimation(anime);
							callback.callbackSoundChirin();
							// Mirror of the user's skill 5, moving 1 or 2 points from the user to
							// the enemy.
							if (skillnum == 5) {
								if (gsData.mypoint > 0) {
									if (gsData.mypoint == 1) {
										gsData.mypoint--;
										gsData.enemypoint++;
									} else {
										int dist = (int)( 1 + Math.floor(Math.random() *2));
										gsData.mypoint -=dist;
										gsData.enemypoint +=dist;
									}
								}
							} else {
								if (skillnum == 4) {// 当て身
									gsData.enemypoint += (int)( 1 + Math.floor(Math.random() * 3));
								} else {

									gsData.mypoint += (int)( -1 - (Math.floor(Math.random() * 3)));
									if (gsData.mypoint < 0)
										gsData.mypoint = 0;
								}
							}
						}
						// The enemy's base point is added after its skill effect, unlike the
						// user's, which is added before.
						gsData.enemypoint++;
						gsData.current++;
						if (gsData.sum > gsData.current) {
							Bitmap odai = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "odai_2/w" + String.valueOf(order.get(gsData.current)) + ".png");
							((ImageView) rootView.findViewById(R.id.top_img)).setImageBitmap(odai);
							BrightnessAnimation brightnessAnimation = new BrightnessAnimation(((ImageView) rootView.findViewById(R.id.chara_2)),0.2f,0.0f);
							brightnessAnimation.setDuration(600);
							rootView.findViewById(R.id.chara_2).startAnimation(brightnessAnimation);


							nextPanel(gsData.current);

						} else {
							if (!mRenderer.finishFlag) {
								// This ending also tears things down. The renderer is destroyed
								// right after the fade starts, and the timer and root view are
								// dropped when the fade ends.
								mRenderer.finishFlag = true;
								mRenderer.lastHandler();
								callback.callbackSetResult(gsData);

								AlphaAnimation anime = new AlphaAnimation(1f, 0f);
								AnimationSet animationSet = new AnimationSet(true);
								animationSet.addAnimation(anime);
								animationSet.setDuration(600);
								animationSet.setAnimationListener(new SimpleAnimationListener() {

									@Override
									public void onAnimationEnd(Animation animation) {
										if (timer != null)
											timer.cancel();
										rootView = null;
										callback.callbackGameFinish();
									}
								});
								animationSet.setFillAfter(true);
								rootView.startAnimation(animationSet);
								if (mRenderer != null) {
									mRenderer.destroy();
									mRenderer = null;
								}
							}
						}

						gsData.touching = true;
					}
				});
			}

		});
		glSurfaceView.setRenderer(mRenderer);
		// Continuous mode redraws every frame regardless of requestRender.
		glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
		((FrameLayout) rootView.findViewById(R.id.base)).addView(glSurfaceView);
		// Touches go to the renderer while it exists. Returning false leaves the event unconsumed
		// by this listener.
		glSurfaceView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mRenderer != null) {
					mRenderer.onTouch(event);
				}
				return false;
			}
		});

	}

	/**
	 * Fades in the prompt image and shrinks it from 1.2 about a pivot of (100×scale, 100×scale),
	 * starting after 200 ms. The voice file for the panel is played after the same 200 ms.
	 */
	private void nextPanel(final int _currentnum) {
		AlphaAnimation anime = new AlphaAnimation(0f, 1f);
		ScaleAnimation scale = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f, 100 * WindowData.scale, 100 * WindowData.scale);
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(anime);
		animationSet.addAnimation(scale);
		animationSet.setStartOffset(200);
		animationSet.setDuration(600);
		animationSet.setFillAfter(true);
		rootView.findViewById(R.id.top_img).startAnimation(animationSet);
		Util.setTimeOut(new Util.SetTimeOutClass() {
			@Override
			public void fire() {
				try {
					if (!pauseflag) {
						// Character ids above 12 use voice2, ids 1, 2, 6, 8 and 10 use voice, and
						// all others use voice1. The file is c<panel number>.mp3, taken from the
						// index captured at call time.
						if (userCharaID > 12) {
							callback.callbackVoice("voice2/c" + String.valueOf(order.get(_currentnum)) + ".mp3");
						} else {
							if(userCharaID == 1 || userCharaID == 2 || userCharaID == 6 || userCharaID == 8 || userCharaID == 10) {
								callback.callbackVoice("voice/c" + String.valueOf(order.get(_currentnum)) + ".mp3");
							}else{
								callback.callbackVoice("voice1/c" + String.valueOf(order.get(_currentnum)) + ".mp3");
							}
						}
					}
				} catch (Exception e) {

				}
			}
		}, 200);

	}

	@Override
	public void callFinish(BaseFragment.BaseCallback b) {
		Util.callLog("CALLFinish:" + this.getClass().getCanonicalName());
		// Later calls return without invoking their callback.
		if (finishFlag)
			return;
		finishFlag = true;
		b.callbackFunction();
	}

	@Override
	public void onDestroy() {
		Util.callLog("DESTROY:" + this.getClass().getCanonicalName());
		if (timer != null)
			timer.cancel();
		rootView = null;
		callback = null;
		super.onDestroy();
	}

	/**
	 * Implemented by the owner of this fragment. Among the callbacks it receives are tap, skill
	 * and fail sounds, prompt voices, the result, and normal or forced match end.
	 */
	public interface CallbackFunction {
		public void callbackFinish();

		public void callbackStart();

		public void callbackSound();

		public void callbackSoundTap();

		public void callbackSoundChirin();

		public void callbackSoundFail();

		public void callbackGameFinish();

		public void callbackVoice(String name);

		public void callbackSetResult(GameStateData gdata);

		public void callbackGameForceFinish();
	}

}
