package app.flow;

import coroutine.Continuation;

public interface Emitter {

  Object emit(Object signal, Continuation continuation);

  Object transform(Object signal);
}
