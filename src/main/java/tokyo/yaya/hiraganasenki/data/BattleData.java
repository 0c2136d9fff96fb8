/*
 * Parses one battle record whose fields are separated by ":;:". The fields are name, chara id and
 * has, kata id and has, and then a ":"-separated list of times. The average of those times,
 * converted to seconds, drives both the formatted average and the rank label.
 */
package tokyo.yaya.hiraganasenki.data;

public class BattleData {
	public BattleData(String vData) {
		String[] data = vData.split(":;:");
		
		name = data[0];
		charaID = Integer.parseInt(data[1]);
		charahas = Integer.parseInt(data[2]);
		kataID = Integer.parseInt(data[3]);
		katahas = Float.parseFloat(data[4]);
		
		// For "1000:2000:3000" the total is 6000 and the count is 3, so the average is 2.0 s.
		String[] time = data[5].split(":");
		float total = 0;
		float count = 0;
		for(int i=0; i<time.length; ++i)
		{
			total += Float.parseFloat(time[i]);
			count += 1.0f;
			timeArray[i] = Float.parseFloat(time[i]);
		}
		
		
		// Converts milliseconds to seconds.
		average = (total/count)/1000.0f;
		
		
	}
	public int charaID = 0;
	public int charahas = 0;
	public int kataID = 0;
	public float katahas = 0;
	public String name = "";
	
	public float timeArray[] = new float[49];
	
	float average = 10;
	
	public String getAverage() {
		// Formats with two decimals, e.g. 2.0 becomes "2.00".
		return String.format("%.2f", average);
	}

	/**
	 * Thresholds are checked in ascending order and the first match wins. An average of 2.0 fails
	 * "<2.0" and returns "県大会レベル", and 9.0 or more falls through to the last label.
	 */
	public String getCatch() {
		if(average<0.5) return "神レベル";
		if(average<1.0) return "宇宙レベル";
		if(average<1.5) return "世界レベル";
		if(average<2.0) return "全国レベル";
		if(average<2.5) return "県大会レベル";
		if(average<3.0) return "地区大会レベル";
		if(average<3.5) return "町内会レベル";
		if(average<4.0) return "高校レベル";
		if(average<4.5) return "中学生レベル";
		if(average<5.0) return "小学生レベル";
		if(average<6.0) return "幼児レベル";
		if(average<7.0) return "クロマニョン人レベル";
		if(average<8.0) return "類人猿レベル";
		if(average<9.0) return "猿レベル";
		return "犬レベル";
	}

}
