/*
 * Builds a grid of the katas the player owns. onCreateView reads json/weapon.json from assets and
 * keeps only entries whose id is in the OWN_KATA preference. It feeds that KataData list to a
 * KataAdapter shown in a GridView. A tap, from either the adapter's callback or the grid's item
 * listener, reports the kata name through callbackSetKata, stores its id as SELECTED_KATA and
 * redraws the grid. setGlobalData and setOnCallbackFunction must be called before the view is
 * created, because onCreateView and the tap handlers use gdata and callback directly.
 */
package tokyo.yaya.hiraganasenki.fragment;

import android.app.Fragment;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

import tokyo.yaya.hiraganasenki.R;
import tokyo.yaya.hiraganasenki.adapter.KataAdapter;
import tokyo.yaya.hiraganasenki.data.KataData;
import tokyo.yaya.hiraganasenki.util.GlobalData;
import tokyo.yaya.hiraganasenki.util.JsonUtil;
import tokyo.yaya.hiraganasenki.util.TextUtil;
import tokyo.yaya.hiraganasenki.util.Util;
import tokyo.yaya.hiraganasenki.util.WindowData;
import tokyo.yaya.hiraganasenki.view.StreamView;

public class KataFragment extends Fragment implements BaseFragment {
	int currentnum = 1;
	private CallbackFunction callback;
	private View rootView;
	KataAdapter hAdapter;
	private Handler mHandler;
	ArrayList<KataData> kataArray;
	StreamView sView;
	
	@Override
	public Boolean setClickReturnBtn() {
		return false;
	}
	
	/**
	 * Set by callFinish and never cleared here, so callFinish runs its callback at most once per
	 * instance.
	 */
	private Boolean finishFlag;
	
	public interface CallbackFunction {
		public void callbackFinish();
		public void callbackStart();
		public void callbackSound();
		/**
		 * Receives the name of the tapped kata.
		 */
		public void callbackSetKata(String kataname);
	}

	private GlobalData gdata;

	public void setGlobalData(GlobalData gd) {
		gdata = gd;
	}

	/**
	 * Android requires a public no-argument constructor for fragments; finishFlag starts false
	 * here.
	 */
	public KataFragment(){
		Util.callLog("CONSTRUCTOR:" + getClass().getCanonicalName());
		finishFlag = false;
	}

	public void setOnCallbackFunction(CallbackFunction func) {
		callback = func;
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Util.callLog("CREATE:" + getClass().getCanonicalName());
		rootView = inflater.inflate(R.layout.fragment_kata, container, false);
		rootView.setClickable(true);
		mHandler = new Handler();
		
		Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "nico.ttf");
		((TextView)rootView.findViewById(R.id.ttl_this)).setTypeface(typeface);
		// Text size is scaled by WindowData.scale; for example, a scale of 1.5 gives 36.
		TextUtil.setText(rootView.findViewById(R.id.ttl_this), "カタ", WindowData.scale*24);
		
		((TextView)rootView.findViewById(R.id.caution)).setTypeface(typeface);
		TextUtil.setText(rootView.findViewById(R.id.caution), "ガチャを引いてカタを習得しよう", WindowData.scale*32);
		
