/*
 * Renders and runs a card-grabbing round with OpenGL: onSurfaceCreated lays shuffled cards on a
 * 5×5 grid and builds the hand, marker, effect and star sprites, then onDrawFrame updates and
 * draws them each frame. onTouch lets the player take the card for the current word,
 * order.get(gsData.current), while enemySearch arms a Timer that takes it for the enemy after
 * gsData.getTime() ms. Both sides claim a word by clearing gsData.touching while holding this
 * renderer's lock, so only the first claim wins. setList, setMyHand and setOnCallbackFunction must
 * be called before the surface is created, because onSurfaceCreated reads order and handnum and
 * calls callbackStart.
 */
package tokyo.yaya.hiraganasenki.gl;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import tokyo.yaya.hiraganasenki.data.EffectData;
import tokyo.yaya.hiraganasenki.data.GameStateData;
import tokyo.yaya.hiraganasenki.data.GetData;
import tokyo.yaya.hiraganasenki.data.HandData;
import tokyo.yaya.hiraganasenki.data.PostEffectdata;
import tokyo.yaya.hiraganasenki.data.SampleData;
import tokyo.yaya.hiraganasenki.data.StarData;
import tokyo.yaya.hiraganasenki.util.Util;
import tokyo.yaya.hiraganasenki.util.WindowData;

public class GameRenderer implements GLSurfaceView.Renderer {
	Sprite sprite;
	ArrayList<glData> arrCard;
	ArrayList<glData> arrStar;
	glData effect1, effect2, effect3, effect4, effect5;
	HandData myHand, enemyHand;
	GetData getData;
	/**
	 * One-based word ids: entry i is shown on card i, and entry gsData.current is the word being
	 * sought.
	 */
	List<Integer> order;
	/**
	 * Sprite index passed to myHand.setUVSYOU when the surface is created.
	 */
	int handnum;
	PostEffectdata pedata;
	GameStateData gsData;
	private CallbackFunction callback;

	long currentTime = 0;
	public Boolean enemymode = true;
	/**
	 * Set by destroy; once true, enemySearch schedules nothing and a running enemy task returns at
	 * once.
	 */
	public Boolean finishFlag = false;
	int countstart = 0;
	/**
	 * At most one pending enemy move; enemySearch and destroy replace or cancel it under the lock.
	 */
	Timer _enemyTimer;
	Context ctx;

	public GameRenderer(Context context, GameStateData _gsData, Boolean em) {
		enemymode = em;
		ctx = context;
		gsData = _gsData;
	}

	public void setList(List<Integer> arrayList) {
		order = arrayList;
	}

	public void setMyHand(int num) {
		handnum = num;
	}

	// onSurfaceCreated handles all the initial setup such as textures, vertices, etc.
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		sprite = new Sprite();

		// 全てのカードを生成
		arrCard = new ArrayList<glData>();

		arrStar = new ArrayList<glData>();

		// カードの項目idシャッフル
		List<Integer> shuffleList = new ArrayList<Integer>();
		for (int i = 0; i < gsData.field * gsData.field; i++) {
			shuffleList.add(i);
		}
		Collections.shuffle(shuffleList);
		// カードの項目idシャッフル

		// カードの配置
		for (int i = gsData.field * gsData.field - 1; i >= 0; i--) {

			// XY
			int shuffleId = shuffleList.get(i);
			// The modulo keeps ids in 0..24, so on a field larger than 5 several cards share a
			// grid cell.
			shuffleId = shuffleId % 25;

			// Column and row from the id, e.g. id 13 gives column 3, row 2.
			int ratex = shuffleId % 5;
			int ratey = (int) Math.floor(shuffleId / 5.0f);

			float intervaloffset = 120.0f * WindowData.scale;
			float offsetxx = WindowData.scale * 22.5f;
			float offsetyy = WindowData.scale * 22.5f;
			float offset = intervaloffset / 2.0f;

			// Centres the 630·scale-tall grid block vertically; each card is 120·scale wide, so
			// column 3 sits at x = 360 + 60 + 22.5 = 442.5 times scale.
			float cardhei = (WindowData.height - 630.0f * WindowData.scale) / 2.0f;
			float cardstarty = offset + cardhei;
			SampleData card = new SampleData(
					ratex * intervaloffset + offset + offsetxx,
					ratey * intervaloffset + cardstarty + offsetyy,
					intervaloffset,
					intervaloffset, 25 - shuffleId, false);
			// Card i shows word order.get(i), turned into a zero-based index, so order needs at
			// least field*field entries.
			card.setUVS(16, order.get(i) - 1);
			card.setScale(0.96f);
			arrCard.add(card);
			// XY
		}

