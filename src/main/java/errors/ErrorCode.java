/*
 * Has one code, which OneClickCallback sends when its request fails.
 */
package errors;

/** Error codes that the bridge sends to the payment page. */
public enum ErrorCode {
    GENERIC_EXCEPTION
}
