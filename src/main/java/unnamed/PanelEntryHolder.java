package unnamed;

public class PanelEntryHolder {
    final Object handle;

    /**
     * Passes all six arguments to FlagFactory.impl unchanged and in order, and wraps whatever it
     * returns.
     */
    public static PanelEntryHolder create(int first, int second, int third, int fourth, boolean firstFlag, boolean secondFlag) {
        return new PanelEntryHolder(FlagFactory.impl.obtainCollectionInfo(first, second, third, fourth, firstFlag, secondFlag));
    }

    private PanelEntryHolder(Object handle) {
        this.handle = handle;
    }
}
