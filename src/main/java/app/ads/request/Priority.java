package app.ads.request;

/** Priority of a PrioritizedItem, lowest first. */
public enum Priority {
    DEFAULT,
    HIGHEST
}
