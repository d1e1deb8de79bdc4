/*
 * Stores the state of a suspended TopicsManagerWrapper.getTopics call; invokeSuspend records the
 * delivered result and re-enters getTopics with itself so execution resumes.
 */
package app.ads.topics;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** Continuation for the suspending {@link TopicsManagerWrapper#getTopics} call. */
public final class GetTopicsContinuation extends ContinuationImpl {

  public TopicsManagerWrapper savedManager;
  public Object result;
  public int label;
  public final TopicsManagerWrapper owner;

  public GetTopicsContinuation(TopicsManagerWrapper owner, Continuation completion) {
    super(completion);
    this.owner = owner;
  }

  @Override
  public final Object invokeSuspend(Object result) {
    this.result = result;
    // Sets the sign bit of label and leaves its lower bits intact as the resume point.
    label |= Integer.MIN_VALUE;
    return TopicsManagerWrapper.getTopics(owner, null, this);
  }

}
