package unnamed;

import java.util.Locale;

/**
 * Always formats to null, whatever locale is given.
 */
class ICUCompatImplBase implements ICUCompatImpl {
    @Override
    public String format(Locale locale) {
        return null;
    }
}
