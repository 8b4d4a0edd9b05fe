package com.meizu.flyme.policy.sdk;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The base event class. Instances are created through subclasses of
 * {@link AnalyticsEventBuilder}.
 */
public class BaseEvent {

  private final String eventId;
  private final List<EventItem> events;
  private final long timestamp;

  /** Don't use this directly, use {@link AnalyticsEventBuilder} subclasses instead. */
  protected BaseEvent(AnalyticsEventBuilder<?> builder) {
    // Both the event list and the id must be present, and the id must be non-empty, or
    // construction fails.
    Checks.checkNotNull(builder.events);
    Checks.checkNotNull(builder.eventId);
    Checks.checkArgument(!builder.eventId.isEmpty(), "eventId cannot be empty");
    // The builder's list is kept without a copy.
    events = builder.events;
    timestamp = builder.timestamp;
    eventId = builder.eventId;
  }

  public String getEventId() {
    return eventId;
  }

  /** Get a copy of the list of events. */
  public List<EventItem> getEvents() {
    // A new list each call, so callers cannot change the event's own list.
    return new ArrayList<>(events);
  }

  public long getTimestamp() {
    return timestamp;
  }

  /**
   * Adds id under "ei" and timestamp under "ts" as a decimal string, e.g. 1500 becomes "1500";
   * returns the same map for chaining.
   */
  protected ParamMap populateParams(ParamMap params) {
    params.put("ei", getEventId());
    params.put("ts", Long.toString(getTimestamp()));
    return params;
  }

  /**
   * The base event builder class. Note that all methods of this class return the subclass
   * rather than the abstract superclass so you don't need to cast back to subclass before
   * calling setters of the parent classes.
   *
   * @param <T> the builder subclass
   */
  public static abstract class AnalyticsEventBuilder<T extends AnalyticsEventBuilder<T>> {

    private List<EventItem> events = new LinkedList<>();
    /**
     * Both defaults are fixed when the builder is created, not when the event is built.
     */
    private long timestamp = System.currentTimeMillis();
    private String eventId = EventIds.generate();

    /**
     * Set the timestamp for the event.
     *
     * <p>By default, it is set to the time the builder was created, but you can override
     * that if needed with this method.
     *
     * @param ts the timestamp in milliseconds
     * @return the builder which allows method chaining
     */
    public T setTimestamp(long ts) {
      timestamp = ts;
      // self() returns the subclass so chained calls keep the subclass type.
      return self();
    }

    /** Returns the builder subclass for fluent builder behaviors. */
    protected abstract T self();
  }
}
