/*
 * Reorders the newest messages in place so that sequence numbers rise within each group, while
 * every group keeps the positions it occupies. Messages whose getCreateTime equals the current uid
 * form one group. In single chat all others form a second group; in group chat they stay
 * untouched.
 */
package com.sankuai.xmpp.utils;

import java.util.List;
import java.util.ListIterator;

import unnamed.ChatMessage;

import com.sankuai.xmpp.DxContext;

/**
 * 消息排序
 */
public class MessageOrderUtils {
    /**
     * Bounds the work, since only the last 60 messages are checked.
     */
    static private final int CHECK_SIZE = 60;
    
    static public void refineMessageOrder(List<ChatMessage> messages, boolean isSingleChat) {
        long beginTime = System.currentTimeMillis();//开始分析的时间,最终打印log,评估强制排序所影响的性能
        List<ChatMessage> refinedChatMessages;
        int startIndex = 0;
        
        if(messages.size() > CHECK_SIZE) {
            startIndex = messages.size() - CHECK_SIZE;
            // subList is a view, so swaps in the window already write into messages.
            refinedChatMessages = messages.subList(startIndex, messages.size());
        } else {
            refinedChatMessages = messages;
        }
        
        long userID = DxContext.getInstance().getUid();
        long lastUserMessageSeq = 0;
        long lastOtherMessageSeq = 0;
        boolean userMessageSorted = false;
        boolean otherMessageSorted = false;
        int userMsgIndex = -1;
        int otherMsgIndex = -1;
        int index = -1;
        int changedCount = 0;
        
        // Each pass swaps a group member with the group's previous member whenever its sequence is
        // smaller, in bubble-sort style, and passes repeat until one makes no swap. Example: user
        // messages at positions 0, 2 and 3 with sequences 5, 3, 4 become 3, 5, 4 and then 3, 4, 5
        // in the first pass, and the second pass finds nothing to swap.
        while(!userMessageSorted || !otherMessageSorted) {
            userMessageSorted = true;
            otherMessageSorted = true;
            lastUserMessageSeq = 0;
            lastOtherMessageSeq = 0;
            index = -1;
            userMsgIndex = -1;
            otherMsgIndex = -1;
            ListIterator<ChatMessage> iterator = refinedChatMessages.listIterator();
            
            while (iterator.hasNext()) {
                index++;
                ChatMessage message = iterator.next();
                
                if(message.getCreateTime() == userID) {
                    if(message.getSequence() < lastUserMessageSeq) {
                        // The larger earlier message moves here and its sequence stays the running
                        // maximum, so it keeps moving back within the same pass.
                        iterator.set(refinedChatMessages.get(userMsgIndex));
                        lastUserMessageSeq = refinedChatMessages.get(userMsgIndex).getSequence();
                        refinedChatMessages.set(userMsgIndex, message);
                        changedCount++;
                        userMessageSorted = false;
                    } else {
                        lastUserMessageSeq = message.getSequence();
                    }
                    
                    userMsgIndex = index;
                } else if(isSingleChat) {
                    if (message.getSequence() < lastOtherMessageSeq) {
                        iterator.set(refinedChatMessages.get(otherMsgIndex));
                        lastOtherMessageSeq = refinedChatMessages.get(otherMsgIndex).getSequence();
                        refinedChatMessages.set(otherMsgIndex, message);
                        changedCount++;
                        otherMessageSorted = false;
                    } else {
                        lastOtherMessageSeq = message.getSequence();
                    }
                    
                    otherMsgIndex = index;
                }
            }
        }
        
        // The window is written back only after at least one swap.
        if(changedCount > 0) {
            for (ChatMessage chatMessage : refinedChatMessages) {
                messages.set(startIndex, chatMessage);
                startIndex++;
            }
        }
        
        DxLog.logForObject("MessageUtils", "refineMessageOrder,size:" + refinedChatMessages.size() + ",consume time:"
                + (System.currentTimeMillis() - beginTime) + ",fixed size:" + changedCount);
    }
}
