/*
 * Reads the device advertising ID by binding to the Play services identifier service and calling
 * it through raw Binder parcels, then passes the string to a callback. fetchAdvertisingId blocks
 * the calling thread on IdServiceConnection's one-slot queue until the framework delivers the
 * service binder to onServiceConnected, so the read has to run on a worker thread. The callback
 * receives an empty string when the bind is refused or when a step throws before the callback is
 * reached.
 */
package ads.redirect;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import java.util.concurrent.LinkedBlockingQueue;

public final class AdvertisingIdHelper {

    public interface IdCallback {
        void onResult(String advertisingId);
    }

    /**
     * Binds to the Play Services advertising ID service and reads the ID.
     * Must be called off the main thread; on the main thread the callback receives an empty string.
     */
    public static void fetchAdvertisingId(Context context, IdCallback callback) {
        // Comparing loopers detects the main thread. Blocking there on take() would wait for
        // onServiceConnected, which the framework delivers on that same main thread, so the binder
        // could never arrive.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            NetAdManager.getInstance();
            if (callback != null) {
                callback.onResult("");
            }
            return;
        }
        String result = null;
        try {
            // Throws NameNotFoundException when this package is not installed; the catch below
            // then leads to the empty-string result.
            context.getPackageManager().getPackageInfo("com.android.vending", 0);

            // Bind to Play Services ad identifier service and extract advertising ID
            IdServiceConnection conn = new IdServiceConnection();
            Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
            intent.setPackage("com.google.android.gms");
            if (context.bindService(intent, conn, Context.BIND_AUTO_CREATE)) {
                try {
                    if (conn.bound) {
                        throw new IllegalStateException();
                    }
                    conn.bound = true;
                    // Blocks until onServiceConnected puts the binder into the queue.
                    IBinder binder = conn.binderQueue.take();
                    if (callback != null) {
                        Parcel data = Parcel.obtain();
                        Parcel reply = Parcel.obtain();
                        try {
                            // The call carries only the interface token. readException rethrows
                            // any error the service reported before the ID string is read from the
                            // reply.
                            data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                            binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
                            reply.readException();
                            result = reply.readString();
                        } finally {
                            reply.recycle();
                            data.recycle();
                        }
                        callback.onResult(result);
                    }
                } finally {
                    // Unbinding in finally releases the service even when the transaction or the
                    // callback throws.
                    context.unbindService(conn);
                }
                return;
            }
        } catch (Exception e) {
            NetAdManager.getInstance();
        }
        if (callback != null) {
            callback.onResult("");
        }
    }

    public static final class IdServiceConnection implements ServiceConnection {
        /**
         * Capacity one: it carries the single binder from the connection callback to the waiting
         * reader.
         */
        public final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>(1);
        public boolean bound = false;

        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            try {
                this.binderQueue.put(binder);
            } catch (InterruptedException e) {
                e.getMessage();
                NetAdManager.getInstance();
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
        }
    }
}
