/*
 * Turns each page of smiley texts into a GridView, built when the pager instantiates that page. A
 * tap on the delete marker sends a DEL key press to the EditText. A tap on any other cell converts
 * the text to a spannable through the parser and writes it over the current selection. Either way,
 * the listener is notified when one is set.
 */
package com.sankuai.xm.chatkit.panel;

import android.support.v4.view.PagerAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.List;

import unnamed.ChatLayoutIds;

class SmileyPagerAdapter extends PagerAdapter {
    private List<List<String>> pages;
    final SmallSmileysPanel panel;

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return createPage(container, position);
    }

    SmileyPagerAdapter(SmallSmileysPanel panel, List<List<String>> pages) {
        super();
        this.panel = panel;
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    public View createPage(ViewGroup container, int position) {
        // A new grid adapter is built each time a page is instantiated. The delete flag and column
        // count are read from the panel at that moment.
        final SmileyGridAdapter adapter = new SmileyGridAdapter(panel, pages.get(position), panel.hasDeleteButton());
        GridView grid = (GridView) View.inflate(container.getContext(), ChatLayoutIds.xmui_smiley_grid, null);
        grid.setNumColumns(panel.getCountPerLine());
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String s = adapter.getSmiley(position);

                if ("".equals(s)) {
                    // 最后一个item是删除图标，模拟点击删除按钮
                    if (null != panel.editText) {
                        // Only ACTION_DOWN is dispatched, which is enough for the EditText to
                        // delete one character or span before the caret.
                        panel.editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                    }

                    if (panel.smileySelectListener != null) {
                        // A delete tap reports onSendClick to the listener, even when no EditText
                        // is set.
                        panel.smileySelectListener.onSendClick();
                    }
                } else {
                    // 表情直接插入到输入框中
                    CharSequence spannableText = panel.parser.replaceSmileys(s);
                    if (null != panel.editText) {
                        // The selection may be reversed, so min and max normalise it. For example,
                        // start 5 and end 2 replace [2,5), and with no selection, start equals end
                        // and the text is inserted at the caret.
                        int start = panel.editText.getSelectionStart();
                        int end = panel.editText.getSelectionEnd();
                        panel.editText.getText()
                                .replace(Math.min(start, end), Math.max(start, end), spannableText, 0,
                                        spannableText.length());
                    }

                    if (panel.smileySelectListener != null) {
                        panel.smileySelectListener.onInsertText(spannableText);
                    }
                }
            }
        });
        // The pager requires instantiateItem to add the view itself. Returning the same view lets
        // isViewFromObject compare by identity.
        container.addView(grid, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return grid;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }
}
