// Stand-in for Google Mobile Ads' AdListener: what an InterstitialAd reports to.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdClosed() {
	}
}
