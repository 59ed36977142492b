/*
 * Links an owning PubMgr to a VoiceMailDecoder that the constructor creates with this buffer; only
 * the owner is exposed, through getOwner.
 */
package unnamed;

public class VoiceMailBuffer {
    /** 拥有者 */
    private PubMgr owner = null;

    private VoiceMailDecoder decoder = null;

    /** 断点 */
    private boolean paused = false;

    /** 当前位置 */
    private int position = 0;

    private int duration = 0;

    public VoiceMailBuffer(PubMgr pub) {
        this.owner = pub;
        this.decoder = new VoiceMailDecoder(this);
    }

    public PubMgr getOwner() {
        return this.owner;
    }

}
