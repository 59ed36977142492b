package unnamed;

import android.support.v4.text.ICUCompat;
import android.support.v4.text.TextUtilsCompat;

import java.util.Locale;

class TextUtilsCompatImpl {

	/**
	 * Returns 1 for right-to-left, else 0; null and the ignored locale give 0. Only a null script
	 * falls back to the display-name check.
	 */
	public int isRtl(Locale locale) {
		if (null == locale || locale.equals(TextUtilsCompat.ROOT)) {
			return 0;
		}
		String language = ICUCompat.maximizeAndGetScript(locale);
		if (null == language) {
			return isRtlByDirectionality(locale);
		} else if (language.equalsIgnoreCase("Arab")
				|| language.equalsIgnoreCase("Hebr")) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * Checks whether the locale's display name starts with a right-to-left character.
	 * @param locale the locale to check
	 * @return 1 if the first character is right-to-left, else 0
	 */
	private static int isRtlByDirectionality(Locale locale) {
		int result = 0;
		String name = locale.getDisplayName(locale);
		// An empty display name would throw here.
		char firstChar = name.charAt(0);
		byte dir = Character.getDirectionality(firstChar);

		switch (dir) {
		case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
		case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
			result = 1;
			break;
		default:
			result = 0;
			break;
		}

		return result;
	}

}
