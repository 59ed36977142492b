/*
 * Shows a full-width sheet of text rows anchored to the bottom of the screen: an optional title,
 * any views a subclass adds, one row per item and an optional cancel row. Callers set things up
 * with setTitle and setItems and then call show. The rows are built once in onCreate, which Dialog
 * runs on the first show, so items set after that add no rows. selectedStates is indexed like
 * itemList, records which rows hideItem and showItem want visible, and is applied again on every
 * show. Tapping an item row passes its itemList index to the OnItemSelectListener.
 */
package com.sankuai.xmpp.views;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sankuai.xmpp.R;

import java.util.ArrayList;

public class ActionSheetDialog extends Dialog {

    protected LinearLayout container = null;
    LayoutInflater inflater = null;

    private DialogItem titleItem = new DialogItem();
    private ArrayList<DialogItem> itemList = new ArrayList<DialogItem>();
    /**
     * Holds one flag per itemList entry, and setItems sets all of them to true. It stays null
     * until setItems runs, so hideItem and showItem need setItems to be called first.
     */
    private boolean[] selectedStates;
    private DialogItem cancelItem = new DialogItem();
    private boolean showCancel = true;
    private boolean hasTitle = false;
    private Activity activity;

    /**
     * Reads the row's Integer tag, which is its itemList index. Items with empty text still take
     * up an index, and the dialog stays open after the callback.
     */
    protected View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            if (listener != null)
                listener.onItemSelected((Integer) v.getTag());
        }
    };
    OnItemSelectListener listener;

    /**
     * Keeps the activity so that show() can skip a missing or finishing one.
     */
    public ActionSheetDialog(Activity context) {
        super(context, R.style.ActionSheetDialogStyle);
        activity = context;
        inflater = LayoutInflater.from(getContext());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_action_sheet);
        container = (LinearLayout) findViewById(R.id.layout_container);

        // hideItem, showItem and show find an item's view after getTitleOffset() children,
        // counting only the items that got a view.
        if (hasTitle) {
            TextView textView = new TextView(new ContextThemeWrapper(getContext(), titleItem.style));
            textView.setText(titleItem.text);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = titleItem.marginBottom;
            params.topMargin = titleItem.marginTop;
            container.addView(textView, params);
        }
        addCustomViews(container);
        // pos counts every item, including those skipped for empty text, so each tag matches the
        // itemList index. For example, items "A", "", "C" give rows tagged 0 and 2.
        int pos = 0;
        for (DialogItem item : itemList) {
            if (!TextUtils.isEmpty(item.text)) {
                TextView textView = new TextView(new ContextThemeWrapper(getContext(), item.style));
                textView.setTag(pos);
                textView.setText(item.text);
                textView.setOnClickListener(itemClickListener);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
                params.bottomMargin = item.marginBottom;
                params.topMargin = item.marginTop;
                container.addView(textView, params);
            }
            ++pos;
        }

        if (showCancel) {
            TextView cancelText = new TextView(new ContextThemeWrapper(getContext(), cancelItem.style));
            cancelText.setText(cancelItem.text);
            cancelText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Cancel only dismisses the dialog and never calls the item listener.
                    dismiss();
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = cancelItem.marginBottom;
            params.topMargin = cancelItem.marginTop;
            container.addView(cancelText, params);
        }

        // Stretches the window to full width and places it at the bottom centre; a tap outside
        // closes it.
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Hook for subclasses. Views added here sit between the title and the items. getItemView
     * counts from getTitleOffset, so a subclass that adds views here must raise getTitleOffset by
     * the same number.
     */
    protected void addCustomViews(LinearLayout customPresetContainer) {

    }

    protected int getTitleOffset() {
        return hasTitle ? 1 : 0;
    }

    /**
     * Maps an itemList index to its child in container: it starts at getTitleOffset and adds one
     * for each earlier item that has text. For example, with a title and items "A", "", "C", index
     * 2 gives 1 + 1 = child 2. It returns null for indices out of range and for items with empty
     * text, which have no row, and it needs onCreate to have set container.
     */
    private View getItemView(int index) {
        if (index < 0 || index >= itemList.size() || TextUtils.isEmpty(itemList.get(index).text))
            return null;
        int child = getTitleOffset();
        for (int i = 0; i < index; ++i) {
            if (!TextUtils.isEmpty(itemList.get(i).text))
                ++child;
        }
        return container.getChildAt(child);
    }
    /*
     *	Public Methods
     */
    public boolean hasTitle() {
        return hasTitle;
    }
    /**
     * The flag is cleared even when the dialog is not showing, so the next show hides the row.
     * While showing, the row is hidden at once.
     */
    public void hideItem(int index) {
        if (index >= 0 && index < selectedStates.length) {
            selectedStates[index] = false;
        }
        if (isShowing() && getItemView(index) != null)
            getItemView(index).setVisibility(View.GONE);
    }
    public void showItem(final int index) {
        if (index >= 0 && index < selectedStates.length) {
            selectedStates[index] = true;
        }
        if (isShowing()) {
            // The row becomes visible 400 ms later and is looked up again at that moment.
            container.postDelayed(new Runnable() {
                @Override public void run() {
                    if (getItemView(index) != null)
                        getItemView(index).setVisibility(View.VISIBLE);
                }
            }, 400);
        }
    }

    @Override
    public void show() {
        // Does nothing for a missing or finishing activity. The flags are applied after
        // super.show, so the rows built in onCreate already exist.
        if (activity == null || activity.isFinishing())
            return;
        super.show();
        for (int i = 0; i < itemList.size(); ++i) {
            View itemView = getItemView(i);
            if (itemView != null)
                itemView.setVisibility(selectedStates[i] ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Replaces all items with entries in the default style and marks every one visible. The first
     * item gets no top margin and each later one gets action_sheet_padding. It also sets the
     * cancel row's text, margin and style. The list it returns is the live itemList, so changing
     * its entries before the first show changes the rows.
     */
    public ArrayList<DialogItem> setItems(String... items) {
        itemList.clear();
        int pos = 0;
        for (String item : items) {
            DialogItem dialogItem = new DialogItem();
            dialogItem.text = item;
            dialogItem.marginBottom = 0;
            dialogItem.marginTop = (pos == 0) ? 0 : getContext().getResources().getDimensionPixelSize(R.dimen.action_sheet_padding);
            dialogItem.style = R.style.ActionSheetItem_Middle;
            itemList.add(dialogItem);
            ++pos;
        }
        selectedStates = new boolean[pos];
        for (int i = 0; i < selectedStates.length; ++i)
            selectedStates[i] = true;
        {
            cancelItem.text = getContext().getString(R.string.action_sheet_title_cancel);
            cancelItem.marginBottom = 0;
            cancelItem.marginTop = getContext().getResources().getDimensionPixelSize(R.dimen.action_sheet_cancel_padding_top);
            cancelItem.style = R.style.ActionSheetItem_Bottom;
        }
        return itemList;
    }

    public DialogItem getItem(int index) {
        if (index >= 0 && index < itemList.size()) {
            return itemList.get(index);
        }
        return null;
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the title's text, bottom margin and style, and returns the live item for further edits.
     * hasTitle becomes true for non-empty text, and nothing here sets it back to false.
     */
    public DialogItem setTitle(String text) {
        {
            titleItem.text = text;
            titleItem.marginTop = 0;
            titleItem.marginBottom = getContext().getResources().getDimensionPixelSize(R.dimen.action_sheet_title_padding_bottom);
            titleItem.style = R.style.ActionSheetItem_Top;
        }
        if (!TextUtils.isEmpty(text))
            hasTitle = true;
        return titleItem;
    }
}
