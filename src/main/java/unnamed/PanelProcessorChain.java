/*
 * Runs text through a fixed two-step chain: first the panel controller, then smiley replacement.
 * Height and visibility calls are forwarded to the controller.
 */
package unnamed;

import android.content.Context;

import com.sankuai.xm.chatkit.panel.SmileyParser;

import java.util.ArrayList;
import java.util.List;

public class PanelProcessorChain {
    private List<TextProcessor> processors = new ArrayList<>();

    public PanelProcessorChain(Context context, PanelController panelController, SmileyParser processor) {
        processors.add(panelController);
        processors.add(new PanelTextProcessor(processor));
    }

    /**
     * Index 0 is always the panel controller added first in the constructor, so the cast holds.
     */
    public void setPanelHeight(int height) {
        ((PanelController) processors.get(0)).setPanelHeight(height);
    }

    public void setPanelVisible(boolean visible) {
        ((PanelController) processors.get(0)).setPanelVisible(visible);
    }

    /**
     * Null input gives an empty string. Each processor receives the previous one's output.
     */
    public CharSequence process(CharSequence data) {
        if (data == null) {
            return "";
        }
        for (TextProcessor processor : processors) {
            data = processor.process(data);
        }
        return data;
    }
}
