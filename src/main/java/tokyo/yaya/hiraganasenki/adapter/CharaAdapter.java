/*
 * Supplies ViewPager pages, one per CharaData, each showing a character's background, title, name,
 * skill text and a select button. instantiateItem inflates list_chara and compares the character's
 * id with the SELECTED_CHARA value in gdata.spUtil to draw either the selected or the selectable
 * button. The public iview and tview fields hold the button image and label of the page last drawn
 * as selected. The click handler uses them to reset that page before it marks the tapped one.
 * Items are appended through add, and onDestroy drops the context, list and held views, after
 * which getCount reports zero.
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
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import tokyo.yaya.hiraganasenki.R;
import tokyo.yaya.hiraganasenki.data.CharaData;
import tokyo.yaya.hiraganasenki.util.GlobalData;
import tokyo.yaya.hiraganasenki.util.TextUtil;
import tokyo.yaya.hiraganasenki.util.Util;
import tokyo.yaya.hiraganasenki.util.WindowData;

public class CharaAdapter extends PagerAdapter {
	/**
	 * Receives callbackReload after the stored selection changes; it must be set through
	 * setOnCallbackFunction before any select button is tapped.
	 */
	private CallbackFunction callback;
	private GlobalData gdata;
	/**
	 * Button image of the page currently drawn as selected; it is replaced whenever such a page is
	 * built or another character is chosen.
	 */
	public ImageView iview;
	public TextView tview;
	
	public interface CallbackFunction {
		public void callbackReload();
	}
	
	private ArrayList<CharaData> cList;
	private Context mContext;
	
	public CharaAdapter(Context con,GlobalData gdata){
		mContext = con;
		this.gdata = gdata;
		cList = new ArrayList<CharaData>();
	}
	
	
	public void setOnCallbackFunction(CallbackFunction callback){
		this.callback = callback;
	}

	
	public void onDestroy(){
		iview = null;
		tview = null;
        mContext = null;
        cList = null;
	}
	
	@Override
	public int getCount() {
		// After onDestroy the list is null, so zero pages are reported instead of dereferencing
		// it.
		if(cList==null) return 0;
		try {
			return cList.size();
		} catch (Exception ex) {
			return 0;
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}
	
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final CharaData cData = cList.get(position);
        
        Util.callLog("instantiateItem:" + position);
        
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View rootView = inflater.inflate(R.layout.list_chara, null);
        
		((ImageView)rootView.findViewById(R.id.img_bg)).setImageBitmap(Util.loadBitmapFromAsset(mContext, cData.imagePath));
		
		// Only the page whose id matches the stored selection records its button views in iview
		// and tview, so a later tap on another page can restore this one to the selectable look.
		if(cData.id == gdata.spUtil.getInt("SELECTED_CHARA")){
			((ImageView)rootView.findViewById(R.id.btn_chara)).setImageBitmap(Util.loadBitmapFromAsset(mContext, "chara/chara_seted.png"));
			iview = (ImageView)rootView.findViewById(R.id.btn_chara);
			tview = (TextView)rootView.findViewById(R.id.btn_text);
			TextUtil.setText(rootView.findViewById(R.id.btn_text), "<< 選択中 >>", 28*WindowData.scale);
		}else{
			((ImageView)rootView.findViewById(R.id.btn_chara)).setImageBitmap(Util.loadBitmapFromAsset(mContext, "chara/chara_set.png"));
			TextUtil.setText(rootView.findViewById(R.id.btn_text), ">> このキャラと戦う <<", 28*WindowData.scale);
		}
		
		rootView.findViewById(R.id.btn_text).setPadding(0, (int)(15*WindowData.scale), 0, 0);

		rootView.findViewById(R.id.btn_chara).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the already selected character does nothing. Otherwise the new id is
				// stored and the callback fires. The previous page's button is reset through iview
				// and tview, and this page's views become the new iview and tview before fading in
				// over 600 ms.
				if(cData.id != gdata.spUtil.getInt("SELECTED_CHARA")){
					gdata.spUtil.setInt("SELECTED_CHARA", cData.id);
					callback.callbackReload();
					iview.setImageBitmap(Util.loadBitmapFromAsset(mContext, "chara/chara_set.png"));
					TextUtil.setText(tview, ">> このキャラと戦う <<",28*WindowData.scale);
					
					((ImageView)rootView.findViewById(R.id.btn_chara)).setImageBitmap(Util.loadBitmapFromAsset(mContext, "chara/chara_seted.png"));
					iview = (ImageView)rootView.findViewById(R.id.btn_chara);
					TextUtil.setText(rootView.findViewById(R.id.btn_text), "<< 選択中 >>",28*WindowData.scale);
					tview = (TextView)rootView.findViewById(R.id.btn_text);
					
					AlphaAnimation fadeIn = new AlphaAnimation(0.0f,1.0f);
					fadeIn.setDuration(600);
					iview.startAnimation(fadeIn);
					
				}
			}
		});
		// Shrinks the button and its label to 99% on press, and restores full size on release or
		// when a move leaves the bounds captured at press; returning false lets the click listener
		// still receive the tap.
		rootView.findViewById(R.id.btn_chara).setOnTouchListener(new View.OnTouchListener() {
			private Rect rect;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setScaleX(0.99f);
					v.setScaleY(0.99f);
					rootView.findViewById(R.id.btn_text).setScaleX(0.99f);
					rootView.findViewById(R.id.btn_text).setScaleY(0.99f);
					rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom()); 
				}
				if(event.getAction() == MotionEvent.ACTION_UP) {
					v.setScaleX(1.0f);
					v.setScaleY(1.0f);
					rootView.findViewById(R.id.btn_text).setScaleX(1.0f);
					rootView.findViewById(R.id.btn_text).setScaleY(1.0f);
				} 
				if(event.getAction() == MotionEvent.ACTION_MOVE) {
					// Touch coordinates are relative to the view, so adding its left and top puts
					// them in the parent coordinates rect uses; a view at left 100 touched at x 30
					// is tested at x 130.
					if(rect.contains(v.getLeft() + (int)event.getX(), v.getTop() + (int)event.getY())) {
						;
					} else {
						v.setScaleX(1.0f);
						v.setScaleY(1.0f);
						rootView.findViewById(R.id.btn_text).setScaleX(1.0f);
						rootView.findViewById(R.id.btn_text).setScaleY(1.0f);
					} 
				}
				return false;
			}
		});

		rootView.findViewById(R.id.btn_chara).setPadding(0, (int)(20*WindowData.scale), 0, 0);
        
        container.addView(rootView);
        
        Typeface typeface = Typeface.createFromAsset(mContext.getAssets(),"nico.ttf"); 
        
        ((TextView)rootView.findViewById(R.id.ttl_name)).setTypeface(typeface); 
        ((TextView)rootView.findViewById(R.id.text_name)).setTypeface(typeface); 
        ((TextView)rootView.findViewById(R.id.text_description)).setTypeface(typeface); 
        ((TextView)rootView.findViewById(R.id.btn_text)).setTypeface(typeface); 
        
        rootView.findViewById(R.id.ttl_name).setPadding((int)(15*WindowData.scale), 0, 0, (int)(70*WindowData.scale));
        rootView.findViewById(R.id.text_name).setPadding((int)(15*WindowData.scale), 0, 0, (int)(10*WindowData.scale));
        // Paddings scale with WindowData.scale and truncate to int; at scale 1.5 the 85 left
        // padding becomes 127.
        rootView.findViewById(R.id.text_description).setPadding((int)(85*WindowData.scale), 0, 0, (int)(-45*WindowData.scale));
        
        TextUtil.setText(rootView.findViewById(R.id.ttl_name), cData.ttl, 28*WindowData.scale);
        // This one name is drawn at 58 scaled units instead of 72.
        if(cData.name.equals("京")){
        	TextUtil.setText(rootView.findViewById(R.id.text_name), cData.name, 58*WindowData.scale);
        }else{
        	TextUtil.setText(rootView.findViewById(R.id.text_name), cData.name, 72*WindowData.scale);
        }

        // The skill name and the evolution heading are coloured #339999, and each is followed on
        // its own line by its condition text.
        String descHtml = "<p><font color='#339999'>特技「" + cData.skill + "」</font>";
        descHtml += "<br>" + cData.skillcondition;
        descHtml += "<br>" + cData.skilldesc;
        descHtml += "<br><font color='#339999'>進化</font><br>";
        descHtml += cData.rankcondition + "</p>";
        
        TextUtil.setTextHtml(rootView.findViewById(R.id.text_description), descHtml, 22*WindowData.scale);
		
        return rootView;
    }

	/**
	 * Appends in list order after existing items; a ViewPager sees them only after
	 * notifyDataSetChanged.
	 */
	public void add(ArrayList<CharaData> list) {
		for(int i=0;i<list.size();i++){
			cList.add(list.get(i));
		}
	}
	public void add(CharaData chara) {
		cList.add(chara);
	}

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the ViewPager rebuild every page on notifyDataSetChanged, so each
		// page re-reads the stored selection and redraws its button.
		return POSITION_NONE;
	}
}
