/*
 * Supplies B2bPgV2ViewModel to ViewModelProvider with the given factory and extras.
 */
package viewmodel;

import android.os.Bundle;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import core.ObjectFactory;

/** Makes B2bPgV2ViewModel with the factory and the launch intent's extras. */
public final class B2bPgViewModelFactory implements ViewModelProvider.Factory {
    private final ObjectFactory objectFactory;
    private final Bundle extras;

    public B2bPgViewModelFactory(ObjectFactory objectFactory, Bundle extras) {
        this.objectFactory = objectFactory;
        this.extras = extras;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // Whatever class is asked for, a B2bPgV2ViewModel is made; cast throws ClassCastException
        // if the requested class is not a supertype of it.
        return modelClass.cast(new B2bPgV2ViewModel(objectFactory, extras));
    }
}
