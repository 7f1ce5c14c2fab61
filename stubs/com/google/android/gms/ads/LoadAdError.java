// Stand-in for AdMob's LoadAdError.
package com.google.android.gms.ads;

public abstract class LoadAdError extends AdError {
}
