/*
 * Drives FetchTask and SuspendInvokeContinuation from Java with hand-made continuations. run
 * starts a SuspendBlock by resuming with Unit and waits for the completion, which receives a
 * Kotlin Result. throwOnFailure rethrows a failure, so a success comes back as the value itself. A
 * FetchTask's invoke is passed as the block by method reference.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.content.ContextWrapper;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FetchTaskTest {
   /** Runs the block as the app runs a suspend block, and waits for its result. */
   private static Object run(SuspendBlock block) throws Exception {
      CompletableFuture<Object> done = new CompletableFuture<>();
      new SuspendInvokeContinuation(block, new Continuation<Object>() {
         @Override
         public CoroutineContext getContext() {
            return EmptyCoroutineContext.INSTANCE;
         }

         @Override
         public void resumeWith(Object result) {
            done.complete(result);
         }
      }).resumeWith(Unit.INSTANCE);
      // Gives up after five seconds, so a resume that never comes fails the test instead of
      // hanging it.
      Object result = done.get(5, TimeUnit.SECONDS);
      ResultKt.throwOnFailure(result);
      return result;
   }

   /**
    * Two tasks sharing one holder use the repository of its context, so the second answer holds
    * both amounts. A task built before the holder switches to a wrapper context writes to that
    * wrapper's fresh repository, which shows that the context is read when the task runs, not when
    * it is built.
    */
   @Test
   public void storesTheAmountInTheRepositoryOfTheHoldersCurrentContext() throws Exception {
      Context first = RuntimeEnvironment.getApplication();
      ContextHolder holder = new ContextHolder(first);
      assertEquals(Map.of("volume", 0.5), run(new FetchTask("volume", holder, 0.5)::invoke));
      assertEquals(Map.of("volume", 0.5, "speed", 1.25), run(new FetchTask("speed", holder, 1.25)::invoke));

      FetchTask later = new FetchTask("volume", holder, 0.75);
      holder.setContext(new ContextWrapper(first));
      assertEquals(Map.of("volume", 0.75), run(later::invoke));
   }

   /**
    * With a null completion, the continuation can still be stepped by hand. The first step runs
    * the block, which suspends. The second passes its result straight through without running the
    * block again, and a third is refused with the completed-coroutine message.
    */
   @Test
   public void suspendBlockRunsOncePassesItsLaterResultOnAndRefusesMore() {
      int[] runs = {0};
      SuspendInvokeContinuation continuation = new SuspendInvokeContinuation(c -> {
         runs[0]++;
         return IntrinsicsKt.getCOROUTINE_SUSPENDED();
      }, null);
      assertSame(IntrinsicsKt.getCOROUTINE_SUSPENDED(), continuation.invokeSuspend(Unit.INSTANCE));
      assertEquals("later", continuation.invokeSuspend("later"));
      IllegalStateException refused = assertThrows(IllegalStateException.class, () -> continuation.invokeSuspend("again"));
      assertEquals("This coroutine had already completed", refused.getMessage());
      assertEquals(1, runs[0]);
   }

   /**
    * A failure handed to the first step is thrown rather than answered.
    */
   @Test
   public void suspendBlockPassesAFailureOn() {
      SuspendInvokeContinuation continuation = new SuspendInvokeContinuation(c -> "ran", null);
      assertThrows(ArithmeticException.class, () -> continuation.invokeSuspend(ResultKt.createFailure(new ArithmeticException())));
   }
}
