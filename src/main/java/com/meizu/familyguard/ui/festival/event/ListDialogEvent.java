package com.meizu.familyguard.ui.festival.event;

import com.meizu.familyguard.ui.festival.config.FestivalListDialogConfig;

/** Show a list dialog; the item picked goes back to the page with requestId. */
public class ListDialogEvent extends FestivalEvent {
    public final String requestId;
    public final FestivalListDialogConfig config;

    public ListDialogEvent(String requestId, FestivalListDialogConfig config) {
        super(TYPE_LIST_DIALOG);
        this.requestId = requestId;
        this.config = config;
    }
}
