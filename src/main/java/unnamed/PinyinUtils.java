/*
 * Turns Chinese text into pinyin strings. Characters U+4E00 to U+9FA5, plus U+3007, are looked up
 * through PinyinLookup by their hex code; all other characters pass through as typed. joinPinyin
 * takes each character's first reading, and toPinyinInitials reduces those readings to initials.
 * toPinyinOptions builds every combination of polyphone readings through combineOptions.
 * toPolyphonePinyin turns those combinations into initials through expandAbbreviations.
 * toPinyinPair and toAllPinyinVariants bundle these results, and toPinyinWithSpaces puts the
 * original text in front.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Converts Chinese text to pinyin, e.g. 你好 => { nihao, nh }
 * 
 */
public class PinyinUtils {

	/**
	 * 翻译原文拼音，前面带有原文.
	 * 
	 * @param content
	 *            原文
	 * @return 如参数为空，则返回null，否则前面带有原文，再跟着后面的拼音，每个拼音之间用空格分隔开.
	 */
	public static String toPinyinWithSpaces(String content) {
		String result = null;
		if (!TextUtils.isEmpty(content)) {
			String[] pinyins = toAllPinyinVariants(content);
			// A null result from the conversion, as for a failure, leaves the return value null.
			if (pinyins != null) {
				// Example from the class note: 你好 gives "你好 nihao nh ", ending with a space.
				StringBuffer sb = new StringBuffer(content);
				sb.append(" ");
				for (String p : pinyins) {
					sb.append(p).append(" ");
				}
				result = sb.toString();
			}
		}
		return result;
	}

	/**
	 * 获得参数的连写拼音及拼音首字母.
	 * 
	 * @param text
	 *            要进行翻译的字符串.
	 * @return 连写拼音和首字母组成的数组，出错时返回null.
	 */
	public static String[] toPinyinPair(String text) {
		String[] pairs = null;
		try {
			// Any exception, for example from a null text, is logged and leaves pairs null.
			String joinedPinyin = joinPinyin(text, "");
			String initials = toPinyinInitials(text);
			pairs = new String[] { joinedPinyin, initials };
		} catch (Exception e) {
			FileLogUtils.error(PinyinUtils.class, "PinyinUtils.hanzi2Pinyin, e="
					+ e.getMessage());
		}
		return pairs;
	}

	/**
	 * 获得所有连写拼音组合，再跟着所有首字母缩写组合.
	 * 
	 * @param content
	 *            原文
	 * @return 对原文进行拼音翻译后得到的所有结果集
	 */
	public static String[] toAllPinyinVariants(String content) {
		String[] pairs = null;
		try {

			// Full combinations come first, then the initials combinations. Text with no
			// characters gives null joinedOptions, so null is returned.
			String[] joinedOptions = toPinyinOptions(content, "");
			String[] abbrOptions = toPolyphonePinyin(content);
			if (joinedOptions != null) {
				// Example: if 行 reads xing or hang, 银行 gives {yinxing, yinhang, yx, yh}.
				pairs = Arrays.copyOf(joinedOptions, joinedOptions.length
						+ abbrOptions.length);
				System.arraycopy(abbrOptions, 0, pairs, joinedOptions.length,
						abbrOptions.length);
			}
		} catch (Exception e) {
			FileLogUtils.error(PinyinUtils.class, "PinyinUtils.hanzi2PinyinAll, e="
					+ e.getMessage());
		}
		return pairs;
	}

	/**
	 * 将单词中的汉字转换为拼音，多音字取第一个读音.
	 * 
	 * @param word
	 *            要进行拼音翻译的单词
	 * @param split
	 *            分隔符
	 * @return 单词从首字母向后进行拼音翻译 以参数split分隔开
	 */
	public static String joinPinyin(String word, String split) {
		StringBuilder pinyinBuilder = new StringBuilder();
		int length = word.length();
		for (int i = 0; i < length; i++) {
			char charAt = word.charAt(i);
			// '\u3007' is the ideographic zero
			if (isHanzi(charAt) || charAt == '\u3007') {
				charAt &= 0xFFFF;
				// Lowercase hex without leading zeros, which PinyinLookup parses back with radix
				// 16.
				String hex = Integer.toHexString(charAt);
				String[] pinyins = PinyinLookup.splitPinyin(hex);
				if (pinyins == null) {
					pinyinBuilder.append(charAt);
				} else {
					// A polyphone contributes only its first reading.
					pinyinBuilder.append(pinyins[0]);
				}
				// The separator follows every looked-up char except the last, and follows a plain
				// char only when isHanzi is true for the next char. Example with "#": a1你 gives
				// a1#ni.
				if (i < length - 1) {
					pinyinBuilder.append(split);
				}
			} else {
				pinyinBuilder.append(charAt);
				if (i + 1 < length && isHanzi(word.charAt(i + 1))) {
					pinyinBuilder.append(split);
				}
			}
		}
		return pinyinBuilder.toString();
	}

