/*
 * Mutable tree node holding display text, any value, and child nodes.
 */
package com.sankuai.xm.chatkit.widget;

import java.util.List;

public class TreeNode
{
    public String text;
    public Object         value;
    public List<TreeNode> children;
}
