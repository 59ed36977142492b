package unnamed;

/**
 * Each call returns a new TraceEventTupleScheme; no instance is shared between callers.
 */
class TraceEventTupleSchemeFactory implements dtx {
  @Override
  public dtw b() {
    return newScheme();
  }

  public TraceEventTupleScheme newScheme() {
    return new TraceEventTupleScheme();
  }
}
