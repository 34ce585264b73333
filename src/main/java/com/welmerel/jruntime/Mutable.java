package com.welmerel.jruntime;

import java.lang.reflect.Method;

/**
 * Generated mutable classes implement this interface. The getter and setter let a caller change an
 * instance's behaviour after construction.
 */
public interface Mutable extends Generated {

    /**
     * Mutator for generated mutable classes.
     */
    public interface Mutator {

        /**
         * This method is invoked before a main method body at the very beginning.
         *
         * @param caller The caller of this method.
         * @param method The called method. Dynamic parameters are represented as type [].
         * @param params The given parameters.
         */
        public void onBeforeMethod(Object caller, Method method, Object... params);

        /**
         * This method is invoked after a main method body at the very end.
         *
         * @param caller The caller of this method.
         * @param method The called method. Dynamic parameters are represented as type [].
         * @param result The result or null if the method returns void.
         * @param params The given parameters.
         * @return The new result.
         */
        public Object onAfterMethod(Object caller, Method method, Object result, Object... params);

        /**
         * This method is invoked instead (substitutes) a main method body if it was required.
         *
         * @param caller The caller of this method.
         * @param method The called method. Dynamic parameters are represented as type [].
         * @param params The given parameters.
         * @return The result the main method would return.
         */
        public Object onInsteadMethod(Object caller, Method method, Object... params);

        /**
         * This method returns whether or not a main method body must be substituted by {@link #onInsteadMethod(Object, java.lang.reflect.Method, Object...)} instead.
         *
         * @param caller The caller of this method.
         * @param method The called method. Dynamic parameters are represented as type [].
         * @param params The given parameters.
         * @return true if the given method must be substituted.
         */
        public boolean hasMethodSubstitute(Object caller, Method method, Object... params);
    }

    /**
     * Default mutator which does nothing.
     */
    public static final Mutator EMPTY_MUTATOR = new Mutator() {
        // This mutator keeps no state, so one shared instance can serve every mutable object.
        @Override
        public void onBeforeMethod(Object caller, Method method, Object... params) {

        }

        @Override
        public Object onAfterMethod(Object caller, Method method, Object result, Object... params) {
            // The result is passed through unchanged, so the main method's return value is kept.
            return result;
        }

        @Override
        public Object onInsteadMethod(Object caller, Method method, Object... params) {
            // This is reached only if a substitute is requested, and hasMethodSubstitute below
            // never requests one.
            return null;
        }

        @Override
        public boolean hasMethodSubstitute(Object caller, Method method, Object... params) {
            // Returning false asks for the main method body to run, as the contract above
            // describes.
            return false;
        }
    };

    /**
     * Returns the mutator set via {@link #setMutator(Mutator)}.
     *
     * @return The current mutator.
     */
    public Mutator getMutator();

    /**
     * Sets a mutator. Mutator's notification methods are called whenever
     * a corresponding main method body of the mutable class is invoked.
     *
     * @param mutator The new mutator.
     */
    public void setMutator(Mutator mutator);
}
