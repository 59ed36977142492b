/*
 * A singleton processor chain that runs a LinkProcessor against the chat panel that
 * ChatPanelManager returns for the injected context.
 */
package com.sankuai.xmpp.message.processor.text;

import com.google.inject.Inject;

import com.google.inject.Singleton;

import android.content.Context;

import unnamed.ChatPanelManager;
import unnamed.PanelProcessorChain;

@Singleton
public class LinkTextProcessor extends PanelProcessorChain {

    @Inject
    public LinkTextProcessor(Context context) {
        super(context, new LinkProcessor(), ChatPanelManager.getInstance(context).getPanel());
    }

}
