// Stand-in for androidx's ViewModel: the base of the SDK's view models.
package androidx.lifecycle;

/**
 * Empty here, while androidx's ViewModel also has onCleared, called when the model is dropped.
 */
public abstract class ViewModel {
}
