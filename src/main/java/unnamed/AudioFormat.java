package unnamed;

/**
 * Audio formats.
 */
public enum AudioFormat {
    /**
     * Renaming a constant changes the results of name() and valueOf().
     */
    AMR,
    ACC,
}
