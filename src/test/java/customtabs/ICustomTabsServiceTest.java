/*
 * Tests the binder glue of ICustomTabsService. asInterface gives null for null, the attached local
 * object when the binder holds one under the descriptor, and a proxy otherwise. The proxy test
 * answers transactions in this process and records each code and argument, so the wire format is
 * checked.
 */
package customtabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ICustomTabsServiceTest {
    private static final String DESCRIPTOR = "android.support.customtabs.ICustomTabsService";

    @Test
    public void asInterfaceOfNullAndOfALocalService() {
        assertNull(ICustomTabsService.CustomTabsServiceStub.asInterface(null));

        // A plain Binder has no local interface, so this is a proxy, used only as an object to
        // attach.
        ICustomTabsService local = ICustomTabsService.CustomTabsServiceStub.asInterface(new Binder());
        Binder holder = new Binder();
        holder.attachInterface(local, DESCRIPTOR);
        assertSame(local, ICustomTabsService.CustomTabsServiceStub.asInterface(holder));
    }

    @Test
    public void proxySendsWarmupAndNewSession() throws Exception {
        final List<Object> received = new ArrayList<>();
        Binder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface(DESCRIPTOR);
                received.add(code);
                // Code 2 carries a long and code 3 a binder, matching warmup and newSession below.
                received.add(code == 2 ? data.readLong() : data.readStrongBinder());
                reply.writeNoException();
                // Replying 1 and 0 checks that the proxy turns the int into true and false.
                reply.writeInt(code == 2 ? 1 : 0);
                return true;
            }
        };
        ICustomTabsService service = ICustomTabsService.CustomTabsServiceStub.asInterface(remote);
        CustomTabsCallback callback = new CustomTabsCallback();

        assertTrue(service.warmup(42L));
        assertFalse(service.newSession(callback));
        // The expected value is 42L, not 42, because readLong boxes to Long.
        assertEquals(Arrays.asList(2, 42L, 3, callback), received);
        assertSame(remote, service.asBinder());
    }
}
