package state;

/** What the view model posts to B2bPgActivity. */
public interface ViewEvent {
}
