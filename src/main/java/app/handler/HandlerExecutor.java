/*
 * Lets code that expects an Executor hand its tasks to the handler of a HandlerOwner, with execute
 * passing each Runnable to that handler's post.
 */
package app.handler;

import threading.HandlerOwner;

import java.util.concurrent.Executor;

public final class HandlerExecutor implements Executor {

   public final HandlerOwner source;

   public HandlerExecutor(HandlerOwner source) {
      this.source = source;
   }

   @Override // java.util.concurrent.Executor
   public final void execute(Runnable command) {
      // The handler field is read again on every call rather than kept.
      this.source.handler.post(command);
   }
}
