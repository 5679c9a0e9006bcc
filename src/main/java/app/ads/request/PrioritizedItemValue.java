/*
 * Immutable value for a PrioritizedItem: the constructor requires value and priority and accepts a
 * null limit, and equals, hashCode and toString all use those same three fields, so equal items
 * hash alike.
 */
package app.ads.request;

import androidx.annotation.Nullable;

/** The value class of PrioritizedItem, written by hand in the form AutoValue would generate. */
final class PrioritizedItemValue<T> extends PrioritizedItem<T> {

    @Nullable
    private final Integer limit;
    private final T value;
    private final Priority priority;

    PrioritizedItemValue(@Nullable Integer limit, T value, Priority priority) {
        if (value == null) {
            throw new NullPointerException("Null value");
        }
        if (priority == null) {
            throw new NullPointerException("Null priority");
        }
        this.limit = limit;
        this.value = value;
        this.priority = priority;
    }

    @Override
    public T getValue() {
        return value;
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    @Nullable
    @Override
    public Integer getLimit() {
        return limit;
    }

    @Override
    public String toString() {
        return "PrioritizedItem{value=" + value + ", priority=" + priority + ", limit=" + limit + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof PrioritizedItem) {
            PrioritizedItem<?> that = (PrioritizedItem<?>) o;
            // Reads the other side through its getters, so an item equals any PrioritizedItem with
            // the same value, priority and limit; two null limits count as equal.
            return value.equals(that.getValue())
                    && priority.equals(that.getPriority())
                    && (limit == null ? that.getLimit() == null : limit.equals(that.getLimit()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each field is XORed in and the result multiplied by 1000003; a null limit adds 0, so it
        // hashes the same as a limit of 0.
        int h = 1000003;
        h ^= value.hashCode();
        h *= 1000003;
        h ^= priority.hashCode();
        h *= 1000003;
        h ^= (limit == null) ? 0 : limit.hashCode();
        return h;
    }
}
