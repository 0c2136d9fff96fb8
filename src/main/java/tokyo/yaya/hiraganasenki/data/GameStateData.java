/*
 * Holds one battle's state: points, item counter, skill ids and word lists. getTime picks the
 * delay before the next item. After setBattleData, that delay comes from the recorded network
 * times. Otherwise it comes from a formula that interpolates the start and finish bases by
 * progress, adds fatigue, and speeds up while the player is ahead.
 */
package tokyo.yaya.hiraganasenki.data;

import java.util.ArrayList;
import java.util.List;

import tokyo.yaya.hiraganasenki.util.Util;

public class GameStateData {
	
	float startBase = 2;
	float startADD = 2;
	float finishBase = 2;
	float finishADD = 2;
	public float fatigueRate = 0;
	
	
	public float fatigue = 0;
	
	public int sum = 100;
	public int current = 1;
	
	
	public int field;

	float gameStrength = 0.6f;
	
	public Boolean touching = true;
	
	public int skillID = 0;
	
	public int enemyskillID = 0;
	
	public List<Integer> kataskillWord;
	public List<Integer> skillWord;
	public List<Integer> enemyskillWord;
	
	public int kataskillID = 0;
	
	public Boolean baraoff = false;
	public Boolean garaoff = false;

	public int id = 0;

	public int enemyid = 0;
	
	public Boolean networkBattle = false;
	
	public int mypoint = 0;
	public int enemypoint = 0;
	
	public BattleData bdata;
	
	public boolean monster;
	
	
	
	public GameStateData(float startBase, float startADD, float finishBase, float finishADD, float fatigueRate, int enemyskillID, String enemyskillWordText, Boolean monster)
	{
		this.startBase = startBase;
		this.startADD = startADD;
		this.finishBase = finishBase;
		this.finishADD = finishADD;
		
		this.fatigueRate = fatigueRate;
		
		this.enemyskillID = enemyskillID;
		
		
		// Empty tokens are skipped, so "3::5" gives [3, 5] and empty text gives an empty list; a
		// non-numeric token throws NumberFormatException.
		String[] temp = enemyskillWordText.split(":");
		
		enemyskillWord = new ArrayList<Integer>();
		
		for (int i = 0; i < temp.length; i++) {
			if(!temp[i].equals(""))
			{
				enemyskillWord.add(Integer.parseInt(temp[i]));
			}
		}
		
		this.monster = monster;
		
		
	}
	
	public Boolean myWin()
	{
		return mypoint>enemypoint;
	}
	
	public Boolean isMonster()
	{
		return monster;
	}
	
	public int DIFF()
	{
		return mypoint-enemypoint;
	}
	
	public void setBattleData(BattleData b)
	{
		networkBattle = true;
		bdata = b;
	}
	
	public float getTime()
	{
		if(networkBattle)
		{
			Util.callLog((current+1)+"個目を探しています。");
			try
			{
				Util.callLog(bdata.timeArray[current+1]+"秒で取得");
				// Reads index current+1. An index past the array ends in the catch and returns a
				// random 1000 to 3000.
				return bdata.timeArray[current+1];
			}
			catch(Exception e)
			{
				return (float)(1000 + Math.random()*2000);
			}
		}
		else
		{
			Util.callLog((current+1)+"個目を探しています。");
			// Progress is p = (current+1)/sum; current 49 with sum 100 gives p = 0.5, which is
			// midway between startBase and finishBase.
			float base = (startBase*(1-(current+1)/(float)sum) + finishBase*((current+1)/(float)sum));
			float add = (startADD*(1-(current+1)/(float)sum) +finishADD*((current+1)/(float)sum));
			float time = base+fatigue*0.01f*fatigueRate*0.5f;
			
			// When the player is ahead and more than 3 items remain, the delay is multiplied by
			// gameStrength (0.6).
			if((myWin()&&(sum-(current+1)) > 3))
			{
				time = time*gameStrength;
			}
			
			// Multiplying by 1000 gives milliseconds, the same unit as the recorded network times.
			return (float)(time+add*Math.random())*1000;
		}

	}
}
