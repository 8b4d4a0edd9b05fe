package com.meizu.familyguard.ui.festival.event;

/**
 * Something the festival page asked the screen to do. Types: 0 exit, 1 http result, 2 alert
 * dialog, 3 list dialog.
 */
public class FestivalEvent {
    public static final int TYPE_EXIT = 0;
    public static final int TYPE_HTTP_RESULT = 1;
    public static final int TYPE_ALERT_DIALOG = 2;
    public static final int TYPE_LIST_DIALOG = 3;

    private final int type;

    public FestivalEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