	/**
	 * 获得单词所有多音字读音的拼音组合.
	 * 
	 * @param word
	 *            要进行拼音翻译的单词
	 * @param split
	 *            分隔符
	 * @return 所有拼音组合，每个组合以参数split分隔开；单词为空时返回null
	 */
	public static String[] toPinyinOptions(String word, String split) {
		// Each entry is the option set for one position: all readings of one Hanzi, or one run of
		// non-Hanzi chars kept as a single option.
		List<String[]> pinyinLists = new ArrayList<String[]>();
		StringBuilder nonHanziBuilder = new StringBuilder();
		int length = word.length();
		for (int i = 0; i < length; i++) {
			char charAt = word.charAt(i);
			if (isHanzi(charAt) || charAt == '\u3007') {
				charAt &= 0xFFFF;
				String[] pinyins = PinyinLookup.splitPinyin(Integer
						.toHexString(charAt));
				if (pinyins != null) {
					pinyinLists.add(pinyins);
				} else {
					pinyinLists.add(new String[] { String.valueOf(charAt) });
				}
			} else {
				nonHanziBuilder.append(charAt);
				// A non-Hanzi run is flushed when a Hanzi follows or when the word ends.
				if (i + 1 < length) {
					if (isHanzi(word.charAt(i + 1))) {
						pinyinLists.add(new String[] { nonHanziBuilder
								.toString() });
						nonHanziBuilder.setLength(0);
					}
				} else {
					pinyinLists.add(new String[] { nonHanziBuilder.toString() });
				}
			}
		}
		// An empty word gives null. Otherwise combineOptions forms the cross product; for example,
		// {yin} and {xing, hang} with "#" give {yin#xing, yin#hang}.
		return (pinyinLists.isEmpty() ? null : combineOptions(pinyinLists,
				split));
	}

	/**
	 * 获得输入的单词拼音的首字母，非汉字保持原样.
	 * 
	 * @param word
	 *            原文
	 * @return 单词的拼音首字母集合的字符串表现形式
	 */
	public static String toPinyinInitials(String word) {
		StringBuilder abbreviationBuilder = new StringBuilder();
		int length = word.length();

		StringBuilder abbrWaitMatched = new StringBuilder();

		for (int i = 0; i < length; i++) {
			char charAt = word.charAt(i);
			// A run of consecutive Hanzi is joined with "#" and reduced to the first letter of
			// each reading. The i-- undoes the inner loop's last increment so the outer i++ lands
			// on the char that ended the run.
			if (isHanzi(charAt) || charAt == '\u3007') {
				abbreviationBuilder.append(charAt);
				for (++i; i < length
						&& (isHanzi(word.charAt(i)) || word.charAt(i) == '\u3007'); i++) {
					abbreviationBuilder.append(word.charAt(i));
				}
				String joinPinyin = joinPinyin(abbreviationBuilder.toString(),
						"#");
				if (!TextUtils.isEmpty(joinPinyin)) {
					String[] joinedPinyins = joinPinyin.split("#");
					for (String joined : joinedPinyins) {
						if (!TextUtils.isEmpty(joined)) {
							abbrWaitMatched.append(joined.charAt(0));
						}
					}
				}
				i--;
				abbreviationBuilder.setLength(0);
			} else {
				// Plain chars are copied as typed; for example, 你好A gives nhA.
				abbrWaitMatched.append(charAt);
			}
		}
		return abbrWaitMatched.toString();
	}

