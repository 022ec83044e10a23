// Stand-in for androidx's ViewModelProvider: its factory creates the view model asked for.
package androidx.lifecycle;

public final class ViewModelProvider {
    public interface Factory {
        <T extends ViewModel> T create(Class<T> modelClass);
    }

    private final Factory factory;

    public ViewModelProvider(Object owner, Factory factory) {
        this.factory = factory;
    }

    /**
     * Creates a new model on every call, whereas androidx reuses the one kept in the owner's
     * store.
     */
    public <T extends ViewModel> T get(Class<T> modelClass) {
        return factory.create(modelClass);
    }
}
