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
	 * Argument order differs from field order: _name comes after the two button paths.
	 */
	public GachaData(String _imagePath, String _btnPath1, String _btnPath2, String _name, int _type, int _level)
	{
		imagePath = _imagePath;
		name = _name;
		btnPath1 = _btnPath1;
		btnPath2 = _btnPath2;
		type = _type;
		level = _level;
	}
	
	
	
	public String imagePath = null;
	public String name = null;
	public String btnPath1 = null;
	public String btnPath2 = null;

}
