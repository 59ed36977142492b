/*
 * Holds one instance of each of the six panel types. Each is taken from the builder or, when that
 * slot is null, created as a default on the same Context. The fields are public and final, so the
 * set is fixed once built. initAll runs initPanel, and so onInit, on the panels in the order send,
 * voice, text, smiley, plugin, custom.
 */
package com.sankuai.xm.chatkit.panel;

import android.content.Context;

import unnamed.ItemPanelView;
import unnamed.PluginPanelView;
import unnamed.SelectablePanelView;
import unnamed.SimplePanelView;
import unnamed.SmileyPanel;

public class PanelCoordinator {

    private Context context;

    public final SendPanelBase sendPanel;
    public final VoicePanelBase voicePanel;
    public final TextPanelBase textPanel;
    public final SmileyPanelBase smileyPanel;
    public final PluginPanelBase pluginPanel;
    public final CustomPanelBase customPanel;

    PanelCoordinator(Context context, PanelBuilder panelBuilder) {
        this.context = context;
        this.sendPanel = panelBuilder.sendPanel != null ? panelBuilder.sendPanel : new PluginPanelView(context);
        this.voicePanel = panelBuilder.voicePanel != null ? panelBuilder.voicePanel : new unnamed.VoiceRecordPanel(context, null);
        this.textPanel = panelBuilder.textPanel != null ? panelBuilder.textPanel : new SimplePanelView(context);
        this.smileyPanel = panelBuilder.smileyPanel != null ? panelBuilder.smileyPanel : new SmileyPanel(context);
        this.pluginPanel = panelBuilder.pluginPanel != null ? panelBuilder.pluginPanel : new ItemPanelView(context, null);
        this.customPanel = panelBuilder.customPanel != null ? panelBuilder.customPanel : new SelectablePanelView(context);
    }

    /**
     * Package-private, and each call reruns every panel's onInit.
     */
    final void initAll() {
        sendPanel.initPanel();
        voicePanel.initPanel();
        textPanel.initPanel();
        smileyPanel.initPanel();
        pluginPanel.initPanel();
        customPanel.initPanel();
    }

}
