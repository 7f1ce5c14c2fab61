/*
 * A Parcelable wrapper around an IResultReceiver binder, so a result callback can travel inside
 * intents or parcels. When a receiver that has no binder yet is written, writeToParcel creates a
 * ResultReceiverBridge, and incoming calls on that bridge end in deliverResult. Reading a receiver
 * back wraps the binder through asInterface. deliverResult does nothing here, so only a subclass
 * that overrides it receives results.
 */
package os.resultreceiver;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

public class ResultReceiver implements Parcelable {

    /**
     * This field is final and null, so onReceiveResult never posts and always calls deliverResult
     * on the thread that delivered the call.
     */
    final Handler handler = null;
    IResultReceiver receiver;

    public static final Creator<ResultReceiver> CREATOR = new Creator<ResultReceiver>() {

        @Override
        public ResultReceiver createFromParcel(Parcel in) {
            return new ResultReceiver(in);
        }

        @Override
        public ResultReceiver[] newArray(int size) {
            return new ResultReceiver[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    ResultReceiver(Parcel parcel) {
        receiver = IResultReceiver.IResultReceiverStub.asInterface(parcel.readStrongBinder());
    }

    public void writeToParcel(Parcel out, int flags) {
        // The synchronized block ensures concurrent writes create only one bridge, so every
        // parceled copy shares the same binder.
        synchronized (this) {
            if (this.receiver == null) {
                this.receiver = new ResultReceiverBridge();
            }
            out.writeStrongBinder(this.receiver.asBinder());
        }
    }

    protected void deliverResult(int resultCode, Bundle resultData) {
    }

    class ResultDeliveryRunnable implements Runnable {
        final int resultCode;
        final Bundle resultData;

        ResultDeliveryRunnable(int resultCode, Bundle resultData) {
            this.resultCode = resultCode;
            this.resultData = resultData;
        }

        @Override
        public void run() {
            // Runs deliverResult on whichever thread executes this runnable.
            ResultReceiver.this.deliverResult(this.resultCode, this.resultData);
        }
    }

    class ResultReceiverBridge extends IResultReceiver.IResultReceiverStub {
        ResultReceiverBridge() {
        }

        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            if (ResultReceiver.this.handler != null) {
                ResultReceiver.this.handler.post(ResultReceiver.this.new ResultDeliveryRunnable(resultCode, resultData));
                return;
            }
            ResultReceiver.this.deliverResult(resultCode, resultData);
        }
    }
}
