package tokyo.yaya.hiraganasenki.gl;

// A quad drawn by Sprite: 6 vertices (x,y,z in window px), their uvs, and the texture id in GetUniq.
public interface glData {
    float[] GetUvs();
    float[] GetVertices();
    int GetUniq();
    float GetOpacity();
    float GetBrightness();
    void update(long t);
}
