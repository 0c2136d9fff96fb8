/*
 * Builds the list rows that show each KataData item. A row is inflated and set up once, with
 * fonts, scaled padding and a touch listener, and after that only the per-item values are bound
 * again. The selection marker and the rate text come from GlobalData's spUtil preferences. A tap
 * is passed to CallbackFunction along with the row position stored in the container's tag.
 * setGlobalData must be called before any row is bound, and setOnCallbackFunction must be called
 * before a touch is released.
 */
package tokyo.yaya.hiraganasenki.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import tokyo.yaya.hiraganasenki.R;
import tokyo.yaya.hiraganasenki.data.KataData;
import tokyo.yaya.hiraganasenki.util.GlobalData;
import tokyo.yaya.hiraganasenki.util.TextUtil;
import tokyo.yaya.hiraganasenki.util.Util;
import tokyo.yaya.hiraganasenki.util.WindowData;

public class KataAdapter extends ArrayAdapter
{
    /**
     * Taken from the context in the constructor and used only when no recycled view is available.
     */
    private LayoutInflater inflater;
    /**
     * getView reads spUtil from this without a check, so it has to be set before the list first
     * draws.
     */
    private GlobalData gdata;
    CallbackFunction callback;


    // 外部にコールバックを公開するためにインターフェースを定義
    public interface CallbackFunction {
    	/**
    	 * Receives the adapter position read from the touched row's container tag.
    	 */
    	void callbackClick(int position);
    }

    public KataAdapter(Context context, ArrayList<KataData> objects) {
        // The resource id is 0 because getView inflates its own layout, so the superclass never
        // inflates anything.
        super(context, 0, objects);
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    public void setGlobalData(GlobalData gdata)
    {
        this.gdata = gdata;
    }

    public void setOnCallbackFunction(CallbackFunction _callback) {
    	callback = _callback;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        // A recycled row already has its padding, fonts and touch listener from its first
        // inflation, so only the binding further down runs again.
        if(convertView != null) {
            view = convertView;
        } else {
            view = inflater.inflate(R.layout.list_kata, null);
        
		// Padding is multiplied by WindowData.scale, so 30 units become 60 pixels at a scale of
		// 2.0.
		view.findViewById(R.id.container).setPadding(0, 0, 0, (int)(WindowData.scale*30));

		((ImageView)view.findViewById(R.id.select_kara)).setImageBitmap(Util.loadBitmapFromAsset(getContext(), "katas/selected.png"));
		
		
		view.findViewById(R.id.btn_kata).setPadding((int)(WindowData.scale*30), 0, (int)(WindowData.scale*10), 0);
		Typeface tf = Typeface.createFromAsset(getContext().getAssets(),"nico.ttf");

		((TextView)(view.findViewById(R.id.text_kata))).setTypeface(tf);
		((TextView)(view.findViewById(R.id.rate))).setTypeface(tf);
		view.findViewById(R.id.rate).setPadding(0, 0, (int)(WindowData.scale*20), 0);
		
		view.findViewById(R.id.rate).setAlpha(0.3f);

                    
               // The listener is attached once per view, so it reads the position from the tag
               // when the finger is released instead of capturing it here.
               view.findViewById(R.id.container).setOnTouchListener(new View.OnTouchListener() {
                	
                	// Row bounds in parent coordinates, captured on ACTION_DOWN so that
                	// ACTION_MOVE can tell when the finger has left the row.
                	private Rect rect;
               		@Override
               		public boolean onTouch(View v, MotionEvent event) {

               			if(event.getAction()==MotionEvent.ACTION_DOWN){
               				v.setScaleX(0.98f);
               				v.setScaleY(0.98f);
               				rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
               			}
               			else if(event.getAction()==MotionEvent.ACTION_UP){
               				v.setScaleX(1.0f);
               				v.setScaleY(1.0f);
							// The callback fires on every release; moving outside the row only
							// restores the scale.
							callback.callbackClick( (Integer)v.getTag());
               			}
               			else if(event.getAction()==MotionEvent.ACTION_MOVE){

               				// Event coordinates are local to the view, so adding left and top
               				// gives parent coordinates that match rect, e.g. top 200 with y -5
               				// gives 195, which is outside.
               				if(!rect.contains(v.getLeft()+(int)event.getX(), v.getTop()+(int)event.getY()))
               				{
               					v.setScaleX(1.0f);
               					v.setScaleY(1.0f);
               				}
               				
               			}
               			else{
               				// ACTION_CANCEL and other actions also restore the normal scale.
               				v.setScaleX(1.0f);
               				v.setScaleY(1.0f);
               			}
               			// Returning true consumes the gesture, so the MOVE and UP events keep
               			// arriving here.
               			return true;
               		}
               });
        }
        
        KataData cdata = (KataData)getItem(position);
        
        // The tag is refreshed on every bind, so a recycled row reports its current position.
        view.findViewById(R.id.container).setTag(position);
        
        if(gdata.spUtil.getInt("SELECTED_KATA")== cdata.id)
        {
        	view.findViewById(R.id.select_kara).setVisibility(View.VISIBLE);
        }
        else
        {
        	view.findViewById(R.id.select_kara).setVisibility(View.INVISIBLE);
        }

        
		((ImageView)view.findViewById(R.id.img_bg)).setImageBitmap(Util.loadBitmapFromAsset(getContext(), "katas/kata_bg.png"));

		((ImageView)view.findViewById(R.id.btn_kata)).setImageBitmap(Util.loadBitmapFromAsset(getContext(), cdata.imagePath));
    	
		// The rate comes from a float preference keyed by "KATA_LEVEL" plus the id, e.g. id 3
		// reads "KATA_LEVEL3".
		TextUtil.setText(view.findViewById(R.id.rate), "カクリツ："+gdata.spUtil.getFloat("KATA_LEVEL"+Integer.toString(cdata.id))+"%", 18*WindowData.scale);
		
		TextUtil.setText(view.findViewById(R.id.text_kata), cdata.name + "\n" + cdata.desc, 19*WindowData.scale);
		
		return view;
    }
}
