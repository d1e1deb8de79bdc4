/*
 * Value type for one topic, identified by taxonomy version, model version and topic code; equality
 * and hashing use all three fields.
 */
package app.ads.topics;

/** Represents a Topic to be used by Topics API. */
public final class Topic {
  public final long taxonomyVersion;
  public final long modelVersion;
  public final int topicCode;

  /**
   * The parameter order differs from the field order: topicCode comes second and modelVersion
   * last.
   */
  public Topic(long taxonomyVersion, int topicCode, long modelVersion) {
    this.taxonomyVersion = taxonomyVersion;
    this.modelVersion = modelVersion;
    this.topicCode = topicCode;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof Topic)) {
      return false;
    }

    Topic topic = (Topic) o;
    return taxonomyVersion == topic.taxonomyVersion
      && modelVersion == topic.modelVersion
      && topicCode == topic.topicCode;
  }

  @Override
  public int hashCode() {
    // The hash starts as taxonomyVersion's hash times 31 and is passed with modelVersion to a
    // helper, and topicCode's hash is added to that result.
    int result = Long.hashCode(taxonomyVersion) * 31;
    int combined = ai.onnxruntime.a_2.f(modelVersion, result, 31);
    return Integer.hashCode(topicCode) + combined;
  }

  @Override
  public String toString() {
    return ai.onnxruntime.a_2.p("Topic { ",
      ai.onnxruntime.a_2.s(new StringBuilder("TaxonomyVersion=").append(taxonomyVersion).append(", ModelVersion=")
        .append(modelVersion).append(", TopicCode="), topicCode, " }"));
  }
}
