/*
 * Strategy interface that lets an activity swap how the back key behaves.
 */
package com.sankuai.xmpp;

interface BackPressHandler {

    /**
     * 处理按返回键的具体行为
     */
    public void handleBack();
}
