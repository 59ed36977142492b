/*
 * Turns a char code, passed as a hex string, into its pinyin readings by picking one of six tables
 * by numeric range, then splits the space-separated result into an array.
 */
package unnamed;

import android.text.TextUtils;

public class PinyinLookup {

	private static String decodeHex(String hex) {
		int hexValue = Integer.parseInt(hex, 16);
		// The ranges are contiguous from 12295 to 40869 (0x3007 to 0x9FA5). A code outside them
		// keeps its hex string, so splitPinyin returns that single element.
		if (hexValue >= 12295 && hexValue <= 22463) {
			hex = PinyinTableA.lookup(hexValue);
		} else if (hexValue > 22463 && hexValue <= 24960) {
			hex = PinyinTableB.lookup(hexValue);
		} else if (hexValue > 24960 && hexValue <= 28707) {
			hex = PinyinTableC.lookup(hexValue);
		} else if (hexValue > 28707 && hexValue <= 32455) {
			hex = PinyinTableD.lookup(hexValue);
		} else if (hexValue > 32455 && hexValue <= 36201) {
			hex = PinyinTableE.lookup(hexValue);
		} else if (hexValue > 36201 && hexValue <= 40869) {
			hex = PinyinTableF.lookup(hexValue);
		}
		return hex;
	}

	public static String[] splitPinyin(String hex) {
		// Null or empty input gives null instead of an array.
		return (!TextUtils.isEmpty(hex)) ? decodeHex(hex).split(" ") : null;
	}

}
