/*
 * Text processor that hands the text to replaceSmileys on the given SmileyParser and returns the
 * result.
 */
package unnamed;

import com.sankuai.xm.chatkit.panel.SmileyParser;

public class PanelTextProcessor implements TextProcessor {

    private SmileyParser smileyParser;

    public PanelTextProcessor(SmileyParser smileyParser) {
        this.smileyParser = smileyParser;
    }

    @Override
    public CharSequence process(CharSequence src) {
        return smileyParser.replaceSmileys(src);
    }
}
