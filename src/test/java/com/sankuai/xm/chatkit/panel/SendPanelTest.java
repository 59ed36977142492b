package com.sankuai.xm.chatkit.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import unnamed.ChatViewIds;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SendPanelTest {

    @Test
    public void pickingASmileyInsertsItsTextIntoTheInputBox() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SendPanel sendPanel = new SendPanel(activity);
        activity.setContentView(sendPanel);
        sendPanel.setControllers(new PanelBuilder(activity).build());

        sendPanel.findViewById(ChatViewIds.open_smiley).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(sendPanel.hasExtraContent());

        GridView grid = findGrid(sendPanel.getExtraPanelLayout());
        View cell = grid.getAdapter().getView(1, null, grid);
        grid.performItemClick(cell, 1, grid.getAdapter().getItemId(1));

        EditText edit = (EditText) sendPanel.findViewById(ChatViewIds.edit);
        assertEquals("[smiley1]", edit.getText().toString());
    }

    private static GridView findGrid(View view) {
        if (view instanceof GridView && ((GridView) view).getAdapter() != null) {
            return (GridView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                GridView grid = findGrid(group.getChildAt(i));
                if (grid != null) {
                    return grid;
                }
            }
        }
        return null;
    }
}
