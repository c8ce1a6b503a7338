package unnamed;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.gms.common.internal.Preconditions;

public final class ServiceConnectTask extends ClientCallbackTask {
   public final com.google.android.gms.common.internal.a client;
   public final IBinder binder;

   public ServiceConnectTask(com.google.android.gms.common.internal.a client, int code, IBinder binder, Bundle bundle) {
      super(client, code, bundle);
      this.client = client;
      this.binder = binder;
   }

   @Override
   public final boolean onServiceBound() {
      IBinder binder = this.binder;
      String descriptor;

      try {
         Preconditions.checkNotNull(binder);
         descriptor = ((IBinder)binder).getInterfaceDescriptor();
      } catch (RemoteException e) {
         Log.w("GmsClient", "service probably died");
         return false;
      }

      com.google.android.gms.common.internal.a client = this.client;
      if(!client.j().equals(descriptor)) {
         String expected = client.j();
         int expectedLength = expected.length();
         int actualLength = String.valueOf(descriptor).length();
         Log.w("GmsClient",
               new StringBuilder(expectedLength + 34 + actualLength).append("service descriptor mismatch: ").append(expected)
               .append("").append(descriptor).toString());
         return false;
      }

      IInterface service = client.a(binder);
      if(service != null && (client.r(2, 4, service) || client.r(3, 4, service))) {
         client.t = null;
         ConnectionCallbacksHolder callbacks = client.n;
         if(callbacks != null) {
            ((ConnectedListener)callbacks.callbacks).onConnected();
         }

         return true;
      }

      return false;
   }

   @Override
   public final void onFailure(ConnectionStatus status) {
      FailedListenerHolder holder = this.client.o;
      if(holder != null) {
         ((ConnectionFailedListener)holder.listener).onConnectionFailed(status);
      }

      System.currentTimeMillis();
   }
}
