/*
 * Carries three calls across processes. Proxy writes the interface token and an optional string
 * into a Parcel and transacts. Stub.onTransact checks the token, reads the argument, calls the
 * service's own method, and writes back an exception marker, plus an int for shouldBlock. When the
 * binder lives in the caller's process, asInterface returns the Stub itself and nothing is
 * parcelled. Both sides must agree on the transaction codes and on the order of the fields.
 */
package com.uc.antsplayer.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The ad-block service's interface, written by hand in place of AIDL: a Stub the service returns
 * and a Proxy for a binder from another process.
 */
public interface IAdBlockService extends IInterface {

    void killProcess() throws RemoteException;

    void reloadRules(String file) throws RemoteException;

    boolean shouldBlock(String url) throws RemoteException;

    abstract class Stub extends Binder implements IAdBlockService {
        private static final String DESCRIPTOR = "com.uc.antsplayer.service.IAdBlockService";
        /**
         * The codes count up from FIRST_CALL_TRANSACTION. If one side's numbering changes and the
         * other's does not, calls reach the wrong method.
         */
        static final int TRANSACTION_killProcess = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_reloadRules = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_shouldBlock = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IAdBlockService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // queryLocalInterface finds the Stub only if attachInterface ran in this process with
            // the same descriptor.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IAdBlockService) {
                return (IAdBlockService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_killProcess:
                    data.enforceInterface(DESCRIPTOR);
                    killProcess();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_reloadRules:
                    data.enforceInterface(DESCRIPTOR);
                    reloadRules(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_shouldBlock:
                    data.enforceInterface(DESCRIPTOR);
                    // The result is written after writeNoException because the Proxy calls
                    // readException before readInt.
                    boolean blocked = shouldBlock(data.readString());
                    reply.writeNoException();
                    reply.writeInt(blocked ? 1 : 0);
                    return true;
            }
            // Codes this switch does not handle go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IAdBlockService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private Parcel call(int code, String arg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // killProcess passes null, so its call sends only the token.
                    if (arg != null) {
                        data.writeString(arg);
                    }
                    remote.transact(code, data, reply, 0);
                    // readException rethrows an exception that the Stub side reported, so a
                    // failure shows up here before any result is read.
                    reply.readException();
                    // The reply is returned unrecycled, and each caller recycles it after reading.
                    // The data parcel is always recycled in the finally block.
                    return reply;
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void killProcess() throws RemoteException {
                call(TRANSACTION_killProcess, null).recycle();
            }

            @Override
            public void reloadRules(String file) throws RemoteException {
                call(TRANSACTION_reloadRules, file).recycle();
            }

            @Override
            public boolean shouldBlock(String url) throws RemoteException {
                Parcel reply = call(TRANSACTION_shouldBlock, url);
                boolean blocked = reply.readInt() != 0;
                reply.recycle();
                return blocked;
            }
        }
    }
}
