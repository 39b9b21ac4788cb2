// Stand-in for the Google Mobile Ads SDK (not served here): the callbacks under the names the app
// calls. a() is "ad loaded", b() is "ad closed".
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    public void a() {
    }

    public void b() {
    }
}
