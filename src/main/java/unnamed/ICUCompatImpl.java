package unnamed;

import java.util.Locale;

/**
 * Gives the script subtag of a locale (e.g. "Arab", "Latn"), after adding the likely subtags;
 * null where it cannot be told.
 */
interface ICUCompatImpl {
    String maximizeAndGetScript(Locale locale);
}
