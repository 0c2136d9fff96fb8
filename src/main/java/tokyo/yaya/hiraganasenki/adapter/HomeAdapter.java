/*
 * Binds HomeData items to list rows. list_home is inflated, and fonts, paddings and fixed images
 * are set, only when no recycled row is passed in. Every call then fills in the title, a countdown
 * number, and an icon whose path depends on a friend value read from gdata's stored preferences,
 * so setGlobalData must be called before rows are drawn. The first row is marked NEW with the
 * shared blinking animation and has no separator line, and every row fades in each time it is
 * bound.
 */
package tokyo.yaya.hiraganasenki.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import tokyo.yaya.hiraganasenki.R;
import tokyo.yaya.hiraganasenki.data.HomeData;
import tokyo.yaya.hiraganasenki.util.GlobalData;
import tokyo.yaya.hiraganasenki.util.TextUtil;
import tokyo.yaya.hiraganasenki.util.Util;
import tokyo.yaya.hiraganasenki.util.WindowData;

public class HomeAdapter extends ArrayAdapter {
	private LayoutInflater inflater;
	private GlobalData gdata;
	AlphaAnimation blinkAnim;


	public void setGlobalData(GlobalData gdata){
		this.gdata = gdata;
	}
	
	/**
	 * Resource 0 because getView inflates list_home itself. blinkAnim blinks between full and 0.2
	 * alpha every 400 ms, forever, reversing. One instance is shared by all rows.
	 */
	public HomeAdapter(Context context, ArrayList<HomeData> objects) {
		super(context, 0, objects);
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		blinkAnim = new AlphaAnimation(1.0f,0.2f);
		blinkAnim.setDuration(400);
		blinkAnim.setRepeatCount(Animation.INFINITE);
		blinkAnim.setRepeatMode(Animation.REVERSE);
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		// A recycled row already has its fonts, paddings and static images, so only the
		// item-specific parts below are set again.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_home, null);
			((ImageView)convertView.findViewById(R.id.img_line)).setImageBitmap(Util.loadBitmapFromAsset(getContext(), "main/top_line.png"));
			convertView.findViewById(R.id.img_line).setPadding((int)(93*WindowData.scale), 0, 0, (int)(20*WindowData.scale));
			convertView.findViewById(R.id.img_icon).setPadding(0, 0, (int)(10*WindowData.scale), 0);
			((ImageView)convertView.findViewById(R.id.img_star)).setImageBitmap(Util.loadBitmapFromAsset(getContext(), "main/star5.png"));
			
	        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(),"nico.ttf"); 
		    ((TextView)convertView.findViewById(R.id.ttl_stage)).setTypeface(typeface); 
	        ((TextView)convertView.findViewById(R.id.mark_new)).setTypeface(typeface); 
	        ((TextView)convertView.findViewById(R.id.no_stage)).setTypeface(typeface); 
			
			convertView.findViewById(R.id.no_stage).setPadding((int)(16*WindowData.scale), 0, (int)(15*WindowData.scale), 0);
		}

		TextUtil.setText(convertView.findViewById(R.id.ttl_stage), ((HomeData)getItem(position)).ttl, 24*WindowData.scale);
		// Rows are numbered from the bottom: with 12 items, position 0 shows 12 and position 11
		// shows 1, formatted by Util.numToString with 3 as its second argument.
		TextUtil.setText(convertView.findViewById(R.id.no_stage), Util.numToString(getCount() - position, 3), 18*WindowData.scale);
		TextUtil.setText(convertView.findViewById(R.id.mark_new), "NEW", 18*WindowData.scale);
		
		
		// A stored value of exactly 100 under "friend" plus the item id selects the second icon
		// path; any other value uses the first.
		if(gdata.spUtil.getInt("friend"+((HomeData)getItem(position)).id)==100){
			((ImageView)convertView.findViewById(R.id.img_icon)).setImageBitmap(Util.loadBitmapFromAsset(getContext(), ((HomeData)getItem(position)).getIconPath2()));
		}else{
			((ImageView)convertView.findViewById(R.id.img_icon)).setImageBitmap(Util.loadBitmapFromAsset(getContext(), ((HomeData)getItem(position)).getIconPath()));
		}

		if(position==0){
			convertView.findViewById(R.id.mark_new).startAnimation(blinkAnim);
			convertView.findViewById(R.id.mark_new).setVisibility(View.VISIBLE);
		}else{
			// A recycled view may have been row 0, so other rows clear the blink and hide the mark
			// instead of inheriting them.
			convertView.findViewById(R.id.mark_new).clearAnimation();
			convertView.findViewById(R.id.mark_new).setVisibility(View.GONE);
		}
		
		if(position==0){
			convertView.findViewById(R.id.img_line).setVisibility(View.GONE);
		}else{
			convertView.findViewById(R.id.img_line).setVisibility(View.VISIBLE);
		}
		if(((HomeData)getItem(position)).TYPE==HomeData.TYPE_TALK || ((HomeData)getItem(position)).TYPE==HomeData.TYPE_TIME || position==1 || position==0){
			convertView.findViewById(R.id.img_star).setVisibility(View.GONE);
		}else{
			convertView.findViewById(R.id.img_star).setVisibility(View.GONE);
		}
		
		// Each row fades in over 400 ms and stays opaque through
		// setFillAfter.
		AlphaAnimation fadeIn = new AlphaAnimation(0.0f,1.0f);
		fadeIn.setDuration(400);
		fadeIn.setFillAfter(true);
		convertView.startAnimation(fadeIn);
		
		return convertView;
	}
}
