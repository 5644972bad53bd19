/*
 * Loads the URL stored in Preferences into a new WebView, which becomes the fragment's whole view.
 */
package com.ralvotix.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The treasure tab: the page at Preferences.getTreasureurl().
 */
public class TreasureFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		WebView webView = new WebView(getActivity());
		// JavaScript is on, so the page's scripts run.
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// a browser app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(Preferences.getInstance().getTreasureurl());
		return webView;
	}
}
