package unnamed;

/**
 * Recording states in declaration order; ordinals run from 0 to 2.
 */
public enum RecordingState {
    INIT,
    PREVIEW,  //预览
    RECORDING  //录制中
}
