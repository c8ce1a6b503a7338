/*
 * Completes a Google Play services bind for a ServiceClient. onServiceBound checks that the
 * binder's interface descriptor matches what the client expects, then wraps the binder in a
 * service interface, moves the client into its connected state and notifies the connected
 * listener. onFailure forwards a connection failure to the client's failed listener when one is
 * set.
 */
package unnamed;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.BaseGmsClient.BaseOnConnectionFailedListener;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.ServiceClient;

public final class ServiceConnectTask extends ClientCallbackTask {
   public final ServiceClient client;
   public final IBinder binder;

   public ServiceConnectTask(ServiceClient client, int code, IBinder binder, Bundle bundle) {
      super(client, code, bundle);
      this.client = client;
      this.binder = binder;
   }

   @Override
   public final boolean onServiceBound() {
      String descriptor;

      try {
         // A RemoteException here means the remote process is gone, so the bind is reported as
         // failed.
         Preconditions.checkNotNull(binder);
         descriptor = binder.getInterfaceDescriptor();
      } catch (RemoteException e) {
         Log.w("GmsClient", "service probably died");
         return false;
      }

      // A different descriptor means the binder belongs to another interface, so it is not
      // wrapped.
      if(!client.getServiceDescriptor().equals(descriptor)) {
         Log.w("GmsClient", "service descriptor mismatch: " + client.getServiceDescriptor() + descriptor);
         return false;
      }

      IInterface service = client.createServiceInterface(binder);
      // The state change is tried from 2, then from 3, to 4. If neither transition succeeds, the
      // connection is not completed and callbacks are not fired.
      if(service != null && (client.replaceState(2, 4, service) || client.replaceState(3, 4, service))) {
         // The pending connection is cleared only after the state has been replaced.
         client.pendingConnection = null;
         ConnectionCallbacksHolder callbacks = client.connectionCallbacks;
         if(callbacks != null) {
            ((ConnectedListener)callbacks.callbacks).onConnected();
         }

         return true;
      }

      return false;
   }

   @Override
   public final void onFailure(ConnectionResult status) {
      FailedListenerHolder holder = this.client.failedListener;
      if(holder != null) {
         ((BaseOnConnectionFailedListener)holder.listener).onConnectionFailed(status);
      }
   }
}
