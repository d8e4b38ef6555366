package app.flow;

import continuations.ContinuationBase;
import coroutine.Continuation;
import functions.NoArgAction;
import suspending.SuspendCalls;

public final class SuspendStateMachine extends ContinuationBase {

  public int state;
  public Object result;

  public NoArgAction context;

  public SuspendStateMachine(Continuation completion) {
    super(completion);
  }

  @Override
  public final Object invokeSuspend(Object obj) {
    this.result = obj;
    // mark the call as a resumption of this state machine
    this.state |= Integer.MIN_VALUE;
    return SuspendCalls.call(null, null, this);
  }
}
