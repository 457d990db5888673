/*
 * Declares a one-method Binder interface that sends a request string to a remote service and
 * returns its reply string. Stub.asInterface returns the local implementation when the binder
 * lives in this process, and otherwise wraps the binder in Proxy2. Proxy2's execute marshals the
 * request into a Parcel and sends it as transaction code 1.
 */
package aidl.payhelper;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface PayHelper extends IInterface{
	public abstract class Stub extends Binder  implements PayHelper{
		public static PayHelper asInterface(android.os.IBinder iBinder) {
			if (iBinder == null)
				return null;
			// Returns a local object only when one is registered under this descriptor, which must
			// match the token written in execute.
			IInterface anInterface = iBinder.queryLocalInterface("com.pax.pay.service.aidl.PayHelper");
			if (anInterface != null && anInterface instanceof PayHelper)
				return (PayHelper) anInterface;
			return new Proxy2(iBinder);
		}

		private static class Proxy2 implements PayHelper {
			private IBinder remote;

			Proxy2(IBinder iBinder) {
				this.remote = iBinder;
			}

			@Override
			public String execute(String request) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.pax.pay.service.aidl.PayHelper");
					data.writeString(request);
					remote.transact(1, data, reply, 0);
					// Throws any exception the service wrote into the reply before the result
					// string is read.
					reply.readException();
					return reply.readString();
				} finally {
					// Both parcels are recycled even when transact or readException throws.
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public IBinder asBinder() {
				return this.remote;
			}
		}
	}
	String execute(String request) throws RemoteException;
}
