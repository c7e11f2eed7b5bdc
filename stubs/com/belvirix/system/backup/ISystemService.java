/*
 * Stand-in for the OEM system backup service's AIDL interface (com.belvirix.system.backup.ISystemService, served by
 * the system package com.belvirix.system.backup on LG devices); no registry serves it. Only the calls the app makes.
 * Stub.asInterface returns an in-process Stub as it is; for a remote binder it returns a proxy that sends each call
 * as a transaction (codes in the order of TRANSACTIONS) and reads back the exception, then a boolean or a
 * ParcelFileDescriptor, as AIDL-generated proxies do.
 */
package com.belvirix.system.backup;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

public interface ISystemService extends IInterface {

	boolean isLGLauncherDefaultHomeLauncher() throws RemoteException;

	void setLGLauncherDefaultHomeLauncher() throws RemoteException;

	boolean isEasyUIDefaultHomeLauncher() throws RemoteException;

	void setEasyUIDefaultHomeLauncher() throws RemoteException;

	ParcelFileDescriptor getDefaultAppWidgetFile() throws RemoteException;

	ParcelFileDescriptor setDefaultAppWidgetFile() throws RemoteException;

	ParcelFileDescriptor getDefaultGestureFile() throws RemoteException;

	ParcelFileDescriptor setDefaultGestureFile() throws RemoteException;

	ParcelFileDescriptor getDefaultPasswordFile() throws RemoteException;

	ParcelFileDescriptor setDefaultPasswordFile() throws RemoteException;

	ParcelFileDescriptor getDefaultWallPaperFile() throws RemoteException;

	ParcelFileDescriptor setDefaultWallPaperFile() throws RemoteException;

	ParcelFileDescriptor getCityListFile() throws RemoteException;

	ParcelFileDescriptor setCityListFile() throws RemoteException;

	ParcelFileDescriptor getWorldClockFile() throws RemoteException;

	ParcelFileDescriptor setWorldClockFile() throws RemoteException;

	ParcelFileDescriptor getJBLiveWallPaperFile() throws RemoteException;

	ParcelFileDescriptor setJBLiveWallPaperFile() throws RemoteException;

	ParcelFileDescriptor getJBDefaultAppWidgetFile() throws RemoteException;

	ParcelFileDescriptor setJBDefaultAppWidgetFile() throws RemoteException;

	/**
	 * Unlike an AIDL-generated Stub, this one does not override onTransact, so an implementation
	 * reached through transact answers none of the call codes: Binder's default onTransact handles
	 * only system transactions.
	 */
	abstract class Stub extends Binder implements ISystemService {
		private static final String DESCRIPTOR = "com.belvirix.system.backup.ISystemService";

		private static final List<String> TRANSACTIONS = Arrays.asList(
				"isLGLauncherDefaultHomeLauncher", "setLGLauncherDefaultHomeLauncher",
				"isEasyUIDefaultHomeLauncher", "setEasyUIDefaultHomeLauncher",
				"getDefaultAppWidgetFile", "setDefaultAppWidgetFile",
				"getDefaultGestureFile", "setDefaultGestureFile",
				"getDefaultPasswordFile", "setDefaultPasswordFile",
				"getDefaultWallPaperFile", "setDefaultWallPaperFile",
				"getCityListFile", "setCityListFile",
				"getWorldClockFile", "setWorldClockFile",
				"getJBLiveWallPaperFile", "setJBLiveWallPaperFile",
				"getJBDefaultAppWidgetFile", "setJBDefaultAppWidgetFile");

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		/**
		 * Null for a null binder.
		 */
		public static ISystemService asInterface(final IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface local = binder.queryLocalInterface(DESCRIPTOR);
			if (local instanceof ISystemService) {
				return (ISystemService) local;
			}
			// AIDL's generated asInterface returns its nested Stub.Proxy class instead; this is a
			// java.lang.reflect.Proxy implementing only ISystemService.
			return (ISystemService) Proxy.newProxyInstance(ISystemService.class.getClassLoader(),
					new Class<?>[] { ISystemService.class }, new InvocationHandler() {
						@Override
						public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
							if (method.getDeclaringClass() == Object.class) {
								return method.invoke(this, args);
							}
							if (method.getName().equals("asBinder")) {
								return binder;
							}
							Parcel data = Parcel.obtain();
							Parcel reply = Parcel.obtain();
							try {
								data.writeInterfaceToken(DESCRIPTOR);
								binder.transact(IBinder.FIRST_CALL_TRANSACTION + TRANSACTIONS.indexOf(method.getName()), data, reply, 0);
								reply.readException();
								if (method.getReturnType() == boolean.class) {
									return reply.readInt() != 0;
								}
								if (method.getReturnType() == ParcelFileDescriptor.class) {
									return reply.readInt() != 0 ? ParcelFileDescriptor.CREATOR.createFromParcel(reply) : null;
								}
								return null;
							} finally {
								reply.recycle();
								data.recycle();
							}
						}
					});
		}
	}
}
