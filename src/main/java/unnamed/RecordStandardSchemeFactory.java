package unnamed;

/**
 * Each call returns a new RecordStandardScheme; no instance is shared between callers.
 */
class RecordStandardSchemeFactory implements dtx {
  @Override
  public dtw b() {
    return newScheme();
  }

  public RecordStandardScheme newScheme() {
    return new RecordStandardScheme();
  }
}
