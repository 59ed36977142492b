package unnamed;

public final class MessageContent {
    public int type;
    public long timestamp;
    public MessageState state;
    public String path;
    public CharSequence title;
    public String extra = "";
    public String url;
    public int imageWidth;
    public int imageHeight;
}
