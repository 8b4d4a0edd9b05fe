package com.meizu.digitalwellbeing.server.usage;

/** One app switch the usage analyzer noted: a package started or stopped, or a query/day mark. */
class Event {

    enum Type {
        START,
        STOP,
        QUERY_END,
        DAY_START
    }

    final String packageName;
    final long time;
    final Type type;

    Event(String packageName, long time, Type type) {
        this.packageName = packageName;
        this.time = time;
        this.type = type;
    }

    @Override
    public String toString() {
        return "Event{" + type + " " + packageName + " at " + time + '}';
    }
}