		float pl = WindowData.scale*90.0f;
		// The hands start off-card at fixed coordinates and are moved onto a card by setPosition
		// when a card is taken.
		myHand  = new HandData(200, 200, pl, pl);
		myHand.setUVSYOU(handnum);

		enemyHand = new HandData(400, 400, pl, pl);
		if(gsData.networkBattle){
			enemyHand.setUVSYOU(gsData.bdata.kataID);
		}else{
			enemyHand.setUVSENEMY();
		}

		getData  = new GetData(400, 400, pl, pl);
		getData.setUVS(10);

		// Works out to 480·scale; effects 1 to 3 and 5 share this x, while effect 4 uses
		// 160·scale.
		float effect_giri = WindowData.scale * 320.0f / 2.0f * 3.0f;
		effect1 = new EffectData(effect_giri, WindowData.height - WindowData.scale * 80.0f,
				WindowData.scale * 320.0f, WindowData.scale * 240.0f, 9);
		effect2 = new EffectData(effect_giri, WindowData.height - WindowData.scale * 80.0f,
				WindowData.scale * 320.0f, WindowData.scale * 180.0f, 9);
		effect3 = new EffectData(effect_giri, WindowData.height - WindowData.scale * 80.0f,
				WindowData.scale * 320.0f, WindowData.scale * 240.0f, 8);

		effect4 = new EffectData(WindowData.scale * 320.0f / 2.0f, WindowData.height - WindowData.scale*60.0f,
				WindowData.scale * 320.0f, WindowData.scale * 120.0f, 6);

		effect5 = new EffectData(effect_giri, WindowData.height -WindowData.scale*20.0f ,
				WindowData.scale * 320.0f, WindowData.scale * 240.0f, 8);

		((EffectData) effect1).setUVS(0);
		((EffectData) effect2).setUVS(1);
		((EffectData) effect3).setUVS(2);

		((EffectData) effect4).setUVS(3);
		((EffectData) effect5).setUVS(5);

		// 成功時のエフェクト配置
		for (int i = 0; i < 12; i++) {
			StarData star = new StarData(400, 400, pl, pl);
			star.setUVS();
			// Twelve stars spaced 2π/12 apart, e.g. star 3 at π/2, so they fan out evenly around
			// the taken card.
			star.setRad((float) (i * 2.0 * Math.PI / 12.0));

			arrStar.add(star);
		}
		// 成功時のエフェクト配置

		pedata = new PostEffectdata();

		// -------------------------------------------------------------
		if (gsData.garaoff) {
			sprite.setupImage(
					Util.loadBitmapFromAssetRaw(ctx, "sprite2.png"),
						1);
		} else {
			sprite.setupImage(
					Util.loadBitmapFromAssetRaw(ctx, "sprite1.png"),
					1);
		}
		// -------------------------------------------------------------

