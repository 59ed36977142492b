/*
 * Extends the action sheet with three extra text rows that stay hidden until their text is set.
 * setItems builds three default row configs and one flag per row. addCustomViews turns the configs
 * into hidden TextViews wired to itemClickListener. setItemText writes to a config or to the live
 * view and raises that row's flag. show then makes each of the first three content children,
 * counted after any title, visible or gone according to its flag.
 */
package com.sankuai.xmpp.views;

import android.app.Activity;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

public class WheelLabelPanel extends ActionSheetDialog {

    private ArrayList<DialogItem> itemConfigs;
    private boolean[] itemSet;

    public WheelLabelPanel(Activity activity) {
        super(activity);
        this.itemConfigs = new ArrayList<DialogItem>(3);
    }

    @Override
    protected void addCustomViews(LinearLayout contentContainer) {
        super.addCustomViews(contentContainer);
        final int height = LinearLayout.LayoutParams.WRAP_CONTENT;
        DialogItem item;
        TextView text;
        android.widget.LinearLayout.LayoutParams layoutParams;
        int position = -1;
        Iterator<DialogItem> iterator = itemConfigs.iterator();

        while (iterator.hasNext()){
            item = iterator.next();
            text = new TextView(new ContextThemeWrapper(getContext(), item.style));
            text.setText(item.text);
            text.setOnClickListener(itemClickListener);
            text.setVisibility(View.GONE);
            // Tags run -1, -2, -3 in list order.
            text.setTag(Integer.valueOf(position - 0));
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
            layoutParams.bottomMargin = item.marginBottom;
            layoutParams.topMargin = item.marginTop;
            contentContainer.addView(text, layoutParams);
            position--;
        }

    }

    @Override
    public void show() {
        super.show();
        if(isShowing()){
            for(int i = 0; i < 3; i++){
                // Child indices move up by one when a title view takes the first slot.
                View view = container.getChildAt((hasTitle())?i+1:i);
                view.setVisibility(itemSet[i]?View.VISIBLE:View.GONE);
            }
        }
    }

    public void clearItemFlags(){
        for(int i = 0; i < 3; i++){
            itemSet[i] = false;
        }
    }

    @Override
    public ArrayList<DialogItem> setItems(String... items){
        // initItems replaces the earlier configs and flags. itemSet exists only after this call,
        // so setItemText, clearItemFlags and show need setItems first, and addCustomViews adds no
        // rows if it runs before setItems.
        ArrayList<DialogItem> itemList = super.setItems(items);
        initItems();
        return itemList;
    }

    public void setItemText(int position, String text){
        if(position >= 0 && position < 3){
            // Before the content is built, the text goes into the config that addCustomViews will
            // read; after that, it goes straight to the TextView.
            if(container == null){
                itemConfigs.get(position).text = text;
            }else{
                int offset = (hasTitle())?position+1:position;
                View panelView = container.getChildAt(offset);
                if(panelView!=null){
                    ((TextView) panelView).setText(text);
                }
            }
            itemSet[position] = true;
        }
    }

    @Override
    protected int getTitleOffset(){
        // Counts the three extra rows, plus one more when a title is present.
        return hasTitle()?4:3;
    }

    private void initItems(){
        DialogItem item;
        itemConfigs.clear();
        for(int i = 0; i < 3; i++){
            item = new DialogItem();
            item.text = "";
            item.marginTop = 0;
            item.marginBottom = getContext().getResources().getDimensionPixelSize(2131296387);
            item.style = 2131361986;
            itemConfigs.add(item);
        }
        itemSet = new boolean[3];
    }

}
