/*
 * Holds the views of one timeline row for TimelineAdapter, looking each up by id once when the
 * holder is created.
 */
package com.meizu.familyguard.ui.timeline;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.meizu.sceneinfo.R;

public class TimelineViewHolder extends RecyclerView.ViewHolder {

    public final ImageView avatarView;

    /**
     * May be null, like headerText, when the inflated layout lacks that id; TimelineAdapter checks
     * both before use.
     */
    public final View statusView;

    public final TextView titleText;

    public final TextView subtitleText;

    public final TextView timeText;

    public final TextView headerText;

    /**
     * Hidden as a whole when an item has no actions. button3 serves a single action, while button1
     * and button2 serve two.
     */
    public final View buttonContainer;

    public final Button firstButton;

    public final Button secondButton;

    public final Button thirdButton;

    public TimelineViewHolder(@NonNull View itemView) {
        super(itemView);
        avatarView = itemView.findViewById(R.id.avatar);
        statusView = itemView.findViewById(R.id.status);
        titleText = itemView.findViewById(R.id.text1);
        subtitleText = itemView.findViewById(R.id.text2);
        timeText = itemView.findViewById(R.id.text3);
        headerText = itemView.findViewById(R.id.header);
        buttonContainer = itemView.findViewById(R.id.button_container);
        firstButton = itemView.findViewById(R.id.button1);
        secondButton = itemView.findViewById(R.id.button2);
        thirdButton = itemView.findViewById(R.id.button3);
    }
}
