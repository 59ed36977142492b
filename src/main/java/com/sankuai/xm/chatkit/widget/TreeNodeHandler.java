/*
 * Callbacks receiving a TreeNodeList and TreeNode; handleMatch also takes lastNode.
 */
package com.sankuai.xm.chatkit.widget;

public interface TreeNodeHandler
{
    void handle(TreeNodeList nodes, TreeNode curNode);

    boolean handleMatch(TreeNodeList nodes, TreeNode curNode, TreeNode lastNode);
}
