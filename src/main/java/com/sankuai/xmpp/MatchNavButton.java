/*
 * Floating button over a conversation list that jumps to rows whose items have content.
 * refreshMatches rebuilds the match positions from the adapter. showButton and hideButton track
 * visibility in a flag so repeated calls do nothing, and setActive decides whether the button may
 * appear at all. Each click scrolls to the next match below the first visible row, wrapping to the
 * first match.
 */
package com.sankuai.xmpp;

import android.animation.ObjectAnimator;
import android.os.Build;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ConversationListAdapter;

public class MatchNavButton implements View.OnClickListener {
    private ListView listView;
    private View navView;
    private ConversationListAdapter adapter;
    /**
     * Absolute ListView positions, header rows included, in ascending adapter order.
     */
    private List<Integer> matchPositions;
    private boolean active;
    /**
     * Mirrors the view's visibility so showing and hiding each happen once per change.
     */
    private boolean visible;

    private TextView countText;

    public MatchNavButton(ListView listView, ConversationListAdapter adapter, View navView) {
        this.matchPositions = new ArrayList<Integer>();

        this.listView = listView;
        this.adapter = adapter;
        this.navView = navView;
        countText = (TextView) navView.findViewById(R.id.search_match_count);
        navView.setOnClickListener(this);
    }

    public void showButton() {
        // The count text is updated even when the button is already visible or inactive.
        countText.setText(matchPositions.size() + "");

        if (!visible && active) {
            navView.setVisibility(View.VISIBLE);
            navView.setClickable(true);
            visible = true;

            int sdkInt = Build.VERSION.SDK_INT;
            // The check is strictly greater than HONEYCOMB, so on that level and below the button
            // appears without animation and the icon is not made visible.
            if (sdkInt > Build.VERSION_CODES.HONEYCOMB) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(navView, "alpha", 0f, 1f);
                animator.setInterpolator(new LinearInterpolator());
                animator.setDuration(400).start();

                animator = ObjectAnimator.ofFloat(navView, "translationY", 100f, 0f);
                animator.setInterpolator(new BounceInterpolator());
                animator.setDuration(400).start();

                View iconView = navView.findViewById(R.id.search_layout_icon);
                iconView.setVisibility(View.VISIBLE);

                animator = ObjectAnimator.ofFloat(iconView, "alpha", 0f, 1f);
                animator.setInterpolator(new AnticipateInterpolator());
                animator.setDuration(500).start();
            }
        }
    }

    public void setActive(boolean active) {
        if (this.active != active) {
            this.active = active;

            // Activating with no matches hides the button instead of showing it.
            if (active && matchPositions.size() != 0) {
                showButton();
            } else {
                hideButton();
            }
        }
    }

    public void hideButton() {
        if (visible) {
            navView.setClickable(false);
            navView.setVisibility(View.GONE);
            navView.findViewById(R.id.search_layout_icon).setVisibility(View.INVISIBLE);
            visible = false;
        }
    }

    public void refreshMatches() {
        matchPositions.clear();

        int count = adapter.getCount();
        for (int j = 0; j < count; j++) {
            if (adapter.getItemAt(j).hasContent()) {
                // The header count is added because setSelection takes ListView positions: with 1
                // header, a match at adapter index 3 becomes position 4.
                matchPositions.add(listView.getHeaderViewsCount() + j);
            }
        }

        if (active) {
            if (matchPositions.size() != 0) {
                showButton();
            } else {
                hideButton();
            }
        }
    }

    @Override
    public void onClick(View view) {
        boolean set = false;

        int top = listView.getFirstVisiblePosition();
        if (top < listView.getHeaderViewsCount()) {
            top = listView.getHeaderViewsCount();
        }

        for (Integer position : matchPositions) {
            // Strictly greater, so a match on the top row is skipped: with top 4 and matches [4,
            // 9] the list moves to 9, and with matches [2, 4] it wraps to 2.
            if (position > top) {
                listView.setSelection(position);
                set = true;
                break;
            }
        }

        if (!set) {
            listView.setSelection(matchPositions.get(0));
        }
    }
}
