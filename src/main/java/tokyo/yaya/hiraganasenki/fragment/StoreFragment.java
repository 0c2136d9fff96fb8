/*
 * Shows a store dialog as a fragment. It slides up from the bottom of the screen and lists four
 * shop rows plus a cancel button, and it reports the user's choice through CallbackFunction. Call
 * setData before the view is created, because onCreateView reads the title and button texts once.
 * Call setOnCallbackFunction before any tap. Every exit path (a row tap, cancel, OK, back or
 * callFinish) checks and sets the shared finishFlag, so only the first one runs. Each tap or back
 * exit plays a sound, slides the view down off screen over 300 ms, and then fires its callback.
 */
package tokyo.yaya.hiraganasenki.fragment;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import tokyo.yaya.hiraganasenki.R;
import tokyo.yaya.hiraganasenki.util.SimpleAnimationListener;
import tokyo.yaya.hiraganasenki.util.TextUtil;
import tokyo.yaya.hiraganasenki.util.Util;
import tokyo.yaya.hiraganasenki.util.WindowData;

/**
 * Implements BaseFragment, so the host can route the back button through setClickReturnBtn and
 * force an exit with callFinish.
 */
public class StoreFragment extends Fragment implements BaseFragment {

	//Fragment
	private View rootView;
	/**
	 * Every click handler and the back handler call this without a null check, so it must be set
	 * before the user can interact. onDestroy clears it.
	 */
	private CallbackFunction callback;

	//データ
	int currentnum = 1;

	/**
	 * These values are read only in onCreateView, so changes made after the view exists are not
	 * shown. A null cancel also changes which callback the back button fires.
	 */
	String ttl;
	String txt;
	String ok;
	String cancel;

	/**
	 * Only stores the values; nothing is redrawn here.
	 */
	public void setData(String ttl, String txt, String ok, String cancel) {
		this.ttl = ttl;
		this.txt = txt;
		this.ok = ok;
		this.cancel = cancel;
	}
	/**
	 * Replaces any earlier callback. The most recent one receives every later event.
	 */
	public void setOnCallbackFunction(CallbackFunction _callback) {
		callback = _callback;
	}

	//コンストラクタ
	public StoreFragment() {
		Util.callLog("CONSTRUCTOR:" + getClass().getCanonicalName());
		// finishFlag is a Boolean object compared with == true, which unboxes it. Setting it here
		// keeps that comparison from throwing a NullPointerException on a null value.
		finishFlag = false;
	}

	//作成
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Util.callLog("CREATE:" + getClass().getCanonicalName());
		// Passing false lets the fragment manager attach the view to the container rather than the
		// inflater.
		rootView = inflater.inflate(R.layout.fragment_store, container, false);

		// Making the root clickable consumes taps on empty areas of the dialog, so they do not
		// fall through to views underneath.
		rootView.setClickable(true);
		mHandler = new Handler();
		// Pixel sizes are design values multiplied by WindowData.scale and truncated to int. For
		// example, a scale of 1.5 gives 20*1.5 = 30 px of bottom padding.
		rootView.findViewById(R.id.container).setPadding(0, 0, 0, (int)(WindowData.scale*20));
		rootView.findViewById(R.id.btn_container).setPadding((int)(WindowData.scale*20), 0, (int)(WindowData.scale*20), 0);

