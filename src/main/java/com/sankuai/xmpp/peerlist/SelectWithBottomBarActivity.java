/*
 * Drives a contact-selection screen with a title bar and a horizontal strip of selected avatars.
 * It submits the chosen uids as a create-group or add-members request on the background bus. Picks
 * reported by the peer-list fragment through PeerSelectionCallback toggle an avatar in the strip
 * and refresh the confirm count, and tapping an avatar removes that uid and asks the fragment to
 * redraw. selectedUids backs the confirm count, the saved instance state and the submitted member
 * list, while chatId decides which request submitSelection sends. Avatar widths are tracked so an
 * all-selected button appears once the strip overflows its scroll view.
 */
package com.sankuai.xmpp.peerlist;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.google.inject.Inject;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sankuai.xmpp.BaseFragmentActivity;
import com.sankuai.xmpp.CheckAllParticipantFragment;
import com.sankuai.xmpp.R;

import java.util.HashSet;

import unnamed.ActivityTitleBar;
import unnamed.CreateRoomRequest;
import unnamed.ParticipantAddRequest;
import unnamed.PeerListRefreshable;
import unnamed.PeerSelectionCallback;
import unnamed.SelectionListener;
import unnamed.UserVcard;
import unnamed.VcardId;
import unnamed.VcardManager;
import unnamed.VcardType;

public class SelectWithBottomBarActivity extends BaseFragmentActivity implements View.OnClickListener, PeerSelectionCallback {

    private ActivityTitleBar bottomBar;
    /**
     * Survives recreation under the inviteList key written in onSaveInstanceState and is replaced
     * by the restored set in onCreate.
     */
    protected HashSet<Long> selectedUids = new HashSet<Long>();
    /**
     * 0 means no existing chat, so submitSelection creates a new group; any other value is the
     * group that members are added to.
     */
    protected long chatId;
    String errorText;
    String progressTitle;
    ProgressDialog progressDialog;

    @Inject
    protected VcardManager vcardController;

