package com.meizu.familyguard.ui.festival.event;

/** The answer to a request the page made, to hand back to it with requestId. */
public class HttpResultEvent extends FestivalEvent {
    public final String requestId;
    public final String response;

    public HttpResultEvent(String requestId, String response) {
        super(TYPE_HTTP_RESULT);
        this.requestId = requestId;
        this.response = response;
    }
}