		//font
		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "nico.ttf");


		((TextView) rootView.findViewById(R.id.head_ttl)).setTypeface(tf);

		((TextView) rootView.findViewById(R.id.txt_1)).setTypeface(tf);
		((TextView) rootView.findViewById(R.id.val_1)).setTypeface(tf);
		((TextView) rootView.findViewById(R.id.txt_2)).setTypeface(tf);
		((TextView) rootView.findViewById(R.id.val_2)).setTypeface(tf);
		((TextView) rootView.findViewById(R.id.txt_3)).setTypeface(tf);
		((TextView) rootView.findViewById(R.id.val_3)).setTypeface(tf);
		((TextView) rootView.findViewById(R.id.txt_4)).setTypeface(tf);
		((TextView) rootView.findViewById(R.id.val_4)).setTypeface(tf);

		((TextView) rootView.findViewById(R.id.foot_cancel)).setTypeface(tf);
		((TextView) rootView.findViewById(R.id.foot_ok)).setTypeface(tf);

		//文字の挿入
		TextUtil.setText(rootView.findViewById(R.id.head_ttl), ttl, 42*WindowData.scale);

		// The row labels are fixed text, and the value fields next to them start empty.
		TextUtil.setText(rootView.findViewById(R.id.txt_1), "金のまねき猫屋", 32*WindowData.scale);
		TextUtil.setText(rootView.findViewById(R.id.val_1), "", 28*WindowData.scale);
		TextUtil.setText(rootView.findViewById(R.id.txt_2), "銀のまねき猫屋", 32*WindowData.scale);
		TextUtil.setText(rootView.findViewById(R.id.val_2), "", 28*WindowData.scale);
		TextUtil.setText(rootView.findViewById(R.id.txt_3), "小判屋", 32*WindowData.scale);
		TextUtil.setText(rootView.findViewById(R.id.val_3), "", 28*WindowData.scale);
		TextUtil.setText(rootView.findViewById(R.id.txt_4), "おにぎり屋", 32*WindowData.scale);
		TextUtil.setText(rootView.findViewById(R.id.val_4), "", 28*WindowData.scale);


		// Button labels come from setData. The text sizes follow the same scaled pattern as the
		// rows.
		TextUtil.setText(rootView.findViewById(R.id.foot_cancel), cancel, 36*WindowData.scale);
		TextUtil.setText(rootView.findViewById(R.id.foot_ok), ok, 36*WindowData.scale);
		rootView.findViewById(R.id.foot_cancel).setPadding(0, (int)(WindowData.scale*20), 0, (int)(WindowData.scale*20));
		rootView.findViewById(R.id.foot_ok).setPadding(0, (int)(WindowData.scale*20), 0, (int)(WindowData.scale * 20));
		// The OK button is hidden, so its click handler cannot be reached by touch. The OK
		// callback is reachable only through the back button when cancel is null.
		rootView.findViewById(R.id.foot_ok).setVisibility(View.GONE);

		// Each row uses the same padding layout: the label has a small left inset, the value has
		// no left padding, and the icon is pushed right by 40 scaled units.
		rootView.findViewById(R.id.txt_1).setPadding((int) (WindowData.scale * 20), (int) (WindowData.scale * 40), (int) (WindowData.scale * 40), (int) (WindowData.scale * 40));
		rootView.findViewById(R.id.val_1).setPadding((int)(WindowData.scale*0), (int)(WindowData.scale*40), (int)(WindowData.scale*40), (int)(WindowData.scale*40));
		rootView.findViewById(R.id.img_1).setPadding((int)(WindowData.scale*40), (int)(WindowData.scale*0), (int)(WindowData.scale*0), (int)(WindowData.scale*0));

		rootView.findViewById(R.id.txt_2).setPadding((int) (WindowData.scale * 20), (int) (WindowData.scale * 40), (int) (WindowData.scale * 40), (int) (WindowData.scale * 40));
		rootView.findViewById(R.id.val_2).setPadding((int)(WindowData.scale*0), (int)(WindowData.scale*40), (int)(WindowData.scale*40), (int)(WindowData.scale*40));
		rootView.findViewById(R.id.img_2).setPadding((int)(WindowData.scale*40), (int)(WindowData.scale*0), (int)(WindowData.scale*0), (int)(WindowData.scale*0));

		rootView.findViewById(R.id.txt_3).setPadding((int) (WindowData.scale * 20), (int) (WindowData.scale * 40), (int) (WindowData.scale * 40), (int) (WindowData.scale * 40));
		rootView.findViewById(R.id.val_3).setPadding((int)(WindowData.scale*0), (int)(WindowData.scale*40), (int)(WindowData.scale*40), (int)(WindowData.scale*40));
		rootView.findViewById(R.id.img_3).setPadding((int)(WindowData.scale*40), (int)(WindowData.scale*0), (int)(WindowData.scale*0), (int)(WindowData.scale*0));

		rootView.findViewById(R.id.txt_4).setPadding((int) (WindowData.scale * 20), (int) (WindowData.scale * 40), (int) (WindowData.scale * 40), (int) (WindowData.scale * 40));
		rootView.findViewById(R.id.val_4).setPadding((int)(WindowData.scale*0), (int)(WindowData.scale*40), (int)(WindowData.scale*40), (int)(WindowData.scale*40));
		rootView.findViewById(R.id.img_4).setPadding((int)(WindowData.scale*40), (int)(WindowData.scale*0), (int)(WindowData.scale*0), (int)(WindowData.scale*0));

		//見た目内容
		Bitmap infoBitmap = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "dialog/dialog_bg.png");
		((ImageView)rootView.findViewById(R.id.head_bg)).setImageBitmap(infoBitmap);

		//見た目内容
		Bitmap storeBitmap = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "dialog/store.png");
		((ImageView)rootView.findViewById(R.id.head_img)).setImageBitmap(storeBitmap);

		//見た目内容
		Bitmap goldBitmap = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "dialog/gold.png");
		((ImageView)rootView.findViewById(R.id.img_1)).setImageBitmap(goldBitmap);
		//見た目内容
		Bitmap silverBitmap = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "dialog/silver.png");
		((ImageView)rootView.findViewById(R.id.img_2)).setImageBitmap(silverBitmap);
		//見た目内容
		Bitmap kobanBitmap = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "dialog/koban.png");
		((ImageView)rootView.findViewById(R.id.img_3)).setImageBitmap(kobanBitmap);
		//見た目内容
		Bitmap lifeBitmap = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "dialog/life.png");
		((ImageView)rootView.findViewById(R.id.img_4)).setImageBitmap(lifeBitmap);
		//見た目内容
		Bitmap closeBgBitmap = Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "dialog/btn_close_bg.png");
		rootView.findViewById(R.id.foot_cancel).setBackgroundDrawable(new BitmapDrawable(closeBgBitmap));

		rootView.findViewById(R.id.head_img).setPadding(0,0, (int) (WindowData.scale * 20), 0);

		//クリックイベント
		rootView.findViewById(R.id.foot_ok).setOnClickListener(new View.OnClickListener() {
			// Closes the dialog as an OK choice, using the same slide-down sequence as every other
			// exit.
			public void onClick(View view) {
				// A second tap during the exit animation stops here, so the sound and callback
				// fire only once.
				if(finishFlag == true) return;
				callback.callbackSound();
				finishFlag = true;


				// Moves the view from its own position down by the full window height, which takes
				// it off screen.
				TranslateAnimation translate = new TranslateAnimation(0, 0, 0, WindowData.height);

				AnimationSet animationSet = new AnimationSet(true);
				animationSet.addAnimation(translate);

				animationSet.setDuration(300);
				animationSet.setInterpolator(new DecelerateInterpolator());
				animationSet.setAnimationListener(new SimpleAnimationListener() {
					public void onAnimationEnd(Animation animation) {
						// The callback runs only when the slide finishes, so the host removes the
						// fragment after it has left view.
						callback.callbackOK();
					}
				});
				// Without fill-after, the view would jump back to its start position between the
				// end of the animation and its removal.
				animationSet.setFillAfter(true);
				rootView.startAnimation(animationSet);

			}
		});
		// Does the same as the OK handler but reports callbackCANCEL.
		rootView.findViewById(R.id.foot_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if(finishFlag == true) return;
				callback.callbackSound();
				finishFlag = true;

				TranslateAnimation translate = new TranslateAnimation(0, 0, 0, WindowData.height);

				AnimationSet animationSet = new AnimationSet(true);
				animationSet.addAnimation(translate);

				animationSet.setDuration(300);
				animationSet.setInterpolator(new DecelerateInterpolator());
				animationSet.setAnimationListener(new SimpleAnimationListener() {
					public void onAnimationEnd(Animation animation) {
						callback.callbackCANCEL();
					}
				});
				animationSet.setFillAfter(true);
				rootView.startAnimation(animationSet);
			}
		});
		//タッチイベント
		rootView.findViewById(R.id.foot_cancel).setOnTouchListener(new View.OnTouchListener() {
			// Holds the button's bounds in parent coordinates, captured on each press and used to
			// detect the finger sliding off.
			private Rect rect; // Buttonのビュー内座標を保持
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setScaleX(0.99f);
					v.setScaleY(0.99f);
					// getLeft, getTop, getRight and getBottom are relative to the parent, so the
					// rectangle is in the parent's coordinate space.
					rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom()); // Buttonのビュー内座標を保持
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					rootView.findViewById(R.id.foot_cancel).setAlpha(1.0f);
					v.setScaleX(1.0f);
					v.setScaleY(1.0f);
				}
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// The event's x and y are relative to the button, so adding its left and top
					// converts them to parent coordinates. For example, left 100 plus x 30 gives
					// 130, which is tested against the bounds captured on press.
					if (rect.contains(v.getLeft() + (int )event.getX(), v.getTop() + (int )event.getY()) == false){
						rootView.findViewById(R.id.foot_cancel).setAlpha(1.0f);
						v.setScaleX(1.0f);
						v.setScaleY(1.0f);
					}
				}
				// Returning false leaves the event unconsumed, so the normal click handling still
				// runs and onClick fires on release.
				return false;
			}
		});


		// Entry animation: starts one window height below and rises to place over 800 ms.
		// OvershootInterpolator with tension 0.8 makes it pass its target slightly before settling
		// back.
		TranslateAnimation translate = new TranslateAnimation(0, 0, WindowData.height, 0);

		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(translate);
		animationSet.setDuration(800);
		animationSet.setInterpolator(new OvershootInterpolator(0.8f));
		animationSet.setFillAfter(true);
		rootView.startAnimation(animationSet);


		// The row listeners are attached after rootView is set, because setEventFunc looks up
		// views through it.
		setEventFunc();

		return rootView;
	}

	/**
	 * Makes each of the four row layouts an exit. Each one follows the OK and cancel pattern
	 * (guard, sound, slide down) and then calls its own callbackMenuN.
	 */
	private void setEventFunc() {
		rootView.findViewById(R.id.layout_1).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if(finishFlag == true) return;
				callback.callbackSound();
				finishFlag = true;


				TranslateAnimation translate = new TranslateAnimation(0, 0, 0, WindowData.height);

				AnimationSet animationSet = new AnimationSet(true);
				animationSet.addAnimation(translate);

				animationSet.setDuration(300);
				animationSet.setInterpolator(new DecelerateInterpolator());
				animationSet.setAnimationListener(new SimpleAnimationListener() {
					public void onAnimationEnd(Animation animation) {
						callback.callbackMenu1();
					}
				});
				animationSet.setFillAfter(true);
				rootView.startAnimation(animationSet);

			}
		});
		rootView.findViewById(R.id.layout_2).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if(finishFlag == true) return;
				callback.callbackSound();
				finishFlag = true;


				TranslateAnimation translate = new TranslateAnimation(0, 0, 0, WindowData.height);

				AnimationSet animationSet = new AnimationSet(true);
				animationSet.addAnimation(translate);

				animationSet.setDuration(300);
				animationSet.setInterpolator(new DecelerateInterpolator());
				animationSet.setAnimationListener(new SimpleAnimationListener() {
					public void onAnimationEnd(Animation animation) {
						callback.callbackMenu2();
					}
				});
				animationSet.setFillAfter(true);
				rootView.startAnimation(animationSet);

			}
		});
		rootView.findViewById(R.id.layout_3).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if(finishFlag == true) return;
				callback.callbackSound();
				finishFlag = true;


				TranslateAnimation translate = new TranslateAnimation(0, 0, 0, WindowData.height);

				AnimationSet animationSet = new AnimationSet(true);
				animationSet.addAnimation(translate);

				animationSet.setDuration(300);
				animationSet.setInterpolator(new DecelerateInterpolator());
				animationSet.setAnimationListener(new SimpleAnimationListener() {
					public void onAnimationEnd(Animation animation) {
						callback.callbackMenu3();
					}
				});
				animationSet.setFillAfter(true);
				rootView.startAnimation(animationSet);

			}
		});
		rootView.findViewById(R.id.layout_4).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if(finishFlag == true) return;
				callback.callbackSound();
				finishFlag = true;


				TranslateAnimation translate = new TranslateAnimation(0, 0, 0, WindowData.height);

				AnimationSet animationSet = new AnimationSet(true);
				animationSet.addAnimation(translate);

				animationSet.setDuration(300);
				animationSet.setInterpolator(new DecelerateInterpolator());
				animationSet.setAnimationListener(new SimpleAnimationListener() {
					public void onAnimationEnd(Animation animation) {
						callback.callbackMenu4();
					}
				});
				animationSet.setFillAfter(true);
				rootView.startAnimation(animationSet);

			}
		});
	}


	//戻るボタン
	private Boolean finishFlag;
	@Override
	public Boolean setClickReturnBtn() {
		if(cancel == null) {
			// The guard is repeated in each branch so that a back press during another exit does
			// nothing.
			if (finishFlag == true) return false;
			callback.callbackSound();
			finishFlag = true;


			TranslateAnimation translate = new TranslateAnimation(0, 0, 0, WindowData.height);

			AnimationSet animationSet = new AnimationSet(true);
			animationSet.addAnimation(translate);

			animationSet.setDuration(300);
			animationSet.setInterpolator(new DecelerateInterpolator());
			animationSet.setAnimationListener(new SimpleAnimationListener() {
				public void onAnimationEnd(Animation animation) {
					callback.callbackOK();
				}
			});
			animationSet.setFillAfter(true);
			rootView.startAnimation(animationSet);
		}
		else {
			if (finishFlag == true) return false;
			callback.callbackSound();
			finishFlag = true;


			TranslateAnimation translate = new TranslateAnimation(0, 0, 0, WindowData.height);

			AnimationSet animationSet = new AnimationSet(true);
			animationSet.addAnimation(translate);

			animationSet.setDuration(300);
			animationSet.setInterpolator(new DecelerateInterpolator());
			animationSet.setAnimationListener(new SimpleAnimationListener() {
				public void onAnimationEnd(Animation animation) {
					callback.callbackCANCEL();
				}
			});
			animationSet.setFillAfter(true);
			rootView.startAnimation(animationSet);
		}
		return false;
	}

	@Override
	public void onDestroy() {
		Util.callLog("DESTROY:" + getClass().getCanonicalName());
		// Clears the view and callback references when the fragment is destroyed.
		rootView = null;
		callback = null;
		super.onDestroy();
	}

	//Fragment
	@Override
	public void callFinish(BaseCallback callFinish) {
		// Ends the dialog immediately with no animation or sound, and runs the given callback
		// instead of a CallbackFunction method.
		Util.callLog("CALLFinish:" + getClass().getCanonicalName());
		// If a tap or back exit has already started, this returns without running callFinish, so
		// the host receives a single exit signal.
		if(finishFlag == true) return;
		finishFlag = true;
		callFinish.callbackFunction();
	}

	//Handler
	private Handler mHandler;

	//ボタン押下コールバック
	public interface CallbackFunction {
		/**
		 * The host supplies these handlers. This class calls only callbackSound, callbackOK,
		 * callbackCANCEL and callbackMenu1 through callbackMenu4.
		 */
		public abstract void callbackStart();
		public abstract void callbackFinish();
		public abstract void callbackSound();
		public abstract void callbackOK();
		public abstract void callbackCANCEL();

		public abstract void callbackMenu1();
		public abstract void callbackMenu2();
		public abstract void callbackMenu3();
		public abstract void callbackMenu4();
	}
}
