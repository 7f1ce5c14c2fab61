/*
 * Keeps Binder's default transaction handling; asBinder returns itself, so a Parcel carries this
 * very object as a strong binder.
 */
package customtabs;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

// The client's callback that a Custom Tabs session reports to; it travels to the service as a binder
public class CustomTabsCallback extends Binder implements IInterface {

    @Override
    public IBinder asBinder() {
        return this;
    }
}
