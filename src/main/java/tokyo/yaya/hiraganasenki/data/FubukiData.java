/*
 * A falling particle with a random fall speed from 4 to 8, random rotation and a scale from 0.6 to
 * 0.8. Each update moves it down by ay and drifts both rotations.
 */
package tokyo.yaya.hiraganasenki.data;

public class FubukiData {
	public float x = 0;
	public float y = 0;
	public float ay = 0;
	public float rot1 = 0;

	public float rot2 = 0;
	public float baseScale = 1.0f;
	
	public FubukiData(float px, float py)
	{
		x = px;
		y = py;
		ay = (float)(4+Math.random()*4);
		rot1 = (float)Math.random()*360;
		
		rot2 = (float)(Math.random());
		
		baseScale = (float)Math.random()*0.2f+0.6f;
	}
	
	public void update()
	{
		y += ay;
		rot1 += Math.random();
		rot2 += Math.random()/4.0f;
	}

}
