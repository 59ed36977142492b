/*
 * Holds the lowest and highest sequence id seen for one stream; MsgSeqIdCheckHelper changes both
 * fields in place.
 */
package unnamed;

class SeqPair {
    final MsgSeqIdCheckHelper owner;
    long firstSeq;
    long lastSeq;

    public SeqPair(MsgSeqIdCheckHelper owner, long firstSeq, long lastSeq) {
        this.owner = owner;
        this.firstSeq = firstSeq;
        this.lastSeq = lastSeq;
    }

    @Override
    public String toString() {
        return "Pair{" + "first=" + firstSeq + ", second=" + lastSeq + '}';
    }
}
