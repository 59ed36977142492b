/*
 * Callback that receives the position of the selected item; ActionSheetDialog passes the tapped
 * row's itemList index.
 */
package com.sankuai.xmpp.views;

public interface OnItemSelectListener {
    void onItemSelected(int position);

}
