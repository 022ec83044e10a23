package contracts;

/** The contract of a launcher: start an activity, get its result as an ActivityResult. */
public final class StartActivityForResult {
}
