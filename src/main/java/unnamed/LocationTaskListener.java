/*
 * Bridges location and task callbacks into one MethodResult reply. A position fix is turned into a
 * map by LocationUtils and sent as success. A numeric error is mapped through ErrorCodes. A
 * finished Task reports its result or a structured error.
 */
package unnamed;

import android.location.Location;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public final class LocationTaskListener implements PositionListener, OnCompleteListener<Object>, ErrorListener {
   public final int kind;
   public final MethodResult callback;

   /**
    * The owner argument is not stored, and kind is fixed at 0.
    */
   public LocationTaskListener(ListenerOwner owner, MethodResult callback) {
      this.kind = 0;
      this.callback = callback;
   }

   public LocationTaskListener(MethodResult callback, int kind) {
      this.kind = kind;
      this.callback = callback;
   }

   @Override
   public void onError(int code) {
      // ErrorCodes turns the numeric code into a string code and a description, which are sent
      // with null details.
      switch(this.kind) {
      case 2:
         this.callback.error(ErrorCodes.code(code), ErrorCodes.description(code), null);
         return;
      default:
         this.callback.error(ErrorCodes.code(code), ErrorCodes.description(code), null);
      }
   }

   @Override
   public void onLocation(Location location) {
      this.callback.success(LocationUtils.toMap(location));
   }

   @Override
   public void onComplete(Task<Object> task) {
      MethodResult callback = this.callback;
      if(task.isSuccessful()) {
         callback.success(task.getResult());
      } else {
         // The top-level message stays null when the task has no exception, while the details map
         // falls back to generic text.
         String message = null;
         Throwable exception = task.getException();
         if(exception != null) {
            message = exception.getMessage();
         }

         Map<String, Object> details = new HashMap<>();
         details.put("code", "unknown");
         if(exception != null) {
            details.put("message", exception.getMessage());
         } else {
            details.put("message", "An unknown error has occurred.");
         }

         // Every failure is reported under the "firebase_messaging" code, with details code
         // "unknown".
         callback.error("firebase_messaging", message, details);
      }
   }
}
