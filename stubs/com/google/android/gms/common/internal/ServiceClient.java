/*
 * Stand-in for the Google Play services client base class, whose real form (BaseGmsClient) keeps
 * these members to itself: it holds the descriptor of its service, builds the service interface
 * from a binder, keeps the connection state and the listeners, with only the members that this
 * app calls.
 */
package com.google.android.gms.common.internal;

import android.os.IBinder;
import android.os.IInterface;

import unnamed.ConnectionCallbacksHolder;
import unnamed.FailedListenerHolder;

public class ServiceClient {
    private final String descriptor;
    /** The connection state; 4 is connected. */
    public int state;
    /** The pending connection attempt, cleared once connected. */
    public Object pendingConnection;
    public ConnectionCallbacksHolder connectionCallbacks;
    public FailedListenerHolder failedListener;

    public ServiceClient(String descriptor, int state) {
        this.descriptor = descriptor;
        this.state = state;
    }

    /** The interface descriptor of the service. */
    public String getServiceDescriptor() {
        return descriptor;
    }

    /** The service interface that the binder offers for the descriptor, or null. */
    public IInterface createServiceInterface(IBinder binder) {
        return binder.queryLocalInterface(descriptor);
    }

    /** Moves to state {@code to} with the service, only when the state is {@code from}. */
    public synchronized boolean replaceState(int from, int to, IInterface service) {
        if (state != from) {
            return false;
        }
        state = to;
        return true;
    }
}
