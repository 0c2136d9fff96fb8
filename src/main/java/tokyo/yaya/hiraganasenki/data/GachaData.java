package tokyo.yaya.hiraganasenki.data;

public class GachaData {
	
	/**
	 * Values for type.
	 */
	public static int GACHA_TYPE_CHARA = 1;
	public static int GACHA_TYPE_KATA = 2;
	
	public int type = 0;
	public int level = 0;
	
	
	/**
	 * Argument order differs from field order: s1 is the image, s2 and s3 are the buttons, n is
	 * the name.
	 */
	public GachaData(String s1, String s2, String s3, String n, int t, int l)
	{
		imagePath = s1;
		name = n;
		btnPath1 = s2;
		btnPath2 = s3;
		type = t;
		level = l;
	}
	
	
	
	public String imagePath = null;
	public String name = null;
	public String btnPath1 = null;
	public String btnPath2 = null;

}