	/**
	 * 获得所有多音字读音组合的首字母缩写，非汉字保持原样.
	 */
	public static String[] toPolyphonePinyin(String word) {
		// Each Hanzi run adds one "#" placeholder to waitMatchedAbbrBuilder and one set of full
		// combinations to pinyinLists, in the same order, while plain chars stay in the template.
		StringBuilder hanziWaitConvertBuilder = new StringBuilder();
		StringBuilder waitMatchedAbbrBuilder = new StringBuilder();
		List<String[]> pinyinLists = new ArrayList<String[]>();
		int length = word.length();

		for (int i = 0; i < length; i++) {
			char charAt = word.charAt(i);
			if (isHanzi(charAt) || charAt == '\u3007') {
				hanziWaitConvertBuilder.append(charAt);
				for (++i; i < length
						&& (isHanzi(word.charAt(i)) || word.charAt(i) == '\u3007'); i++) {
					hanziWaitConvertBuilder.append(word.charAt(i));
				}
				String[] hanziWaitConvert = toPinyinOptions(
						hanziWaitConvertBuilder.toString(), "#");
				if (hanziWaitConvert != null && hanziWaitConvert.length > 0) {
					pinyinLists.add(hanziWaitConvert);
					waitMatchedAbbrBuilder.append("#");
				}
				i--;
				hanziWaitConvertBuilder.setLength(0);
			} else {
				waitMatchedAbbrBuilder.append(charAt);
			}
		}
		// Text without Hanzi is its own single result. Otherwise placeholders are filled left to
		// right; for example, A银行 gives template A# and then {Ayx, Ayh}.
		return (pinyinLists.isEmpty() || TextUtils
				.isEmpty(waitMatchedAbbrBuilder) ? new String[] { waitMatchedAbbrBuilder
				.toString() } : expandAbbreviations(
				waitMatchedAbbrBuilder.toString(), pinyinLists, "#"));
	}

	// --------------------私有方法------------------------

	/**
	 * 递归组合各字的拼音选项，以split连接.
	 */
	private static String[] combineOptions(List<String[]> pinyinLists,
			String split) {
		// Recurses on the tail first, then prefixes each head option to every tail combination.
		// The result size is the product of the option counts, ordered by head option.
		String[] listedAll = null;
		if (pinyinLists != null) {
			if (pinyinLists.size() > 1) {
				listedAll = combineOptions(pinyinLists.subList(1,
						pinyinLists.size()), split);
				String[] polyphone = pinyinLists.get(0);
				if (polyphone != null) {
					List<String> pinyins = new ArrayList<String>();
					for (String string : polyphone) {
						if (listedAll != null) {
							for (int i = 0, len = listedAll.length; i < len; i++) {
								pinyins.add(string + split + listedAll[i]);
							}
						} else {
							pinyins.add(string);
						}
					}
					listedAll = pinyins.toArray(new String[pinyins.size()]);
				}
			} else if (!pinyinLists.isEmpty()) {
				// A single position returns its own array as is.
				listedAll = pinyinLists.get(0);
			}
		}
		return listedAll;
	}

	/**
	 * Replaces the first placeholder with the initials of each first-position combination, then
	 * recurses with the remaining positions. Example: abbr "#" with {yin#xing, yin#hang} gives
	 * {yx, yh}.
	 */
	private static String[] expandAbbreviations(String abbr,
			List<String[]> pinyinLists, String split) {
		List<String> abbrLists = new ArrayList<String>();
		String[] poly = pinyinLists.get(0);
		for (int i = 0, len = poly.length; i < len; i++) {
			StringBuilder abbrBuilder = new StringBuilder(abbr);
			int indexOfSplit = abbrBuilder.indexOf(split);
			// With no placeholder left, abbr is returned unchanged.
			if (indexOfSplit == -1) {
				return new String[] { abbr };
			}

			String[] abbrs = poly[i].split(split);
			StringBuilder sb = new StringBuilder();
			for (String elem : abbrs) {
				sb.append(elem.charAt(0));
			}
			abbrBuilder.replace(indexOfSplit, indexOfSplit + 1, sb.toString());

			if (pinyinLists.size() > 1) {
				String[] expandAbbreviations = expandAbbreviations(
						abbrBuilder.toString(),
						pinyinLists.subList(1, pinyinLists.size()), split);
				if (expandAbbreviations != null) {
					abbrLists.addAll(Arrays.asList(expandAbbreviations));
				}
			} else if (!abbrLists.contains(abbrBuilder.toString())) {
				abbrLists.add(abbrBuilder.toString());
			}
		}
		return abbrLists.toArray(new String[abbrLists.size()]);
	}

	/**
	 * True only for U+4E00 to U+9FA5. U+3007 gives false, so callers test it separately.
	 */
	public static boolean isHanzi(char value) {
		return String.valueOf(value).matches("[\\u4e00-\\u9fa5]");
	}

}
