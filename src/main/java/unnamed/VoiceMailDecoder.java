package unnamed;

/**
 * Decoder side of a VoiceMailBuffer; it keeps the buffer it decodes for.
 */
public class VoiceMailDecoder {
    private final VoiceMailBuffer buffer;

    public VoiceMailDecoder(VoiceMailBuffer buffer) {
        this.buffer = buffer;
    }
}