		// Paddings are pixels scaled from a base size; at scale 2 this gives 40 on the left and 20
		// above and below.
		rootView.findViewById(R.id.caution).setPadding((int)(20*WindowData.scale), (int)(10*WindowData.scale), 0, (int)(10*WindowData.scale));
		rootView.findViewById(R.id.ttl_this).setPadding((int)(20*WindowData.scale), (int)(10*WindowData.scale), 0, (int)(10*WindowData.scale));
		rootView.findViewById(R.id.top_bar).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT ,(int)(12*WindowData.scale)));
		
		// BGアニメーション(小)
		sView = new StreamView(getActivity().getApplicationContext());
		sView.setMark(Util.loadBitmapFromAsset(getActivity().getApplicationContext(), "katas/bg.png"));
		((FrameLayout)rootView.findViewById(R.id.bg_container)).addView(sView);
		
		AssetManager as = getActivity().getResources().getAssets();
		// JSONデータの読込み
		JSONObject jObj = null;
		String jsonST = null;
	    // Reads the whole asset line by line into one string, without line breaks.
	    try {
			InputStream is = as.open("json/weapon.json");
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			br.close();
			jsonST = sb.toString();
		} catch (IOException e) {
		}
		JSONArray jArray = JsonUtil.getJsonArray(JsonUtil.toJsonObject(jsonST), "list");
		
		// OWN_KATA holds ids joined by ":;:", so "3:;:12" gives ["3","12"]; each JSON id is turned
		// into a decimal string before the contains check.
		String[] owns = gdata.spUtil.getString("OWN_KATA").split(":;:");
		ArrayList<String> own = new ArrayList<String>(Arrays.asList(owns));
		kataArray = new ArrayList<KataData>();
		for (int i=0; i<jArray.length(); i++) {
			jObj = JsonUtil.getJsonObject(jArray, i);
			if(own.contains(Integer.toString(JsonUtil.getInt(jObj, "id")))){
				kataArray.add(new KataData(
						JsonUtil.getInt(jObj,"id"),
						"kata/small/i0" + Util.numToString(JsonUtil.getInt(jObj,"id"), 3) + ".png",
						JsonUtil.getString(jObj, "name"),
						JsonUtil.getString(jObj, "description")
						));
			}
		}
		// The caution hint stays visible only when no owned kata matched.
		if(kataArray.size() != 0) rootView.findViewById(R.id.caution).setVisibility(View.GONE);
		
		hAdapter = new KataAdapter(getActivity(), kataArray);
		hAdapter.setGlobalData(gdata);
		((GridView)rootView.findViewById(R.id.gridView)).setAdapter(hAdapter);
		// The adapter's click callback and the grid's item listener run the same three steps; the
		// preference is written before notifyDataSetChanged asks the grid to redraw.
		hAdapter.setOnCallbackFunction(new KataAdapter.CallbackFunction() {
			@Override
			public void callbackClick(int pos) {
				callback.callbackSetKata(kataArray.get(pos).name);
				gdata.spUtil.setInt("SELECTED_KATA", kataArray.get(pos).id);
				hAdapter.notifyDataSetChanged();
			}
		});
		
		// The large bottom padding, together with clipToPadding false, lets items scroll through
		// the padded area instead of being cut at its edge.
		rootView.findViewById(R.id.gridView).setPadding((int)(15*WindowData.scale), (int)(40*WindowData.scale), (int)(15*WindowData.scale), (int)(120*WindowData.scale));
		((GridView)rootView.findViewById(R.id.gridView)).setClipToPadding(false);
		
		((GridView)rootView.findViewById(R.id.gridView)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				callback.callbackSetKata(kataArray.get(position).name);
				gdata.spUtil.setInt("SELECTED_KATA", kataArray.get(position).id);
				hAdapter.notifyDataSetChanged();
				
			}
		});
		
		// フェードイン
        AlphaAnimation alpha = new AlphaAnimation(0,1);
        // The fade starts after 200 ms and lasts 400 ms; fillAfter keeps the view fully opaque
        // once it ends.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(alpha);
        animationSet.setStartOffset(200);
        animationSet.setDuration(400);
        animationSet.setFillAfter(true);
        rootView.startAnimation(animationSet);
		
        // Reserves 120 scaled pixels at the top and bottom of the whole screen.
        rootView.setPadding(0, (int)(120*WindowData.scale), 0, (int)(120*WindowData.scale));
		return rootView;
	}
	public void callFinish(BaseCallback callback){
		Util.callLog("CALLFinish:" + getClass().getCanonicalName());
		if(finishFlag) return;
		// The flag is set before the callback runs, so a call made from inside the callback
		// returns early.
		finishFlag = true; // 実処理の前に必ずboolean値を入れる事！！！
		callback.callbackFunction();
	}

	@Override
	public void onDestroy() {
		Util.callLog("DESTROY:" + getClass().getCanonicalName());
		// Drops view, listener and data references when the fragment is destroyed.
		rootView = null;
		callback = null;
		hAdapter = null;
		kataArray = null;
		super.onDestroy();
	}
}
