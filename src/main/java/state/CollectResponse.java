/*
 * One shared instance stands for every collect outcome, since it carries no data.
 */
package state;

/** A collect request was sent to the payer: nothing more to do here. */
public final class CollectResponse implements ApiResponse {
    public static final CollectResponse INSTANCE = new CollectResponse();

    private CollectResponse() {
    }

    @Override
    public String toString() {
        return "CollectResponse";
    }
}
