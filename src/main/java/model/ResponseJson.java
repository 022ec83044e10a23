package model;

/** A payment response from the payment page. */
public final class ResponseJson extends JsonWrapper {
}
