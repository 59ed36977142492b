package unnamed;

/**
 * Each call returns a new RecordTupleScheme; no instance is shared between callers.
 */
class RecordTupleSchemeFactory implements dtx {
  @Override
  public dtw b() {
    return newScheme();
  }

  public RecordTupleScheme newScheme() {
    return new RecordTupleScheme();
  }
}
