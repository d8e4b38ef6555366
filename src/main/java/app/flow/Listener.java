package app.flow;

import scope.Scope;

public interface Listener extends Scope, Emitter {

}
