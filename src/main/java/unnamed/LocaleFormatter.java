package unnamed;

import android.support.v4.text.ICUCompat;

import java.util.Locale;

class LocaleFormatter implements ICUCompatImpl {
    @Override
    public String maximizeAndGetScript(Locale locale) {
        return ICUCompat.maximizeAndGetScript(locale);
    }
}
