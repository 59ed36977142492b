package unnamed;

import java.util.Locale;

/**
 * Delegates name lookup to LocaleNameHelper.
 */
class LocaleNameProvider implements LocaleProvider {
    @Override
    public String getName(Locale locale) {
        return LocaleNameHelper.getName(locale);
    }
}
