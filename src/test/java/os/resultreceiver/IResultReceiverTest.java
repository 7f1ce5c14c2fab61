/*
 * Tests IResultReceiver's binder plumbing inside one process. A proxy from asInterface turns
 * onReceiveResult into a transaction that the stub decodes, and the stub answers
 * INTERFACE_TRANSACTION with its descriptor. A ResultReceiver written to a Parcel and read back
 * still delivers to the original. received is a fresh list for each test, filled in arrival order.
 */
package os.resultreceiver;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IResultReceiverTest {
    private final List<Object> received = new ArrayList<>();

    // A stub as another process sees it: it has no local interface, so asInterface hands out a proxy
    private IResultReceiver.IResultReceiverStub remote() {
        return new IResultReceiver.IResultReceiverStub() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return null;
            }

            @Override
            public void onReceiveResult(int resultCode, Bundle resultData) {
                received.add(resultCode);
                // Only the "key" entry is kept, and null is kept for a missing bundle.
                received.add(resultData == null ? null : resultData.getString("key"));
            }
        };
    }

    @Test
    public void proxySendsTransactionOneToTheStub() {
        IResultReceiver proxy = IResultReceiver.IResultReceiverStub.asInterface(remote());
        Bundle bundle = new Bundle();
        bundle.putString("key", "value");
        // Both calls are recorded before the assert, because a binder in the same process runs the
        // transaction on the calling thread.
        proxy.onReceiveResult(3, bundle);
        proxy.onReceiveResult(4, null);
        assertEquals(Arrays.asList(3, "value", 4, null), received);
    }

    @Test
    public void interfaceTransactionAnswersTheDescriptor() throws Exception {
        Parcel reply = Parcel.obtain();
        remote().transact(IBinder.INTERFACE_TRANSACTION, Parcel.obtain(), reply, 0);
        assertEquals("android.support.v4.os.IResultReceiver", reply.readString());
    }

    @Test
    public void resultReceiverThroughAParcelDeliversToTheOriginal() {
        // The parcel holds one null binder, rewound to its start, as the constructor's input.
        Parcel empty = Parcel.obtain();
        empty.writeStrongBinder(null);
        empty.setDataPosition(0);
        ResultReceiver original = new ResultReceiver(empty) {
            @Override
            protected void deliverResult(int resultCode, Bundle resultData) {
                received.add(resultCode);
            }
        };
        Parcel parcel = Parcel.obtain();
        original.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // Writing put the original's binder into the parcel, so the copy's receiver reaches
        // deliverResult on the original, as the 7 in received shows.
        ResultReceiver.CREATOR.createFromParcel(parcel).receiver.onReceiveResult(7, null);
        assertEquals(Arrays.<Object>asList(7), received);
    }
}
