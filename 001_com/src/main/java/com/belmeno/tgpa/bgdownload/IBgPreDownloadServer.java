package com.belmeno.tgpa.bgdownload;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The pre-download service's binder interface (written in the shape the AIDL tool generates).
 */
public interface IBgPreDownloadServer extends IInterface {

    void registerPreDownloadEventCallback(IPreDownloadCallback callback) throws RemoteException;

    void startPreDownload(String params) throws RemoteException;

    void pausePreDownload() throws RemoteException;

    void deletePreDownloadFiles(String[] fileList) throws RemoteException;

    void getPreDownloadFilesInfo() throws RemoteException;

    void unregisterPreDownloadEventCallback() throws RemoteException;

    int getVersion() throws RemoteException;

    abstract class Stub extends Binder implements IBgPreDownloadServer {
        private static final String DESCRIPTOR = "com.belmeno.tgpa.bgdownload.IBgPreDownloadServer";
        static final int TRANSACTION_registerPreDownloadEventCallback = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_startPreDownload = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_pausePreDownload = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_deletePreDownloadFiles = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getPreDownloadFilesInfo = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_unregisterPreDownloadEventCallback = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getVersion = IBinder.FIRST_CALL_TRANSACTION + 6;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IBgPreDownloadServer asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IBgPreDownloadServer) {
                return (IBgPreDownloadServer) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_registerPreDownloadEventCallback:
                    data.enforceInterface(DESCRIPTOR);
                    registerPreDownloadEventCallback(IPreDownloadCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_startPreDownload:
                    data.enforceInterface(DESCRIPTOR);
                    startPreDownload(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_pausePreDownload:
                    data.enforceInterface(DESCRIPTOR);
                    pausePreDownload();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_deletePreDownloadFiles:
                    data.enforceInterface(DESCRIPTOR);
                    deletePreDownloadFiles(data.createStringArray());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getPreDownloadFilesInfo:
                    data.enforceInterface(DESCRIPTOR);
                    getPreDownloadFilesInfo();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unregisterPreDownloadEventCallback:
                    data.enforceInterface(DESCRIPTOR);
                    unregisterPreDownloadEventCallback();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getVersion:
                    data.enforceInterface(DESCRIPTOR);
                    int version = getVersion();
                    reply.writeNoException();
                    reply.writeInt(version);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IBgPreDownloadServer {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            private Parcel request() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public void registerPreDownloadEventCallback(IPreDownloadCallback callback) throws RemoteException {
                Parcel data = request();
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                call(TRANSACTION_registerPreDownloadEventCallback, data).recycle();
            }

            @Override
            public void startPreDownload(String params) throws RemoteException {
                Parcel data = request();
                data.writeString(params);
                call(TRANSACTION_startPreDownload, data).recycle();
            }

            @Override
            public void pausePreDownload() throws RemoteException {
                call(TRANSACTION_pausePreDownload, request()).recycle();
            }

            @Override
            public void deletePreDownloadFiles(String[] fileList) throws RemoteException {
                Parcel data = request();
                data.writeStringArray(fileList);
                call(TRANSACTION_deletePreDownloadFiles, data).recycle();
            }

            @Override
            public void getPreDownloadFilesInfo() throws RemoteException {
                call(TRANSACTION_getPreDownloadFilesInfo, request()).recycle();
            }

            @Override
            public void unregisterPreDownloadEventCallback() throws RemoteException {
                call(TRANSACTION_unregisterPreDownloadEventCallback, request()).recycle();
            }

            @Override
            public int getVersion() throws RemoteException {
                Parcel reply = call(TRANSACTION_getVersion, request());
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }
        }
    }
}
