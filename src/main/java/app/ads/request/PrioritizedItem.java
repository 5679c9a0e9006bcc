package app.ads.request;

import androidx.annotation.Nullable;

import com.google.auto.value.AutoValue;

/** Pairs an item with its priority. */
@AutoValue
public abstract class PrioritizedItem<T> {
    /** Returns the item's value. */
    public abstract T getValue();

    /** Returns the item's priority. */
    public abstract Priority getPriority();

    /**
     * Nullable, so callers must handle a missing limit. Neither factory below passes a limit
     * argument.
     */
    @Nullable
    public abstract Integer getLimit();

    /** Creates an instance with Priority.HIGHEST. */
    public static <T> PrioritizedItem<T> createHighest(T value) {
        // Highest priority, created with no limit.
        return new PrioritizedItemValue<T>(null, value, Priority.HIGHEST);
    }

    /** Creates an instance with Priority.DEFAULT. */
    public static <T> PrioritizedItem<T> createDefault(T value) {
        return new PrioritizedItemValue<T>(null, value, Priority.DEFAULT);
    }
}
