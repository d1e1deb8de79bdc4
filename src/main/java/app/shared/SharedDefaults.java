/*
 * Exposes one shared dialog action listener, created once when the class loads.
 */
package app.shared;

import app.callbacks.DialogActionListener;
import app.contracts.DefaultsProvider;

public abstract class SharedDefaults implements DefaultsProvider {
    public static final DialogActionListener defaultOptions = new DialogActionListener(1);
}