    /**
     * The screen's title bar, set up in onCreate; subclasses retitle it.
     */
    protected ActivityTitleBar getTitleBar() {
        return bottomBar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bottomBar = new ActivityTitleBar(this);
        bottomBar.prepareWindow();
        setContentView(R.layout.select_with_bottombar);
        bottomBar.initViews();
        bottomBar.setTitle(R.string.select_contacts_title);

        // After recreation the restored uids are replayed through toggleAvatar to rebuild the
        // strip. The confirm label is then set by updateConfirmButton below.
        if (savedInstanceState != null) {
            HashSet<Long> uids = (HashSet<Long>) savedInstanceState.getSerializable("inviteList");
            if (uids != null){ selectedUids = uids; }
            for (Long uid : selectedUids){
                toggleAvatar(uid);
            }
        }

        // The right button only reports the current count to onSelectedCountChanged, which does
        // nothing here; a subclass overrides that hook to act on confirm.
        bottomBar.setRightClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                int selectedCount = selectedUids.size();
                onSelectedCountChanged(selectedCount);
            }
        });
        updateConfirmButton();
        // The left button scrolls the current content fragment back to the top when it implements
        // SelectionListener.
        bottomBar.setLeftClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.contentPanel);
                if (fragment instanceof SelectionListener) {
                    ((SelectionListener)fragment).scrollToTop();
                }
            }
        });

        findViewById(R.id.allSelectedButton).setOnClickListener(this);

        // The progress and error texts are read once here and reused by submitSelection and
        // onRequestFailed.
        progressDialog = new ProgressDialog(SelectWithBottomBarActivity.this);
        progressTitle = getString(R.string.create_group_description2);
        errorText = getString(R.string.create_group_error);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("inviteList", selectedUids);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.allSelectedButton) {
            CheckAllParticipantFragment fFragment = new CheckAllParticipantFragment();
            fFragment.setAllParticipants(selectedUids);
            // Replaces the list with a fragment showing every selected uid and adds it to the back
            // stack, so Back returns to the list.
            getSupportFragmentManager().beginTransaction().replace(R.id.contentPanel, fFragment).addToBackStack((String) null).commit();
        }
    }

    protected void onSelectedCountChanged(int count){

    }

    /**
     * Shows progress, then posts the request chosen by chatId; the dialog is closed only through
     * hideProgress or onRequestFailed.
     */
    protected void submitSelection() {
        showProgress(progressTitle);
        if (0 == chatId){
            postCreateGroup();
        }
        else{
            postAddMembers();
        }
    }

    private void postCreateGroup() {
        CreateRoomRequest request = new CreateRoomRequest();
        // A uid of 0 is removed from selectedUids itself, not only from the copy, before the
        // member set is built.
        if (selectedUids != null && selectedUids.contains(0L)) {
            selectedUids.remove(0L);
        }
        HashSet<Long> memberIds = new HashSet<Long>(selectedUids);

        // The intent's uid, when non-zero, is always added. For example, one selected uid plus an
        // intent uid of 42 gives a request carrying two ids.
        long uid = getIntent().getLongExtra("uid", 0);
        if (uid != 0) {
            memberIds.add(uid);
        }

        // 当成员列表大于0时执行创建请求
        if (memberIds.size() > 0) {
            request.memberIds = new HashSet<Long>();
            request.memberIds.addAll(memberIds);
            backgroundBus.post(request);
        }
    }

    protected void postAddMembers() {
        HashSet<Long> memberIds = new HashSet<Long>(selectedUids);

        long uid = getIntent().getLongExtra("uid", 0);
        if (uid != 0) {
            memberIds.add(uid);
        }

        // 当成员列表大于0时执行添加成员请求
        if (memberIds.size() > 0) {
            ParticipantAddRequest request = new ParticipantAddRequest();
            request.memberIds = memberIds;
            request.groupId = chatId;
            backgroundBus.post(request);
        }
    }

    /**
     * Dismisses the progress dialog and shows the error text read in onCreate.
     */
    protected void onRequestFailed() {
        progressDialog.dismiss();
        Toast.makeText(SelectWithBottomBarActivity.this, errorText, Toast.LENGTH_SHORT).show();
    }

    protected void showProgress(String title) {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        // When the dialog is already open, a call only replaces its message.
        progressDialog.setMessage(title);
    }

    protected void hideProgress() {
        progressDialog.dismiss();
    }

    public ActivityTitleBar getBottomBar(){
        return bottomBar;
    }

    public void hideScrollBar(){
        if (findViewById(R.id.bottomScroll).getVisibility() != View.GONE){
            findViewById(R.id.bottomScroll).setVisibility(View.GONE);
        }
    }

    public void showScrollBar(){
        if (findViewById(R.id.bottomScroll).getVisibility() != View.VISIBLE){
            findViewById(R.id.bottomScroll).setVisibility(View.VISIBLE);
        }
    }

    public HashSet getSelectedUids(){
        return selectedUids;
    }

    @Override
    public void onPeerChecked(long uid) {
        toggleAvatar(uid);
        updateConfirmButton();
    }

    @Override
    public void onPeerUnchecked(long uid) {
        toggleAvatar(uid);
    }

    @Override
    public void onSearchTextChanged(String text) {
        // While search text is present the right button shows that text; clearing it restores the
        // confirm label or hides the button.
        if (!TextUtils.isEmpty(text)) {
            bottomBar.setRightText(text);
            bottomBar.showRight();
        } else {
            updateConfirmButton();
        }
    }

    final void updateConfirmButton() {
        // For example, three selected uids label the button with (3); an empty set hides it.
        int selected = selectedUids.size();
        if (selected > 0) {
            bottomBar.setRightText("确认(" + selected + ")");
            bottomBar.showRight();
        } else {
            bottomBar.hideRight();
        }
    }

    /**
     * Acts as a toggle keyed by view tag: an avatar tagged with uid is removed, otherwise a new
     * one is built and inserted at the front. findViewWithTag compares tags with equals, so a Long
     * with the same value finds the avatar.
     */
    protected void toggleAvatar(final Long uid){
        final ViewGroup avatarPanel = (ViewGroup) findViewById(R.id.avatars);
        View view = avatarPanel.findViewWithTag(uid);
        if (view != null){
            avatarPanel.removeView(view);
            removeAvatarView(avatarPanel, view);
            // When the last avatar goes, the search box returns to full width and shows its hint
            // again.
            if (avatarPanel.getChildCount() <= 0){
                updateSearchHint(ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
        else{
            SimpleDraweeView view1 = new SimpleDraweeView(this);
            view1.setAdjustViewBounds(true);
            boolean isRobot = false;

            // The placeholder is the default avatar, or the robot one when the vcard type is 2. A
            // non-empty email field on the vcard is parsed as the image URI; otherwise a res URI
            // for the placeholder resource is used.
            UserVcard userVcard = (UserVcard) vcardController.getContact(new VcardId(uid, VcardType.UTYPE));
            int resourceId = R.drawable.default_avatar;
            Uri uri = null;
            if (userVcard != null) {
                isRobot = userVcard.getType() == 2;
                if (isRobot) {
                    resourceId = R.drawable.default_avatar_robot;
                }
                if (!TextUtils.isEmpty(userVcard.getEmail())){
                    uri = Uri.parse(userVcard.getEmail());
                }
            }
            if (null == uri) {
                uri = Uri.parse("res://com.sankuai.xmpp/" + resourceId);
            }

            view1.setHierarchy(new GenericDraweeHierarchyBuilder(getResources())
                    .setRoundingParams(RoundingParams.fromCornersRadius(getResources().getDimension(R.dimen.default_group_lb)))
                    .setPlaceholderImage(getResources().getDrawable(resourceId), ScalingUtils.ScaleType.CENTER_INSIDE)
                    .build());

            view1.setImageURI(uri);

            // Checked before the add, so it fires only for the first avatar, which shrinks the
            // search box to wrap content and clears its hint.
            if (avatarPanel.getChildCount() <= 0){
                updateSearchHint(ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            // toggleAvatar and avatarClickListener both identify this avatar by its tag.
            view1.setTag(uid);
            view1.setOnClickListener(avatarClickListener);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.height = getResources().getDimensionPixelSize(R.dimen.selected_avatar_size);
            layoutParams.width = getResources().getDimensionPixelSize(R.dimen.selected_avatar_width);
            layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.selected_avatar_margin);
            layoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.selected_avatar_margin);

            Animation animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
            animation.setDuration(1000L);
            view1.startAnimation(animation);
            // Avatars are inserted at index 0, so the newest is leftmost. The posted fullScroll to
            // the left runs after layout so that the newest avatar is in view.
            addAvatarView(avatarPanel, view1, layoutParams);

            final HorizontalScrollView scrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(HorizontalScrollView.FOCUS_LEFT);
                }
            });
        }
    }

    /**
     * Tapping an avatar deselects its uid and asks the content fragment to redraw when it
     * implements PeerListRefreshable. The view is removed before removeAvatarView so that method
     * counts only the avatars left.
     */
    private View.OnClickListener avatarClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            final ViewGroup avatarPanel = (ViewGroup) findViewById(R.id.avatars);
            Long uid = (Long)view.getTag();
            if (selectedUids.contains(uid)){
                selectedUids.remove(uid);
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.contentPanel);
                if (fragment instanceof PeerListRefreshable){
                    ((PeerListRefreshable)fragment).refreshAdapter();
                }
            }
            avatarPanel.removeView(view);
            updateConfirmButton();
            removeAvatarView(avatarPanel, view);
            if (avatarPanel.getChildCount() <= 0){
                updateSearchHint(ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    };

    /**
     * Empties the strip and resets the search box and confirm button; selectedUids itself is not
     * cleared here.
     */
    protected void clearAvatars() {
        ViewGroup avatarPanel = (ViewGroup) findViewById(R.id.avatars);
        avatarPanel.removeAllViews();
        updateSearchHint(ViewGroup.LayoutParams.MATCH_PARENT);
        updateConfirmButton();
    }

    protected void addAvatarView(ViewGroup avatarPanel, View view, final LinearLayout.LayoutParams layoutParams) {
        final HorizontalScrollView scrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
        final Button selectButton = (Button) findViewById(R.id.allSelectedButton);
        int selectedCount = avatarPanel.getChildCount();
        // The estimate counts the new avatar and doubles leftMargin, which equals left plus right
        // because toggleAvatar sets both margins alike. With 2 existing avatars, width 40 and
        // margin 5, (2+1)*(40+10)=150, so a 140-pixel scroll view shows the button; with no
        // earlier avatar it stays hidden.
        int totalLength = (selectedCount+1) * (layoutParams.width + layoutParams.leftMargin*2);
        avatarPanel.addView(view, 0, layoutParams);
        if ((totalLength >= scrollView.getWidth()) && selectedCount>0){
            if (selectButton.getVisibility() != View.VISIBLE){
                selectButton.setVisibility(View.VISIBLE);
            }
        }
        else if (selectButton.getVisibility() != View.GONE){
            selectButton.setVisibility(View.GONE);
        }
    }

    private void updateSearchHint(int width){
        TextView searchBox=(TextView)findViewById(R.id.hint);

        // WRAP_CONTENT clears the hint so the box fits beside the avatars; any other width, as
        // passed here MATCH_PARENT, restores the hint.
        if (width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            searchBox.setHint("");
        } else {
            searchBox.setHint(R.string.search_hint);
        }

        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(width,ViewGroup.LayoutParams.MATCH_PARENT);
        searchBox.setLayoutParams(params);
    }


    protected void removeAvatarView(ViewGroup avatarPanel, View view) {
        // Expects view to be already removed from avatarPanel, so the child count is the avatars
        // left. It only acts while the all-selected button is showing.
        final Button selectButton = (Button) findViewById(R.id.allSelectedButton);
        if (selectButton.getVisibility() != View.GONE){
            final HorizontalScrollView scrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
            int selectedCount = avatarPanel.getChildCount();
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)view.getLayoutParams();
            int margins = 2*layoutParams.leftMargin;
            int width = view.getWidth();
            // With 3 avatars left, width 40 and margins 10, 3*50=150 is below a 120-pixel scroll
            // view plus a 40-pixel button (160), so the button is hidden.
            int totalLength = selectedCount * (width+margins);

            //如果当前显示的头像控件总长度已经小于scrollView宽度+按钮宽度,则隐藏按钮

            if (totalLength < (scrollView.getWidth()+selectButton.getWidth())){
                selectButton.setVisibility(View.GONE);
            }
        }
    }

}
