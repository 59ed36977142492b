/*
 * Lets the user edit and send their signature, choose from a saved list of phrases, and reuse a
 * previous signature. The send button records the text in savedDescription, shows progress dialog
 * 0 and posts a VcardUpdate on the background bus. The reply arrives as a VcardResult in
 * onVCardSet, which removes the dialog and finishes on success. The phrase list lives in
 * preferences as keys "id0" to "id(count-1)" plus a "count" entry, seeded from a resource array on
 * first load. Additions arrive through onActivityResult and deletions through the context menu,
 * and both keep the stored keys, the count field and the adapter in step. One "recent" signature
 * is stored under its own key and shown as a tappable line that copies it into the editor.
 */
package com.sankuai.xmpp;

import com.google.inject.Inject;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sankuai.xmpp.utils.PreferenceHelper;
import com.sankuai.xmpp.utils.PrefsUtils;
import com.sankuai.xmpp.views.FullWidthLengthEditView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityTitleBar;
import unnamed.Subscribe;
import unnamed.UserVcard;
import unnamed.VcardManager;
import unnamed.VcardResult;
import unnamed.VcardType;
import unnamed.VcardUpdate;
import unnamed.VcardUpdateType;

public class PersonalDescriptionActivity extends BaseFragmentActivity
        implements TextWatcher {

    FullWidthLengthEditView descriptionEdit;
    private TextView recentView;
    private PreferenceHelper prefs;
    private List<String> descriptionList;
    String recentDescription;
    String savedDescription;
    /**
     * Stays -1 until loadDescriptions reads the stored count, then mirrors it and serves as the
     * next free key index when onActivityResult appends a phrase.
     */
    private int count = -1;
    private String intentDescription;
    private final String recentPrefix = "最近签名:" + "\n";
    private final String keyPrefix = "id";
    private final String countKey = "count";
    private ArrayAdapter<String> adapter;
    private ListView listView;
    private ActivityTitleBar titleBar;

    @Inject
    protected VcardManager vcardController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar = new ActivityTitleBar (this);
        titleBar.onPreSetContentView();
        setContentView(R.layout.xmpp_personal_description_activity);
        titleBar.onPostSetContentView();
        titleBar.setRightButtonText(R.string.send_text);
        titleBar.setTitleText(R.string.my_signature);
        titleBar.setRightButtonListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // savedDescription keeps the text that was sent so that onVCardSet can compare it
                // with the signature the screen opened with.
                String description = ((EditText) findViewById(R.id.message_text)).getText().toString();
                savedDescription = description;
                // Dialog 0 is the progress dialog built in onCreateDialog; onVCardSet removes it
                // when a DESCRIPTION result arrives.
                showDialog(0);
                VcardUpdate updateDescription = new VcardUpdate();
                updateDescription.info = new UserVcard(DxContext.getInstance().getUid(), VcardType.UTYPE);
                ((UserVcard) updateDescription.info).setAddress(description);
                updateDescription.updateType = VcardUpdateType.DESCRIPTION;
                // The outcome comes back asynchronously as a VcardResult handled by onVCardSet.
                backgroundBus.post(updateDescription);
            }
            
        });
        prefs = PreferenceHelper.getInstance(this);
        listView = (ListView) findViewById(R.id.list);
        registerForContextMenu(listView);
        descriptionEdit = (FullWidthLengthEditView) findViewById(R.id.message_text);
        recentView = (TextView) findViewById(R.id.recent);
        descriptionEdit.addTextChangedListener(this);
        intentDescription = getIntent().getStringExtra("description");
        // With no starting signature, the counter shows the full 50 characters directly.
        if (!TextUtils.isEmpty(intentDescription)) {
            descriptionEdit.setTextAndSelection(intentDescription);
        } else {
            TextView countView = (TextView) findViewById(R.id.count);
            countView.setText(String.valueOf(50));
        }
        // The same 50-character limit is used by updateCountView to compute the remaining count.
        descriptionEdit.setMaxLength(50);

        recentDescription = getRecentDescription();
        // The recent line and its label are hidden when nothing is stored or when the stored value
        // equals the current signature.
        if (recentDescription == null || TextUtils.equals(recentDescription, intentDescription)) {
            recentView.setVisibility(View.GONE);
            recentDescription = intentDescription;
            findViewById(R.id.last_sign).setVisibility(View.GONE);
        } else {
            recentView.setText(recentPrefix + recentDescription);
        }
        // Baseline value; the send click overwrites it with the text that is actually sent.
        savedDescription = intentDescription;
        recentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                descriptionEdit.setTextAndSelection(recentDescription);
            }
        });
        descriptionList = loadDescriptions();
        adapter = new ArrayAdapter<String>(this, R.layout.xmpp_simple_list_item, descriptionList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new PersonalDescriptionItemClickListener(this));

        Button addButton = (Button) findViewById(R.id.add_button);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PersonalDescriptionActivity.this, AddDescriptionActivity.class);
                // Request code 0; onActivityResult reads the new phrase from the returned
                // "description" extra.
                intent.putExtra("from", 1);
                intent.putExtra("title", getString(R.string.add_signature));
                startActivityForResult(intent, 0);
            }
        });
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        String title = (String) listView.getItemAtPosition(info.position);
        // The delete menu is inflated only when the long-pressed row has a string behind it.
        if (title != null) {
            menu.setHeaderTitle(title);
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.webpage_context_menu, menu);
        }
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.delete:
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                int listIndex = info.position;
                String title = (String) listView.getItemAtPosition(info.position);
                if (title != null) {
                    int count = prefs.getInt(countKey, -1);
                    SharedPreferences.Editor editor = prefs.edit();
                    // Each later entry moves down one key, and then the last key is removed.
                    // Example: with count 4, deleting index 1 copies id2 into id1 and id3 into
                    // id2, removes id3, and stores a count of 3.
                    for (int i = listIndex; i < count - 1; i++) {
                        Object obj = prefs.getString(keyPrefix + (i + 1), null);
                        editor.putString(keyPrefix + i, (String) obj);
                    }
                    editor.remove(keyPrefix + (count - 1));
                    count -= 1;
                    // Keeps the field in step so that the next addition in onActivityResult writes
                    // to the correct free index.
                    this.count = count;
                    editor.putInt(countKey, count);
                    PrefsUtils.save(editor);
                    adapter.remove(title);
                    adapter.notifyDataSetChanged();
                }
                break;
        }
        return super.onContextItemSelected(item);
    }

    private void saveRecentDescription(String description) {
        // A null or empty value leaves the stored recent signature unchanged.
        if (description == null || TextUtils.isEmpty(description)) {
            return;
        }
        // apply writes asynchronously; the list entries are written through PrefsUtils.save
        // instead.
        prefs.edit().putString("recent_description", description).apply();
    }

    private String getRecentDescription() {
        return prefs.getString("recent_description", null);
    }

    private List<String> loadDescriptions() {
        List<String> descriptions = new ArrayList<String>();
        count = prefs.getInt(countKey, -1);
        // -1 means the list has never been stored, so it is seeded from the resource array and
        // written back with its count.
        if (count == -1) {
            SharedPreferences.Editor editor = prefs.edit();
            String[] defaultDescriptions = getResources().getStringArray(R.array.descriptions);
            count = defaultDescriptions.length;
            for (int i = 0; i < count; i++) {
                editor.putString(keyPrefix + i, defaultDescriptions[i]);
                descriptions.add(defaultDescriptions[i]);
            }
            editor.putInt(countKey, count);
            PrefsUtils.save(editor);
        } else {
            for (int i = 0; i < count; i++) {
                // A key missing within the counted range is read as an empty string.
                descriptions.add(prefs.getString(keyPrefix + i, ""));
            }
        }
        return descriptions;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The remaining-character counter is refreshed after every edit.
        updateCountView();
    }

    @Subscribe
    public void onVCardSet(VcardResult event) {
        // Results for other vcard fields are ignored, and the progress dialog stays up.
        if (event.type != VcardUpdateType.DESCRIPTION) {
            return;
        }
        removeDialog(0);
        switch (event.status) {
        case SUCCESS:
            Toast.makeText(this, R.string.personal_description_set_success, Toast.LENGTH_SHORT).show();
            // The starting signature is kept as "recent" only when the sent text differs from it
            // and it is not already one of the list phrases. Example: the screen opens with "A",
            // "B" is sent, and the list lacks "A", so "A" becomes recent. A null starting value is
            // dropped by saveRecentDescription.
            if (!TextUtils.equals(savedDescription, intentDescription) && !descriptionList.contains(intentDescription)) {
                saveRecentDescription(intentDescription);
            }
            finish();
            break;
        case ERROR:
            Toast.makeText(this, R.string.personal_description_set_failed, Toast.LENGTH_SHORT).show();
            break;
        case TIMEOUT:
            Toast.makeText(this, R.string.personal_description_set_timeout, Toast.LENGTH_SHORT).show();
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled add screen returns no data, so nothing is stored.
        if (data == null) {
            return;
        }
        String description = data.getStringExtra("description");
        if (!TextUtils.isEmpty(description)) {
            SharedPreferences.Editor editor = prefs.edit();
            // The phrase is written at index count before the increment. Example: with count 3 it
            // goes to id3, and the count becomes 4.
            editor.putString(keyPrefix + count, description);
            count += 1;
            editor.putInt(countKey, count);
            PrefsUtils.save(editor);
            adapter.add(description);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        Dialog dialog;
        switch (id) {
        case 0:
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.xmpp_avatar_setting));
            dialog = progressDialog;
            break;

        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    private void updateCountView() {
        TextView countView = (TextView) findViewById(R.id.count);
        // Example: 47 measured characters leave 3 in gray, while 50 or more leave 0 or less, shown
        // in red.
        int left = 50 - getEditTextLength();
        countView.setText(String.valueOf(left));
        if (left <= 0) {
            countView.setTextColor(Color.RED);
        } else {
            countView.setTextColor(Color.LTGRAY);
        }
    }

    private int getEditTextLength() {
        // The length is measured by the custom edit view, which is also what the 50-character
        // limit is applied to.
        return descriptionEdit.getTextLength();
    }
}
