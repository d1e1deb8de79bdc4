package app.ads.topics;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Objects;

/**
 * Represents a set of topics.
 */
public final class Topics {

  public final ArrayList topics;

  public Topics(ArrayList topics) {
    this.topics = topics;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof Topics)) {
      return false;
    }
    // Order doesn't matter. We create HashSet to avoid changing the input lists.
    HashSet<Topic> thisTopicsSet = new HashSet<>(topics);
    HashSet<Topic> oTopicsSet = new HashSet<>(((Topics) o).topics);
    // Both size and set must match: [a, a] and [a] differ by size, while [a, b] and [b, a] are
    // equal.
    return topics.size() == ((Topics) o).topics.size() && thisTopicsSet.equals(oTopicsSet);
  }

  @Override
  public int hashCode() {
    return Objects.hash(new HashSet<>(topics));
  }

  @Override
  public String toString() {
    return "Topics=" + topics;
  }
}
