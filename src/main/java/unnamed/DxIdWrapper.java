package unnamed;

/**
 * Same shape as DxIdHolder, but a distinct type that is not interchangeable.
 */
public class DxIdWrapper {
    public ChatSession dxId;
}
