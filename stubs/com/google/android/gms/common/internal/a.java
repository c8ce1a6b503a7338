/*
 * Stand-in for the Google Play services client base class, which can't be had here: it holds the
 * descriptor of its service, builds the service interface from a binder, keeps the connection
 * state and the listeners, with only the members that this app calls.
 */
package com.google.android.gms.common.internal;

import android.os.IBinder;
import android.os.IInterface;

import unnamed.ConnectionCallbacksHolder;
import unnamed.FailedListenerHolder;

public class a {
    private final String descriptor;
    /** The connection state; 4 is connected. */
    public int state;
    /** The pending connection attempt, cleared once connected. */
    public Object t;
    public ConnectionCallbacksHolder n;
    public FailedListenerHolder o;

    public a(String descriptor, int state) {
        this.descriptor = descriptor;
        this.state = state;
    }

    /** The interface descriptor of the service. */
    public String j() {
        return descriptor;
    }

    /** The service interface that the binder offers for the descriptor, or null. */
    public IInterface a(IBinder binder) {
        return binder.queryLocalInterface(descriptor);
    }

    /** Moves to state {@code to} with the service, only when the state is {@code from}. */
    public synchronized boolean r(int from, int to, IInterface service) {
        if (state != from) {
            return false;
        }
        state = to;
        return true;
    }
}
