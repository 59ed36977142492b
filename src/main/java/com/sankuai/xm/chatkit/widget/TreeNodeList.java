/*
 * Growable list of TreeNode entries whose backing LinkedList is created by the first addNode call.
 */
package com.sankuai.xm.chatkit.widget;

import java.util.LinkedList;
import java.util.List;

import unnamed.CollectionUtils;

public class TreeNodeList
{
    /**
     * Public and null until the first addNode, so code reading it directly must handle null.
     */
    public List<TreeNode> nodes;

    public void addNode(TreeNode node)
    {
        if (nodes == null)
        {
            nodes = new LinkedList<TreeNode>();
        }
        nodes.add(node);
    }

    public boolean hasNodes()
    {
        return !CollectionUtils.isNullOrEmpty(nodes);
    }
}
