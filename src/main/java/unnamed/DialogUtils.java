/*
 * Builds and shows alert dialogs straight away from optional parts: a title, a message, a custom
 * view, two buttons or a clickable list. Parts passed as null are left out or replaced by
 * defaults. Nothing is returned, so callers cannot dismiss the dialog themselves.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * <p/>
 * 弹框相关
 */
public class DialogUtils {
    public static void showDialog(Context context, CharSequence title, CharSequence message, View view,
                                  CharSequence negativeStr, CharSequence positiveStr,
                                  DialogInterface.OnClickListener negativeListener,
                                  DialogInterface.OnClickListener positiveListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            builder.setTitle(title);
        }
        if (message != null) {
            builder.setMessage(message);
        }
        if (view != null) {
            builder.setView(view);
        }

        // A null button label falls back to 确定 here and to 取消 below. A null listener falls back to
        // one that only dismisses, so both buttons always appear.
        if (positiveStr == null) {
            positiveStr = "确定";
        }
        if (positiveListener == null) {
            positiveListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };
        }
        builder.setPositiveButton(positiveStr, positiveListener);


        if (negativeStr == null) {
            negativeStr = "取消";
        }
        if (negativeListener == null) {
            negativeListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };
        }
        builder.setNegativeButton(negativeStr, negativeListener);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Passes null for the negative side, so the dialog still shows a cancel button that just
     * dismisses, next to the positive one.
     */
    public static void showSimpleDialog(Context context,
                                        CharSequence title,
                                        CharSequence message,
                                        View view,
                                        DialogInterface.OnClickListener positiveListener) {
        showDialog(context, title, message, view, null, null, null, positiveListener);
    }

    public static void showListDialog(Context context,
                                      CharSequence title,
                                      CharSequence message,
                                      CharSequence[] items,
                                      DialogInterface.OnClickListener positiveListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            builder.setTitle(title);
        }
        // Message and list are never set together. The message is used only when the list is
        // dropped, for example when items are given but the listener is null.
        if (message != null && (items == null || positiveListener == null)) {
            builder.setMessage(message);
        }

        // The listener receives the tapped item's position as which.
        if (items != null && positiveListener != null) {
            builder.setItems(items, positiveListener);
        }

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