		sprite.setAfterImage0(2);
		// Opens the first round for both the player and the enemy timer, then reports the start.
		gsData.touching = true;
		callback.callbackStart();
	}

	public void onSurfaceChanged(GL10 unused, int width, int height) {}

	public void onDrawFrame(GL10 gl) {

		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
		// clear Color and Depth Buffers
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

		// One timestamp per frame, so every sprite in update advances by the same clock.
		currentTime = System.currentTimeMillis();
		update();
		draw();

	}

	/**
	 * Returns 1 when the current word's card is taken, 2 when another card is hit, and 0
	 * otherwise, including after any exception. It holds the renderer's lock, so the enemy timer
	 * can't claim the card between the touching check and the claim.
	 */
	public synchronized int onTouch(MotionEvent event) {
		try {
			int i;

			Util.callLog(event.getAction());

			if (event.getAction() == MotionEvent.ACTION_DOWN) {

				// Nothing can be taken once every word in order has been used.
				if (gsData.current > order.size() - 1) {
					return 0;
				}

				if(!gsData.touching){
					return 0;
				}

				// 下から見つける（上にあるのは小さいIDのもの）
				for (i = arrCard.size() - 1; i >= 0; i--) {

					// Position is read before the hit test so the stars and hands land where the
					// card was.
					float copySX = ((SampleData) arrCard.get(i)).getX();
					float copySY = ((SampleData) arrCard.get(i)).getY();

					// カードをタッチした
					if (((SampleData) arrCard
							.get(i))
							.touch(event.getX(),
									event.getY(),
									order.get(gsData.current) - 1)) {

						// Cleared while holding the lock, so an enemy task waiting on the lock
						// finds it false and backs off.
						gsData.touching = false;

						// Restarts the enemy clock for the next word; the lock is re-entrant, so
						// calling it from here is allowed.
						enemySearch();

						// 成功時のエフェクトをカード位置へ
						for (int j = 0; j < 12; j++) {
							((StarData) arrStar.get(j)).setPosition(copySX, copySY);
						}

						// Stays 0 when no skill word matches, and is passed to callbackYou.
						int skillid = 0;
						if (enemymode) {
							if (gsData.skillWord.size() > 0
									|| gsData.kataskillWord.size() > 0) {
								// The kata skill is checked first; if the word is also in
								// skillWord, the second block overrides the marker sprite and
								// skillid.
								if (gsData.kataskillWord.contains(order
										.get(gsData.current))) {
									if (gsData.kataskillID == 1) {
										getData.setUVS(10);
										((EffectData) effect1)
												.fireAnim(WindowData.scale * 320.0f / 2.0f * 3.0f);
										skillid = 1;
									} else if (gsData.kataskillID == 2) {
										getData.setUVS(12);
										((EffectData) effect2)
												.fireAnim(WindowData.scale * 320.0f / 2.0f * 3.0f);
										skillid = 2;
									} else if (gsData.kataskillID == 3) {
										getData.setUVS(11);
										((EffectData) effect3)
												.fireAnim(WindowData.scale * 320.0f / 2.0f * 3.0f);
										skillid = 3;

									} else if (gsData.kataskillID == 4) {
										getData.setUVS(13);
										((EffectData) effect4)
												.fireAnim(WindowData.scale * 320.0f / 2.0f);
										skillid = 4;
									} else if (gsData.kataskillID == 5) {
										getData.setUVS(13);
										((EffectData) effect5)
												.fireAnim(WindowData.scale * 320.0f / 2.0f * 3.0f * 1.2f);
										skillid = 5;
									}

									getData.setPosition(copySX, copySY);
								}

								if (gsData.skillWord.contains(order
										.get(gsData.current))) {
									// IDs 8, 9 and 10 reuse the effects of 1, 2 and 3.
									if (gsData.skillID == 1 || gsData.skillID == 8) {
										getData.setUVS(10);
										((EffectData) effect1)
												.fireAnim(WindowData.scale * 320.0f / 2.0f * 3.0f);
										skillid = 1;
									} else if (gsData.skillID == 2 || gsData.skillID == 9) {
										getData.setUVS(12);
										((EffectData) effect2)
												.fireAnim(WindowData.scale * 320.0f / 2.0f * 3.0f);
										skillid = 2;
									} else if (gsData.skillID == 3 || gsData.skillID == 10) {
										getData.setUVS(11);
										((EffectData) effect3)
												.fireAnim(WindowData.scale * 320.0f / 2.0f * 3.0f);
										skillid = 3;
									} else if (gsData.skillID == 4) {
										getData.setUVS(13);
										((EffectData) effect4)
												.fireAnim(WindowData.scale * 320.0f / 2.0f);
										skillid = 4;
									} else if (gsData.skillID == 5) {
										getData.setUVS(13);
										((EffectData) effect5)
												.fireAnim(WindowData.scale * 320.0f / 2.0f * 3.0f * 1.2f);
										skillid = 5;
									}
									getData.setPosition(copySX, copySY);

								}


							}
						}


						myHand.setPosition(copySX, copySY);

						callback.callbackYou(skillid);
						return 1;
					}

					// 全カードから何かをタッチすれば
					else if (((SampleData) arrCard.get(i)).touch(event.getX(),
							event.getY())) {
						myHand.setPosition(copySX, copySY);

						callback.callbackMiss();
						return 2;
					}
				}

			}
		} catch (Exception e) {
			// Any exception ends the touch with a result of 0.
			Util.callLog(e.toString());
		}
		return 0;
	}

	/**
	 * Runs only in enemy mode and until the game finishes. Any pending enemy move is cancelled, and
	 * a new one is scheduled after gsData.getTime() ms.
	 */
	public synchronized void enemySearch() {
		if (!enemymode || finishFlag) {
			return;
		}
		if (_enemyTimer != null) {
			// Timer.cancel discards queued tasks but lets a task already running finish.
			_enemyTimer.cancel();// 一旦終了
			_enemyTimer = null;
		}
		// timer更新
		_enemyTimer = new Timer();
		_enemyTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (finishFlag) {
					return;
				}

				// Stops once every word has been played.
				if (gsData.current >= gsData.sum) {
					return;
				}

				// Claims the word under the same lock as onTouch, so whichever side reaches this
				// first takes the card.
				synchronized (GameRenderer.this) {
					if(!gsData.touching){
						return ;
					}
					gsData.touching = false;
				}

				int skillid = 0;

				try {
					// Takes the first card, in list order, that matches the current word.
					for (int i = 0; i < arrCard.size(); i++) {

						float copySX = ((SampleData) arrCard.get(i)).getX();
						float copySY = ((SampleData) arrCard.get(i)).getY();

						if (((SampleData) arrCard
								.get(i))
								.touch(order.get(gsData.current) - 1)) {

							for (int j = 0; j < 12; j++) {
								((StarData) arrStar.get(j)).setPosition(((SampleData) arrCard.get(i)).getX(),
										((SampleData) arrCard.get(i)).getY());
							}
							enemyHand.setPosition(copySX, copySY);

							if (gsData.enemyskillWord.contains(order
									.get(gsData.current))) {
								if (gsData.enemyskillID == 1 || gsData.enemyskillID == 8) {
									getData.setUVS(10);
									((EffectData) effect1)
											.fireAnim(WindowData.scale * 320.0f / 2.0f);
									skillid = 1;
								} else if (gsData.enemyskillID == 2 || gsData.enemyskillID == 9) {
									getData.setUVS(12);
									((EffectData) effect2)
											.fireAnim(WindowData.scale * 320.0f / 2.0f);
									skillid = 2;
								} else if (gsData.enemyskillID == 3 || gsData.enemyskillID == 10) {
									getData.setUVS(11);
									((EffectData) effect3)
											.fireAnim(WindowData.scale * 320.0f / 2.0f);
									skillid = 3;
								} else if (gsData.enemyskillID == 4) {
									getData.setUVS(13);
									((EffectData) effect4)
											.fireAnim(WindowData.scale * 320.0f / 2.0f * 3.0f);
									skillid = 4;

								} else if (gsData.enemyskillID == 5) {
									getData.setUVS(13);
									((EffectData) effect5)
											.fireAnim(WindowData.scale * 320.0f / 2.0f * 0.8f);
									skillid = 5;
								}

								getData.setPosition(copySX, copySY);

							}

							// Arms the next enemy move before reporting; cancelling this task's
							// own timer doesn't stop the code running here.
							enemySearch();

							callback.callbackEnemy(skillid);
							return;
						}
					}
				} catch (Exception e) {
				}
			}
		}, (long) gsData.getTime());
		// timer更新
	}

	/**
	 * アニメーション処理
	 */
	private void update() {

		// Every sprite is advanced before any is drawn, so a frame never mixes old and new
		// positions.
		for (int i = 0; i < arrCard.size(); i++) {
			arrCard.get(i).update(currentTime);
		}

		myHand.update(currentTime);
		enemyHand.update(currentTime);
		getData.update(currentTime);

		effect1.update(currentTime);
		effect2.update(currentTime);
		effect3.update(currentTime);
		effect4.update(currentTime);
		effect5.update(currentTime);

		for (int i = 0; i < 12; i++) {
			arrStar.get(i).update(currentTime);
		}
	}

	/**
	 * 描画処理
	 */
	private void draw() {
		countstart++;

		// Drawn back to front: cards, effects, stars, marker, then both hands on top.
		sprite.drawAll(arrCard);
		sprite.draw2(effect1);
		sprite.draw2(effect2);
		sprite.draw2(effect3);
		sprite.draw2(effect4);
		sprite.draw2(effect5);

		sprite.drawAll(arrStar);

		sprite.draw(getData);

		sprite.draw(myHand);
		sprite.draw(enemyHand);

	}

	public void lastHandler() {
		for (int i = 0; i < arrCard.size(); i++) {
			((SampleData) arrCard.get(i)).tweenLast();
		}
	}

	// ---------------------------------------------------------------------------
	// 出力用のインターフェイス
	public interface CallbackFunction {
		/**
		 * Receives the enemy's skillid, 0 when no skill fired.
		 */
		public void callbackEnemy(int st);

		public void callbackMiss();

		public void callbackStart();

		/**
		 * Receives the player's skillid, 0 when no skill fired.
		 */
		public void callbackYou(int st);

	}

	public void setOnCallbackFunction(CallbackFunction _callback) {
		// Must be set before the surface is created, since onSurfaceCreated calls callbackStart.
		this.callback = _callback;
	}
	// ---------------------------------------------------------------------------

	public synchronized void destroy() {
		// The timer is cancelled and finishFlag is set, so a task that is already running returns
		// without acting, and schedules no new timer.
		if (_enemyTimer != null) {
			_enemyTimer.cancel();// 一旦終了
			_enemyTimer = null;
		}
		finishFlag = true;
	}


}
