package unnamed;

import android.support.v4.text.ICUCompat;

import java.util.Locale;

class LocaleFormatter implements LocaleProvider {
    @Override
    public String format(Locale locale) {
        return ICUCompat.maximizeAndGetScript(locale);
    }
}
