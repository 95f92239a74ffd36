/*
 * Holds ad options that cannot change after construction: hidden, clickable, active and pinned
 * flags, a title and URL, and start and end times as boxed Longs that may be null. The constructor
 * is private, and the class builds a single instance, EMPTY, with every flag false and every
 * reference null.
 */
package model;

import service.ServiceApi;

public final class AdSettings implements ServiceApi.Options {
    /**
     * Arguments follow the constructor's order (hidden, clickable, url, active, title, pinned,
     * startDate, endDate), not the order of the fields.
     */
    public static final AdSettings EMPTY = new AdSettings(false, false, null, false, null, false, null, null);

    private final Long startDate;
    private final String title;
    private final Long endDate;
    private final String url;
    private final boolean clickable;
    private final boolean active;
    private final boolean hidden;
    private final boolean pinned;

    private AdSettings(boolean hidden, boolean clickable, String url, boolean active, String title, boolean pinned, Long startDate, Long endDate) {
        this.hidden = hidden;
        this.clickable = clickable;
        this.url = url;
        this.active = active;
        this.pinned = pinned;
        this.title = title;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    /**
     * Returns a boxed value; for EMPTY it is null, so unboxing it to long throws.
     */
    public final Long getStartDate() {
        return startDate;
    }

    public final String getTitle() {
        return title;
    }

    public final Long getEndDate() {
        return endDate;
    }

    public final String getUrl() {
        return url;
    }

    public final boolean isActive() {
        return active;
    }

    public final boolean isClickable() {
        return clickable;
    }

    public final boolean isHidden() {
        return hidden;
    }

    public final boolean isPinned() {
        return pinned;
    }

    public static final class Companion {
    }
}
