package cn.m4399.ad.core.view;

import android.view.ViewGroup;
import android.widget.TextView;

import cn.m4399.ad.model.action.AdAction;

/**
 * Fills an ad's action area: the action's description and the text of what a click does.
 */
public class ActionViewInflater {

    public void inflate(AdAction action, ViewGroup container) {
        TextView description = new TextView(container.getContext());
        description.setText(action.getShortDesc());
        container.addView(description);

        TextView button = new TextView(container.getContext());
        button.setText(action.getActionText());
        container.addView(button);
    }
}
