/*
 * Enemy timing parameters. getNextTime blends the start and finish base times by turn progress and
 * adds a random delay whose range grows with Fatigue.
 */
package tokyo.yaya.hiraganasenki.data;

public class EnemyData {
	public Boolean is_boss = false;
	public int Fatigue = 0;
	
	public float startbaseTime = 4.0f;
	public float finishbaseTime = 2.0f;
	public float base_deflection = 3.0f;
	
	public long lastBattleTime = 0;
	
	public float battleSize = 49;
	public float currentTurn = 0;
	
	public float getDeflection() {
		return base_deflection+((float)Fatigue/100.0f);
	}
	public float getNextTime() {
		// At turn 0 of 49 the result is 4.0 plus up to 3.0, and at turn 49 it is 2.0 plus up to
		// 3.0.
		return ((battleSize-currentTurn)/battleSize)*startbaseTime+(currentTurn/battleSize)*finishbaseTime  +(float)(getDeflection()*Math.random());
	}

}
