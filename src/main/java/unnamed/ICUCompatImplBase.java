package unnamed;

import java.util.Locale;

/**
 * Always gives null, whatever locale is given.
 */
class ICUCompatImplBase implements ICUCompatImpl {
    @Override
    public String maximizeAndGetScript(Locale locale) {
        return null;
    }
}
