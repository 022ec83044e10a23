/*
 * Builds the payment page's WebView in code: JavaScript is on, and a plain WebViewClient keeps
 * navigation inside the view. The object factory from the arguments makes the NativeBridge with
 * the hosting activity as its bridgeCallback, so the page's calls reach that activity. The WebView
 * is stored on the activity before the URL loads and is returned as the fragment's view.
 */
package webview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import app.bridge.NativeBridge;
import base.BaseActivity;
import collections.MapUtils;
import core.InitParams;
import core.ObjectFactory;
import tuples.PairFactory;

/** Shows the payment page at the URL argument, with NativeBridge as its JavaScript interface. */
public final class WebViewFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Throws ClassCastException unless the host is a BaseActivity; getArguments must also hold
        // data_factory and URL.
        BaseActivity activity = (BaseActivity) getActivity();
        ObjectFactory objectFactory = getArguments().getParcelable("data_factory");
        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        InitParams params = new InitParams(MapUtils.singletonMapOf(PairFactory.of("bridgeCallback", activity)));
        webView.addJavascriptInterface(objectFactory.get(NativeBridge.class, params), "NativeBridge");
        activity.webView = webView;
        webView.loadUrl(getArguments().getString("URL"));
        return webView;
    }
}
