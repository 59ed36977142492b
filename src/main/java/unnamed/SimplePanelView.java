/*
 * Text panel that adds nothing to TextPanelBase beyond its constructor.
 */
package unnamed;

import android.content.Context;

import com.sankuai.xm.chatkit.panel.TextPanelBase;

public class SimplePanelView extends TextPanelBase {

    public SimplePanelView(Context context) {
        super(context);
    }
}
