/*
 * Immutable request setting that says whether fetching topics should record an observation;
 * equality and hashing depend only on that flag.
 */
package app.ads.topics;

/**
 * Configuration for retrieving Topics.
 */
public final class TopicsRequest {

  public final boolean shouldRecordObservation;

  public TopicsRequest(boolean shouldRecordObservation) {
    this.shouldRecordObservation = shouldRecordObservation;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof TopicsRequest)) {
      return false;
    }

    TopicsRequest that = (TopicsRequest) o;

    return shouldRecordObservation == that.shouldRecordObservation;
  }

  @Override
  public int hashCode() {
    // The constant offset is folded into the flag's hash, and equal requests still share a hash
    // because only the flag varies.
    return Boolean.hashCode(shouldRecordObservation) - 1244118056;
  }

  @Override
  public String toString() {
    return "GetTopicsRequest: adsSdkName=com.google.android.libraries.ads.mobile.sdk, shouldRecordObservation="
        + shouldRecordObservation;
  }
}
