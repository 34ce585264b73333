package com.welmerel.jruntime;

import com.welmerel.jruntime.srcgen.ClassSourceGenerator;
import com.welmerel.jruntime.srcgen.GenerationException;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * <p>
 * Represents a mutable compiled at run time class information, which can be created via a {@link SourceRuntimeFileObject.SourceDefinition}
 * by compiling its source.
 * <p>
 * Resulting classes are mutable which means that their behavior can be modified at runtime by mutators.
 * A mutator is passed to {@link Mutable} via {@link Mutable#setMutator(Mutable.Mutator)} method.
 * Mutators have the following structure:
 * <ul>
 * <li>{@link Mutable.Mutator#onBeforeMethod(Object, java.lang.reflect.Method, Object...)}</li>
 * <li>{@link Mutable.Mutator#onInsteadMethod(Object, java.lang.reflect.Method, Object...)}</li>
 * <li>{@link Mutable.Mutator#onAfterMethod(Object, java.lang.reflect.Method, Object, Object...)}</li>
 * </ul>
 * </p>
 *
 * @param <T> The type of Mutable extension of the given (initial) class.
 * @see SourceRuntimeFileObject.SourceDefinition
 * @see RuntimeClass
 */
public class MutableRuntimeClass<T> extends RuntimeClass<T> {

    /**
     * The generated class is built from the base class, Mutable and any extra interfaces. The set
     * drops duplicates, for example Mutable passed again as an extra interface.
     */
    private static SourceRuntimeFileObject.SourceDefinition getSourceDef(Class<?> baseClass, Class<?>... interfaces) throws GenerationException {
        Set<Class<?>> interfacesSet = new HashSet<Class<?>>();
        interfacesSet.add(baseClass);
        interfacesSet.add(Mutable.class);
        interfacesSet.addAll(Arrays.asList(interfaces));

        // A suffix is added only when extra interfaces are given, so different interface sets get
        // different class names. Set hashCode is a sum of the element hashes, so the order of the
        // interfaces does not change the name. With no extras the name is just "Mutable" plus the
        // simple name, for example MutableFoo.
        String mutableClassUID = interfaces.length > 0 ? "_" + Math.abs(interfacesSet.hashCode()) : "";

        // Compiled classes are cached by name in the shared file manager. A repeated name loads
        // the class compiled earlier instead of compiling again.
        ClassSourceGenerator gen = new ClassSourceGenerator("Mutable" + baseClass.getSimpleName() + mutableClassUID, interfacesSet.toArray(new Class<?>[0]));
        gen.run();

        return gen;
    }

    public MutableRuntimeClass(Class<T> base) throws RuntimeClassException, ClassNotFoundException {
        super(getSourceDef(base));
    }

    public MutableRuntimeClass(Class<T> base, Class<?>... interfaces) throws RuntimeClassException, ClassNotFoundException {
        super(getSourceDef(base, interfaces));
    }

    /**
     * Invokes {@link #newInstance()} and sets the given mutator.
     *
     * @param mutator The mutator for this instance.
     * @return A new instance of type T.
     * @throws InstantiationException
     * @throws IllegalAccessException
     */
    public T newInstance(Mutable.Mutator mutator) throws InstantiationException, IllegalAccessException {
        // The cast relies on the generated class implementing Mutable. The mutator is set only
        // after the constructor has finished, so calls made during construction do not see it.
        T instance = super.newInstance();
        ((Mutable) instance).setMutator(mutator);
        return instance;
    }

    /**
     * Invokes {@link #newInstance(Class[], Object...)} and sets the given mutator.
     *
     * @param mutator        The mutator for this instance.
     * @param parameterTypes The constructor's parameter types.
     * @param initArgs       The parameters the constructor takes.
     * @return A new instance of type T.
     * @throws NoSuchMethodException
     * @throws InstantiationException
     * @throws IllegalAccessException
     * @throws IllegalArgumentException
     * @throws InvocationTargetException
     */
    public T newInstance(Mutable.Mutator mutator, Class<?>[] parameterTypes, Object... initArgs) throws NoSuchMethodException, InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        // This works like the no-argument form, but the constructor is chosen by parameterTypes.
        T instance = super.newInstance(parameterTypes, initArgs);
        ((Mutable) instance).setMutator(mutator);
        return instance;
    }
}
