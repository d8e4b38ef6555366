package app.flow;

import query.GroupQueryListener;
import scope.ScopeBase;

public abstract class BaseHandler extends ScopeBase implements Listener, Emitter {

  public abstract void dispatchSignal(GroupQueryListener signal);

  public abstract boolean handleFailure(Throwable throwable);

  protected BaseHandler() {
    super(null, false);
  }
}
