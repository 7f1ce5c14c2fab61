// Stand-in for AdMob's AdError.
package com.google.android.gms.ads;

public abstract class AdError {
    public abstract String getMessage();
}
