/*
 * Holds the payPageContext text of a WEBVIEW response; it is empty when the response had none.
 */
package paypage;

/** What the payment page needs: the PAY response's payPageContext, as JSON text. */
public final class PayPageContext {
    public final String json;

    public PayPageContext(String json) {
        this.json = json;
    }
}
