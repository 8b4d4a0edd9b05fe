package com.meizu.familyguard.ui.festival.event;

import com.meizu.familyguard.ui.festival.config.FestivalDialogConfig;

/** Show an alert dialog; the button pressed goes back to the page with requestId. */
public class AlertDialogEvent extends FestivalEvent {
    public final String requestId;
    public final FestivalDialogConfig config;

    public AlertDialogEvent(String requestId, FestivalDialogConfig config) {
        super(TYPE_ALERT_DIALOG);
        this.requestId = requestId;
        this.config = config;
    }
}
