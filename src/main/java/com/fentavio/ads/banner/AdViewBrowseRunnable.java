/*
 * Runnable that opens a URL through an ACTION_VIEW intent started from the AdView's context.
 */
package com.fentavio.ads.banner;

import android.content.Intent;
import android.net.Uri;

import com.fentavio.ads.logging.ASLog;

public class AdViewBrowseRunnable implements Runnable {

	private final AdView adView;
	
	private final String url;
	
	public AdViewBrowseRunnable(AdView adView, final String url) {
		this.adView = adView;
		this.url = url;
	}

	@Override
	public void run() {
		// Notify ad source that user is about to leave the application
		adView.onAdLeftApplication();
		// Launch browser
		Intent iToLaunch = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// When adView.intentAvailable rejects the intent, only the URL is logged. By then
		// onAdLeftApplication has already fired, because it runs first.
		if (adView.intentAvailable(iToLaunch)) {
			adView.getContext().startActivity(iToLaunch);
		} else {
			ASLog.e(new StringBuilder("Unable to start activity for browsing URL: ").append(this.url).toString(), null);
		}
	}
}
