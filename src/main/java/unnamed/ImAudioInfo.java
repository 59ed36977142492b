package unnamed;

/**
 * The IM body of an audio message (type 2): the local file path, codec, duration and download url.
 */
public class ImAudioInfo {
    public String filepath;
    public short codec;
    public short duration;
    public String url;
    public String nick; // 用户昵称
}
