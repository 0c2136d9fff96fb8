/*
 * Holds a player's item counts, remaining life and last timestamp, and turns those five values
 * into one colon-separated string and back.
 */
package tokyo.yaya.hiraganasenki.data;

public class UserData {
    public String id = "";
    public String name = "";
    public long registTimeStamp = 0;
    public int lastLife = 0;
    public long lastTimeStamp = 0;

    public int hasGoldCat = 0;
    public int hasSilverCat = 0;
    public int hasKoban = 0;

    public void setStart(){
        hasGoldCat = 0;
        hasSilverCat = 0;
        hasKoban = 0;
        lastLife = 10;
        lastTimeStamp = System.currentTimeMillis();

    }

    public String DatatoSave(){
       // The order gold:silver:koban:lastLife:lastTimeStamp must match the indexes in Save2Data;
       // id, name and registTimeStamp are not stored.
       return hasGoldCat+":"+hasSilverCat+":"+hasKoban+":"+lastLife+":"+lastTimeStamp;

    }
    public void Save2Data(String s){
        // A string with fewer than five parts, or with a non-numeric part, throws during indexing
        // or parsing.
        String[] arr = s.split(":");
        hasGoldCat = Integer.parseInt(arr[0]);
        hasSilverCat = Integer.parseInt(arr[1]);
        hasKoban = Integer.parseInt(arr[2]);
        lastLife= Integer.parseInt(arr[3]);
        lastTimeStamp= Long.parseLong(arr[4]);


    }
}
