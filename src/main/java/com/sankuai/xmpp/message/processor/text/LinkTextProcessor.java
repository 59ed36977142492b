package com.sankuai.xmpp.message.processor.text;

import android.content.Context;

import unnamed.ChatPanelManager;
import unnamed.Component;
import unnamed.Inject2;
import unnamed.PanelProcessorChain;

@Component
public class LinkTextProcessor extends PanelProcessorChain {

    @Inject2
    public LinkTextProcessor(Context context) {
        super(context, new LinkProcessor(), ChatPanelManager.getInstance(context).getPanel());
    }

}
