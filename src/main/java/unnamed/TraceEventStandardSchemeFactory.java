package unnamed;

/**
 * Each call returns a new TraceEventStandardScheme; no instance is shared between callers.
 */
class TraceEventStandardSchemeFactory implements dtx {
  @Override
  public dtw b() {
    return newScheme();
  }

  public TraceEventStandardScheme newScheme() {
    return new TraceEventStandardScheme();
  }
}
