/*
 * Renders a collected markup-text message as one row of the collection list and offers forward,
 * copy and a third action from a long-press dialog. createView inflates the row layout, and
 * bindView calls the base binder first. bindView then fills the LinkTextView through the injected
 * LinkTextProcessor and attaches the dialog. When forwarding, content carrying the truncation
 * trailer goes as a plain-text file reference with a JSON description, and anything else goes as a
 * text span; both use SelectPeersActivity with the forward action.
 */
package com.sankuai.xmpp.messagecollect;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.sankuai.xmpp.MessageCollectItem;
import com.sankuai.xmpp.R;
import com.sankuai.xmpp.SelectPeersActivity;
import com.sankuai.xmpp.message.processor.text.LinkTextProcessor;
import com.sankuai.xmpp.utils.ClipboardUtils;
import com.sankuai.xmpp.views.LinkTextView;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import unnamed.FileBody;
import unnamed.TextSpan;
import com.google.inject.Inject;

public class MarkupTextCollectView extends MessageCollectBinder {
    @Inject
    private LinkTextProcessor markupParser;

    /**
     * Matches the trailer on truncated text: a line giving the count of hidden characters, then a
     * click-to-view link whose neturl parameter holds the full text's address. Group 1 is the
     * count and group 2 the address. The optional 个 and colon let slight wording variants match.
     */
    Pattern truncatedPattern = Pattern.compile("还有(\\d+)个?字没有显示:?\n\\[点击查看全部内容\\|chatapp://www\\.company\\.example/file\\?neturl=(.*)\\]");


    public MarkupTextCollectView(Context context) {
        super(context);
    }

    @Override
    public View createView(final Context context, MessageCollectItem item, ViewGroup viewGroup) {
        return LayoutInflater.from(context).inflate(R.layout.listview_item_message_collect_markup_text, viewGroup, false);
    }

    @Override
    public void bindView(View view, final Context context, final MessageCollectItem item) {
        super.bindView(view, context, item);

        // bindView casts item.content to String; the dialog handlers read it again through
        // toString() when an action is picked.
        final String content = (String) item.content;

        view.setClickable(true);
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String[] choices = context.getResources().getStringArray(R.array.markup_text_long_press);

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                AlertDialog dialog = builder.setTitle(R.string.operation)
                        .setItems(choices, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Indexes follow the order of the markup_text_long_press array: 0
                                // forwards, 1 copies the raw content, and 2 posts the item's
                                // collectId through the base class.
                                switch (which) {
                                    case 0:
                                        forward(item.content.toString());
                                        break;
                                    case 1:
                                        ClipboardUtils.copyToClipboard(context, item.content.toString());
                                        Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show();
                                        break;
                                    case 2:
                                        postBackgroundEvent(item.collectId);
                                        break;
                                }
                            }
                        })
                        .create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();

                // Returning false reports the long press as not consumed.
                return false;
            }
        });

        final LinkTextView textView = (LinkTextView) view.findViewById(R.id.msg_content);

        // Null or empty content hides the text with INVISIBLE rather than GONE, so the view keeps
        // its layout space.
        if (!TextUtils.isEmpty(content)) {
            textView.setVisibility(View.VISIBLE);
            // The injected parser's settings are reapplied on every bind, right before process(),
            // so every row renders with the same settings.
            markupParser.setPanelHeight(context.getResources().getColor(R.color.color_link));
            markupParser.setPanelVisible(false);
            textView.setText(markupParser.process(content));
        } else {
            textView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 转发
     *
     * @param content 消息内容
     */
    final void forward(String content) {
        Matcher matcher = truncatedPattern.matcher(content);
        if (content.contains("chatapp://") && matcher.find()) {
            if (matcher.groupCount() == 2) {
                String length = matcher.group(1);
                String netUrl = matcher.group(2);
                Intent intent = new Intent(getContext(), SelectPeersActivity.class);
                intent.setAction("com.sankuai.xmpp.FORWARD");
                FileBody fileBody = new FileBody();
                fileBody.setFormat("text/plain");
                // The file body carries only the neturl address; its name is the current time in
                // milliseconds, its size is 0 and its token is the literal string "null".
                fileBody.setName(String.valueOf(System.currentTimeMillis()));
                fileBody.setSize(0);
                fileBody.setUrl(netUrl);
                fileBody.setToken("null");
                Bundle bundle = new Bundle();
                bundle.putSerializable("content", fileBody);
                bundle.putInt("msg_type", 8);
                // The description ends at the first "...". For example, "Hello world..." followed
                // by a trailer with count 120 gives indexOf 11, so substring(0, 14) is "Hello
                // world..."; that text and length "120" go into the extend JSON with style "text".
                int indexOf = content.indexOf("...");
                if (indexOf != -1) {
                    String description = content.substring(0, indexOf + 3);

                    Map<String, Object> extendMap = new HashMap<String, Object>();
                    extendMap.put("description", description);
                    extendMap.put("length", length);
                    extendMap.put("style", "text");

                    String extendStr = new JSONObject(extendMap).toString();

                    bundle.putString("extend", extendStr);
                    intent.putExtras(bundle);
                    getContext().startActivity(intent);
                    return;
                }
            }
            // Reached when the preview has no "...".
            Toast.makeText(getContext(), "转发失败", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(getContext(), SelectPeersActivity.class);
            intent.setAction("com.sankuai.xmpp.FORWARD");
            TextSpan textContent = new TextSpan();
            textContent.setText(content);
            Bundle bundle = new Bundle();
            bundle.putSerializable("content", textContent);
            // Type 1 pairs with a TextSpan payload here, while the truncated branch pairs type 8
            // with a FileBody.
            bundle.putInt("msg_type", 1);
            intent.putExtras(bundle);
            getContext().startActivity(intent);
        }
    }

    public static String MARKUP_MIME_TYPE = "text/markup";
}
