/*
 * TextView that shows a one-item popup below itself on long press. Tapping the item copies the
 * whole text to the clipboard as plain text, shows a toast and closes the popup. The popup is
 * built on the first long press and reused afterwards. Subclasses can change the label via
 * getActionText and the action via copyToClipboard.
 */
package com.sankuai.xmpp.views;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.sankuai.xmpp.R;

public class ClipTextView extends TextView {
    private PopupWindow menuWindow;

    public ClipTextView(Context context) {
        this(context, null);
    }

    public ClipTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClipTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLongClickable(true);
    }

    @Override
    public boolean performLongClick() {
        // Super still runs the view's long-click listeners, and returning true always reports the
        // long press as handled.
        super.performLongClick();
        showMenu();
        return true;
    }

    final void dismissMenu() {
        if (menuWindow != null) {
            menuWindow.dismiss();
        }
    }

    private void showMenu() {
        if (menuWindow == null) {
            menuWindow = createMenuWindow();
        }
        // The x offset centers the popup under the view: half the view width minus half the popup
        // content width.
        menuWindow.showAsDropDown(this,
                getWidth()/2 - menuWindow.getContentView().getWidth()/2, 0);
    }

    protected String getActionText() {
        return "复制";
    }

    private PopupWindow createMenuWindow() {
        TextView clipAction = new TextView(getContext());
        clipAction.setText(getActionText());
        clipAction.setTextColor(Color.WHITE);
        clipAction.setBackgroundResource(R.drawable.chat_long_touch_menu_bg);
        clipAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipTextView.this.copyToClipboard();
                dismissMenu();
            }
        });
        PopupWindow ret = new PopupWindow(clipAction, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // setOutsideTouchable relies on a background being set, so an empty BitmapDrawable is
        // supplied.
        ret.setBackgroundDrawable(new BitmapDrawable());
        ret.setOutsideTouchable(true);
        return ret;
    }

    protected void copyToClipboard() {
        ClipboardManager clipboardManager = (ClipboardManager)getContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // A null label is allowed, and the current text is copied as is.
        ClipData data = ClipData.newPlainText(null, getText());
        clipboardManager.setPrimaryClip(data);
        Toast.makeText(getContext(), "复制成功", Toast.LENGTH_SHORT).show();
    }
}
