/*
 * Supplies ViewPager pages, one per GachaData, each with a background and two buttons whose images
 * come from the item's asset paths. Both buttons carry the item's type as a tag. Their click
 * listeners pass that tag to callbackButton1 or callbackButton2 of the registered
 * CallbackFunction. Position 0 shows only the first button, labelled with a gold icon and a count
 * of 1; position 1 shows both, labelled with counts of 3 and 3000. Those two positions also get
 * touch listeners that shrink a button's container while pressed, and pages at other positions get
 * no icon labels or press effect from this code.
 */
package tokyo.yaya.hiraganasenki.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import tokyo.yaya.hiraganasenki.R;
import tokyo.yaya.hiraganasenki.data.GachaData;
import tokyo.yaya.hiraganasenki.util.TextUtil;
import tokyo.yaya.hiraganasenki.util.Util;
import tokyo.yaya.hiraganasenki.util.WindowData;

public class GachaAdapter extends PagerAdapter {
	/**
	 * Must be registered before either button is tapped, since both click handlers call it
	 * directly.
	 */
	private CallbackFunction callback;
	
	public interface CallbackFunction {
		public void callbackButton1(int type);
		public void callbackButton2(int type);
	}
	
	private ArrayList<GachaData> cList;
	private Context mContext;
	
	public GachaAdapter(Context con){
		mContext = con;
		cList = new ArrayList<GachaData>();
	}
	
	@Override
	public int getCount() {
		return cList.size();
	}
	
	public void setOnCallbackFunction(CallbackFunction callback){
		this.callback = callback;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// A direct comparison works because the key instantiateItem returns is the page view
		// itself.
		return view.equals(object);
	}
	
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GachaData cData = cList.get(position);
        
        Util.callLog("instantiateItem:" + position);
        
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View rootView = inflater.inflate(R.layout.list_gacha, null);
		
		((ImageView)rootView.findViewById(R.id.img_bg)).setImageBitmap(Util.loadBitmapFromAsset(mContext, cData.imagePath));
		((ImageView)rootView.findViewById(R.id.btn_chara1)).setImageBitmap(Util.loadBitmapFromAsset(mContext, cData.btnPath1));
		((ImageView)rootView.findViewById(R.id.btn_chara2)).setImageBitmap(Util.loadBitmapFromAsset(mContext, cData.btnPath2));
		
