package unnamed;

/**
 * The origin of the trace data.
 */
public enum Origin {
  /**
   * These codes are the serialized values; changing one alters how previously written data maps
   * back through fromCode.
   */
  LEGIT(1),

  ALIEN(2);
  private final int code;

  private Origin(int code) {
    this.code = code;
  }

  /**
   * Get the integer value of this enum value as it is serialized.
   */
  public int getCode() {
    return code;
  }

  /**
   * Create an instance from its serialized integer value.
   */
  public static Origin fromCode(int code) {
    // Unknown codes return null rather than throwing, so callers can receive a null Origin.
    switch (code) {
      case 1:
        return LEGIT;
      case 2:
        return ALIEN;
      default:
        // Code type doesn't exist.
        return null;
    }
  }
}
