/*
 * Kotlin no-argument function object whose invoke ends the process with exit status 0; one shared
 * instance serves every caller.
 */
package app.consent;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

// Terminates the process
public final class ExitAppAction extends Lambda implements Function0 {
   public static final ExitAppAction instance = new ExitAppAction();

   @Override
   public final Object invoke() {
      System.exit(0);
      return Unit.INSTANCE;
   }

   public ExitAppAction() {
      super(0);
   }
}
