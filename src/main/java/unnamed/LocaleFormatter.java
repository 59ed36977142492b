package unnamed;

import java.util.Locale;

class LocaleFormatter implements LocaleFormattable {
    @Override
    public String format(Locale locale) {
        return LocaleUtil.format(locale);
    }
}
