/*
 * Holds the page URL and payment page context of a WEBVIEW-type PAY response.
 */
package state;

import paypage.PayPageContext;

/** Pay on the payment page at the URL. */
public final class WebViewResponse implements ApiResponse {
    public final String url;
    public final PayPageContext payPageContext;

    public WebViewResponse(String url, PayPageContext payPageContext) {
        this.url = url;
        this.payPageContext = payPageContext;
    }

    @Override
    public String toString() {
        // Only the URL is printed; the page context is left out of the text.
        return "WebViewResponse(" + url + ")";
    }
}
