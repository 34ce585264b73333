/*
 * Subclasses override only the hooks they need and inherit no-op behaviour for the rest.
 */
package com.welmerel.jruntime.mutator;

import com.welmerel.jruntime.Mutable;

import java.lang.reflect.Method;

/**
 * Mutator with pass-through defaults: no method substitution, results are returned unchanged.
 */
public class SimpleMutator implements Mutable.Mutator {

    public SimpleMutator() {
    }
    
    @Override
    public boolean hasMethodSubstitute(Object instance, Method method, Object... params) {
        return false;
    }

    @Override
    public void onBeforeMethod(Object instance, Method method, Object... params) {
    }

    @Override
    public Object onInsteadMethod(Object instance, Method method, Object... params) {
        // Generated code calls this only after hasMethodSubstitute returns true, so a subclass
        // that enables substitution must also override this method.
        throw new UnsupportedOperationException();
    }

    @Override
    public Object onAfterMethod(Object instance, Method method, Object result, Object... params) {
        return result;
    }
}
