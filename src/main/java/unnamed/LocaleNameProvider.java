/*
 * Delegates finding a locale's likely script to the support library's ICUCompat.
 */
package unnamed;

import android.support.v4.text.ICUCompat;

import java.util.Locale;

class LocaleNameProvider implements ICUCompatImpl {
    @Override
    public String maximizeAndGetScript(Locale locale) {
        return ICUCompat.maximizeAndGetScript(locale);
    }
}