		// Storing the type as the view tag lets each listener read it from the clicked view; the
		// Integer cast in the handlers expects type to be an int value.
		rootView.findViewById(R.id.btn_chara1).setTag(cData.type);
		rootView.findViewById(R.id.btn_chara2).setTag(cData.type);
		rootView.findViewById(R.id.btn_chara1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.callbackButton1((Integer)v.getTag());
			}
		});
        
		rootView.findViewById(R.id.btn_chara2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.callbackButton2((Integer)v.getTag());
			}
		});
		
        Typeface typeface = Typeface.createFromAsset(mContext.getAssets(),"nico.ttf"); 
        
        ((TextView)rootView.findViewById(R.id.btn_text_chara1)).setTypeface(typeface); 
        ((TextView)rootView.findViewById(R.id.btn_text_chara2)).setTypeface(typeface); 
        
        // Labels and press effects depend only on position, not on the GachaData, so the first two
        // pages get these labels whichever items are placed there.
        if(position==0){
			((ImageView)rootView.findViewById(R.id.btn_img_chara1)).setImageBitmap(Util.loadBitmapFromAsset(mContext, "head/icon_gold_w.png"));
			TextUtil.setText(rootView.findViewById(R.id.btn_text_chara1), "× 1", 28*WindowData.scale);
			// GONE removes the second button from the layout, leaving the first page with a single
			// choice.
			rootView.findViewById(R.id.btn_chara2).setVisibility(View.GONE);
			
			// Scales the first button's container to 99% while pressed. It is restored on up, on
			// cancel, or on a move outside the view bounds recorded at press, and returning false
			// leaves the tap to the click listener.
			rootView.findViewById(R.id.btn_chara1).setOnTouchListener(new View.OnTouchListener() {
				private Rect rect;
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN) {
						rootView.findViewById(R.id.btn_chara1_container).setScaleX(0.99f);
						rootView.findViewById(R.id.btn_chara1_container).setScaleY(0.99f);
						rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom()); 
					}
					if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
						rootView.findViewById(R.id.btn_chara1_container).setScaleX(1.0f);
						rootView.findViewById(R.id.btn_chara1_container).setScaleY(1.0f);
					} 
					if(event.getAction() == MotionEvent.ACTION_MOVE) {
						// Adding the view's left and top converts the view-relative touch point
						// into the parent coordinates rect was built in; a view at top 200 touched
						// at y 15 is tested at y 215.
						if(rect.contains(v.getLeft() + (int)event.getX(), v.getTop() + (int)event.getY())) {
							;
						} else {
							rootView.findViewById(R.id.btn_chara1_container).setScaleX(1.0f);
							rootView.findViewById(R.id.btn_chara1_container).setScaleY(1.0f);
						} 
					}
					return false;
				}
			});
        }else if(position==1){
			((ImageView)rootView.findViewById(R.id.btn_img_chara1)).setImageBitmap(Util.loadBitmapFromAsset(mContext, "head/icon_silver_w.png"));
			((ImageView)rootView.findViewById(R.id.btn_img_chara2)).setImageBitmap(Util.loadBitmapFromAsset(mContext, "head/icon_maney_w.png"));
			TextUtil.setText(rootView.findViewById(R.id.btn_text_chara1), "× 3", 28*WindowData.scale);
			TextUtil.setText(rootView.findViewById(R.id.btn_text_chara2), "× 3000", 28*WindowData.scale);
			
			// Same press effect as on the first page, but at 98% and applied separately to each
			// button's container.
			rootView.findViewById(R.id.btn_chara1).setOnTouchListener(new View.OnTouchListener() {
				private Rect rect;
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN) {
						rootView.findViewById(R.id.btn_chara1_container).setScaleX(0.98f);
						rootView.findViewById(R.id.btn_chara1_container).setScaleY(0.98f);
						rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom()); 
					}
					if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
						rootView.findViewById(R.id.btn_chara1_container).setScaleX(1.0f);
						rootView.findViewById(R.id.btn_chara1_container).setScaleY(1.0f);
					} 
					if(event.getAction() == MotionEvent.ACTION_MOVE) {
						if(rect.contains(v.getLeft() + (int)event.getX(), v.getTop() + (int)event.getY())) {
							;
						} else {
							rootView.findViewById(R.id.btn_chara1_container).setScaleX(1.0f);
							rootView.findViewById(R.id.btn_chara1_container).setScaleY(1.0f);
						} 
					}
					return false;
				}
			});
			rootView.findViewById(R.id.btn_chara2).setOnTouchListener(new View.OnTouchListener() {
				private Rect rect;
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN) {
						rootView.findViewById(R.id.btn_chara2_container).setScaleX(0.98f);
						rootView.findViewById(R.id.btn_chara2_container).setScaleY(0.98f);
						rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom()); 
					}
					if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
						rootView.findViewById(R.id.btn_chara2_container).setScaleX(1.0f);
						rootView.findViewById(R.id.btn_chara2_container).setScaleY(1.0f);
					} 
					if(event.getAction() == MotionEvent.ACTION_MOVE) {
						if(rect.contains(v.getLeft() + (int)event.getX(), v.getTop() + (int)event.getY())) {
							;
						} else {
							rootView.findViewById(R.id.btn_chara2_container).setScaleX(1.0f);
							rootView.findViewById(R.id.btn_chara2_container).setScaleY(1.0f);
						} 
					}
					return false;
				}
			});
        }

		rootView.findViewById(R.id.btn_chara).setPadding(0, (int)(20*WindowData.scale), 0, 0);

        // instantiateItem must add the page to the container itself, and destroyItem later removes
        // this same view.
        container.addView(rootView);
        
        return rootView;
    }

	public void add(ArrayList<GachaData> list) {
		for(int i=0;i<list.size();i++){
			cList.add(list.get(i));
		}
	}
	public void add(GachaData gacha) {
		cList.add(gacha);
	}

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }
}
