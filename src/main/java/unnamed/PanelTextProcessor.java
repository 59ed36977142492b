package unnamed;

import com.sankuai.xm.chatkit.panel.SmileyParser;

/**
 * Adapts a SmileyParser by delegating to replaceSmileys.
 */
public class PanelTextProcessor implements TextProcessor {

    private SmileyParser panel;

    public PanelTextProcessor(SmileyParser panel) {
        this.panel = panel;
    }

    @Override
    public CharSequence process(CharSequence src) {
        return panel.replaceSmileys(src);
    }
}
