/*
 * Collects optional panel implementations through chained setters, then hands itself to
 * PanelCoordinator, which reads the package-private fields directly. A slot left unset stays null,
 * and the coordinator fills it with a default, so only the panels to override need setting.
 * Calling a setter again replaces the earlier value.
 */
package com.sankuai.xm.chatkit.panel;

import android.content.Context;

/**
 * 输入发送面板的构建者，通过该类来组装发送面板的所需面板
 */
public class PanelBuilder {
    private Context context;

    public PanelBuilder(Context context) {
        this.context = context;
    }

    SendPanelBase sendPanel;
    VoicePanelBase voicePanel;
    TextPanelBase textPanel;
    SmileyPanelBase smileyPanel;
    PluginPanelBase pluginPanel;
    CustomPanelBase customPanel;

    public PanelBuilder setSendPanel(SendPanelBase sendPanel) {
        this.sendPanel = sendPanel;
        return this;
    }

    public PanelBuilder setVoicePanel(VoicePanelBase voicePanel) {
        this.voicePanel = voicePanel;
        return this;
    }

    public PanelBuilder setTextPanel(TextPanelBase textPanel) {
        this.textPanel = textPanel;
        return this;
    }

    public PanelBuilder setSmileyPanel(SmileyPanelBase smileyPanel) {
        this.smileyPanel = smileyPanel;
        return this;
    }

    public PanelBuilder setPluginPanel(PluginPanelBase pluginPanel) {
        this.pluginPanel = pluginPanel;
        return this;
    }

    public PanelBuilder setCustomPanel(CustomPanelBase customPanel) {
        this.customPanel = customPanel;
        return this;
    }

    public PanelCoordinator build() {
        // Each call builds a new coordinator from the builder's current fields.
        return new PanelCoordinator(context, this);
    }
}
