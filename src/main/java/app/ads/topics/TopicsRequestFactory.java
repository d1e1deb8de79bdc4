/*
 * Wraps a TopicsManager and turns a TopicsRequest into the platform GetTopicsRequest; the variant
 * chosen at construction decides whether this class or TopicsManagerWrapper does the conversion.
 */
package app.ads.topics;

import android.adservices.topics.GetTopicsRequest;
import android.adservices.topics.TopicsManager;

import topicsapi.TopicsRequestBuilders;

/**
 * Builds the platform request from the observation flag for variants 0 and 2; other variants
 * use the base conversion.
 */
public final class TopicsRequestFactory extends TopicsManagerWrapper {
  public final int variant;

  public TopicsRequestFactory(TopicsManager manager, int variant) {
    super(manager);
    this.variant = variant;
  }

  @Override
  public GetTopicsRequest buildRequest(TopicsRequest topicsRequest) {
    switch (variant) {
      // Cases 0 and 2 are identical: a prepared builder gets only the observation flag before
      // build, so a change to one must be copied to the other.
      case 0: {
        GetTopicsRequest request = TopicsRequestBuilders.prepareBuilder(TopicsRequestBuilders.createBuilder())
            .setShouldRecordObservation(topicsRequest.shouldRecordObservation).build();
        return request;
      }
      case 2: {
        GetTopicsRequest request = TopicsRequestBuilders.prepareBuilder(TopicsRequestBuilders.createBuilder())
            .setShouldRecordObservation(topicsRequest.shouldRecordObservation).build();
        return request;
      }
      default:
        return super.buildRequest(topicsRequest);
    }
  }
}
