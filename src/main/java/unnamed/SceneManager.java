/*
 * Binder stub for a remote interface named by a fixed descriptor string. onTransact answers the
 * descriptor query and accepts the first call code. For that code it checks the descriptor and
 * reads one int, which it then discards. Other codes go to Binder's default handling.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface SceneManager extends IInterface {

	public abstract class Stub extends Binder implements SceneManager {

		public Stub() {
			attachInterface(this, "com.libscene.userscene.ISceneManager");
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			boolean handled = true;
			switch (code) {
				case FIRST_CALL_TRANSACTION:
					// enforceInterface throws SecurityException if the parcel carries a different
					// descriptor.
					data.enforceInterface("com.libscene.userscene.ISceneManager");
					data.readInt();
					reply.writeNoException();
					break;
				case INTERFACE_TRANSACTION:
					reply.writeString("com.libscene.userscene.ISceneManager");
					break;
				default:
					handled = super.onTransact(code, data, reply, flags);
					break;
			}
			return handled;
		}
	}
}
