/*
 * Holds one character's image, name, skill and rank attributes, all assigned by the constructor in
 * a single call. The fields are public and mutable, so callers read and change them directly.
 */
package tokyo.yaya.hiraganasenki.data;

public class CharaData
{
	/**
	 * currentUse is a boxed Boolean, so passing null stores null rather than false.
	 */
	public CharaData(String _imagePath ,String _name, String _ttl, int _has, int _id, Boolean _currentUse, String _rankcondition, String _skill, String _skilldesc, String _skillcondition, String _skillconditionData)
	{
		imagePath = _imagePath;
		name = _name;
		ttl = _ttl;
		has = _has;
		id = _id;
		currentUse =_currentUse;
		
		rankcondition = _rankcondition;
		
		skill = _skill;
		skilldesc = _skilldesc;
		skillcondition = _skillcondition;
		skillconditionData = _skillconditionData;
	}
	public String imagePath = null;
	public String name = null;
	public String ttl = null;
	public String skill = null;
	public String skilldesc = null;
	public String skillcondition = null;
	public String rankcondition = null;
	public String skillconditionData = null;
	
	public int has = 0;
	
	public int id = 0;
	
	public Boolean currentUse = false;
}
