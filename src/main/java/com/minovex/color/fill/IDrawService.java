/*
 * In the form the AIDL tool gives for:
 * interface IDrawService {
 *     boolean applyColor(String pdfPath, int scale);
 *     int getStatus();
 *     int getSize();
 *     Bitmap getRegionBitmap(in Rect r, int sampleSize);
 *     ParcelFileDescriptor openRegionFd(in Rect r, int sampleSize);
 *     Bitmap getBitmap(int width, int height);
 * }
 */
package com.minovex.color.fill;

/**
 * PDF line art rendered in the draw service's process: applyColor opens the document at a scale,
 * getStatus and getSize give page 0's width and height in points, the others render it.
 */
public interface IDrawService extends android.os.IInterface {
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements com.minovex.color.fill.IDrawService {
        /**
         * Every Proxy call writes this string as its interface token, and onTransact checks it
         * with enforceInterface, so both processes must use the same string; INTERFACE_TRANSACTION
         * also returns it.
         */
        private static final java.lang.String DESCRIPTOR = "com.minovex.color.fill.IDrawService";

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            // Registers this object under DESCRIPTOR, so that queryLocalInterface on it, as in
            // asInterface, returns it directly within the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.minovex.color.fill.IDrawService interface,
         * generating a proxy if needed.
         */
        public static com.minovex.color.fill.IDrawService asInterface(android.os.IBinder obj) {
            // A null binder, such as a service connection that gave none, yields null rather than
            // a proxy.
            if ((obj == null)) {
                return null;
            }
            // In the same process the binder is this Stub itself, so calls go straight to the
            // implementation with no parcelling; otherwise a Proxy wraps the remote binder.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.minovex.color.fill.IDrawService))) {
                return ((com.minovex.color.fill.IDrawService) iin);
            }
            return new com.minovex.color.fill.IDrawService.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            java.lang.String descriptor = DESCRIPTOR;
            switch (code) {
                // Answers the framework's descriptor query without a token check, because this
                // transaction carries no token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_applyColor: {
                    // Each call case first checks the token the Proxy wrote, and a mismatch throws
                    // SecurityException before any argument is read; the arguments are then read
                    // in exactly the order the Proxy wrote them.
                    data.enforceInterface(descriptor);
                    java.lang.String _arg0 = data.readString();
                    int _arg1 = data.readInt();
                    boolean _result = this.applyColor(_arg0, _arg1);
                    // writeNoException goes before the result, so the Proxy's readException finds
                    // no error marker and then reads the value.
                    reply.writeNoException();
                    // A boolean travels as an int, 1 for true and 0 for false; the Proxy treats
                    // any non-zero value as true.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_getStatus: {
                    data.enforceInterface(descriptor);
                    int _result = this.getStatus();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getSize: {
                    data.enforceInterface(descriptor);
                    int _result = this.getSize();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getRegionBitmap: {
                    data.enforceInterface(descriptor);
                    // A leading int of 0 means a null rect and is passed on as null; a non-zero
                    // int means a Rect follows.
                    android.graphics.Rect _arg0 = (0 != data.readInt()) ? android.graphics.Rect.CREATOR.createFromParcel(data) : null;
                    int _arg1 = data.readInt();
                    android.graphics.Bitmap _result = this.getRegionBitmap(_arg0, _arg1);
                    reply.writeNoException();
                    writeResult(reply, _result);
                    return true;
                }
                case TRANSACTION_openRegionFd: {
                    data.enforceInterface(descriptor);
                    android.graphics.Rect _arg0 = (0 != data.readInt()) ? android.graphics.Rect.CREATOR.createFromParcel(data) : null;
                    int _arg1 = data.readInt();
                    android.os.ParcelFileDescriptor _result = this.openRegionFd(_arg0, _arg1);
                    reply.writeNoException();
                    writeResult(reply, _result);
                    return true;
                }
                case TRANSACTION_getBitmap: {
                    data.enforceInterface(descriptor);
                    int _arg0 = data.readInt();
                    int _arg1 = data.readInt();
                    android.graphics.Bitmap _result = this.getBitmap(_arg0, _arg1);
                    reply.writeNoException();
                    writeResult(reply, _result);
                    return true;
                }
                // Unknown codes go to Binder, which handles the framework's own transactions and
                // returns false for anything else.
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Uses the same flag layout as the rect: 0 for null, otherwise 1 and then the object.
         * PARCELABLE_WRITE_RETURN_VALUE marks a return value; for a ParcelFileDescriptor it closes
         * the service's copy once written, so the caller owns the one it receives.
         */
        private static void writeResult(android.os.Parcel reply, android.os.Parcelable _result) {
            if ((_result != null)) {
                reply.writeInt(1);
                _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            } else {
                reply.writeInt(0);
            }
        }

        /**
         * Caller side: each method packs its arguments into a pooled Parcel and blocks in transact
         * until the service replies, since flags 0 is not one-way, then unpacks the reply.
         */
        private static class Proxy implements com.minovex.color.fill.IDrawService {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public boolean applyColor(java.lang.String pdfPath, int scale) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(pdfPath);
                    _data.writeInt(scale);
                    mRemote.transact(Stub.TRANSACTION_applyColor, _data, _reply, 0);
                    // Rethrows in this process any exception the service side reported in place of
                    // writeNoException.
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int getStatus() throws android.os.RemoteException {
                return readInt(Stub.TRANSACTION_getStatus);
            }

            @Override
            public int getSize() throws android.os.RemoteException {
                return readInt(Stub.TRANSACTION_getSize);
            }

            /**
             * Shared by the two calls that take no arguments and return one int, so only the token
             * is sent.
             */
            private int readInt(int code) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(code, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public android.graphics.Bitmap getRegionBitmap(android.graphics.Rect r, int sampleSize) throws android.os.RemoteException {
                return transact(Stub.TRANSACTION_getRegionBitmap, r, sampleSize, 0, android.graphics.Bitmap.CREATOR);
            }

            @Override
            public android.os.ParcelFileDescriptor openRegionFd(android.graphics.Rect r, int sampleSize) throws android.os.RemoteException {
                return transact(Stub.TRANSACTION_openRegionFd, r, sampleSize, 0, android.os.ParcelFileDescriptor.CREATOR);
            }

            @Override
            public android.graphics.Bitmap getBitmap(int width, int height) throws android.os.RemoteException {
                return transact(Stub.TRANSACTION_getBitmap, null, width, height, android.graphics.Bitmap.CREATOR);
            }

            /** Writes the rect (when given) or the first int, then both ints, and reads the result. */
            private <T> T transact(int code, android.graphics.Rect r, int arg1, int arg2,
                    android.os.Parcelable.Creator<T> creator) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                T _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // getBitmap has no rect, so it sends width and then height; the region calls
                    // send the rect flag, the rect and the sample size, and ignore arg2. This
                    // order must match the reads in onTransact.
                    if (code == Stub.TRANSACTION_getBitmap) {
                        _data.writeInt(arg1);
                        _data.writeInt(arg2);
                    } else {
                        if ((r != null)) {
                            _data.writeInt(1);
                            r.writeToParcel(_data, 0);
                        } else {
                            _data.writeInt(0);
                        }
                        _data.writeInt(arg1);
                    }
                    mRemote.transact(code, _data, _reply, 0);
                    _reply.readException();
                    // A flag of 0 gives null; otherwise the creator rebuilds the Bitmap or
                    // ParcelFileDescriptor from the reply.
                    _result = (0 != _reply.readInt()) ? creator.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        /**
         * Each code is an offset from FIRST_CALL_TRANSACTION, and Stub and Proxy both use these
         * constants. Both processes must number the methods the same way, because reordering or
         * inserting a method changes what every later code calls.
         */
        static final int TRANSACTION_applyColor = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_getStatus = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getSize = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_getRegionBitmap = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_openRegionFd = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_getBitmap = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
    }

    /**
     * Every method may throw RemoteException, for example when the service's process has died.
     */
    public boolean applyColor(java.lang.String pdfPath, int scale) throws android.os.RemoteException;

    public int getStatus() throws android.os.RemoteException;

    public int getSize() throws android.os.RemoteException;

    public android.graphics.Bitmap getRegionBitmap(android.graphics.Rect r, int sampleSize) throws android.os.RemoteException;

    public android.os.ParcelFileDescriptor openRegionFd(android.graphics.Rect r, int sampleSize) throws android.os.RemoteException;

    public android.graphics.Bitmap getBitmap(int width, int height) throws android.os.RemoteException;
}
