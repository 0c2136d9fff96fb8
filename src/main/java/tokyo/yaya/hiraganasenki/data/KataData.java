/*
 * Holds one entry's id, image path, name and description, all public and set by the constructor.
 */
package tokyo.yaya.hiraganasenki.data;

public class KataData {
    public String imagePath;
    public String name;
    public String desc;
    public int id;


    public KataData(int _id,String _path,String _name,String _desc){
        imagePath = _path;
        name = _name;
        id = _id;
        desc = _desc;
    }
}
