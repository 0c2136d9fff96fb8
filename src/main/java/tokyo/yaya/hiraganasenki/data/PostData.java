/*
 * Holds a key and a value and joins them as key=value; neither part is encoded.
 */
package tokyo.yaya.hiraganasenki.data;

public class PostData {
    String key = "";
    String value = "";

    public PostData(String _key , String _value){
        key = _key;
        value = _value;
    }

    public String getString(){
        return key+"="+value;
    }
}
