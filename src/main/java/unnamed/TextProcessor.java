/*
 * One text transformation step: it takes a char sequence and returns the processed one.
 */
package unnamed;

public interface TextProcessor {
    CharSequence process(CharSequence src);
}
