package state;

/** The kinds of PAY response. */
public interface ApiResponse {
}
