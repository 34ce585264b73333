package com.welmerel.jruntime;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

import javax.tools.DiagnosticCollector;
import javax.tools.JavaFileObject;
import javax.tools.ToolProvider;

/**
 * <p>
 * Represents a container for compiled at run time code.
 * Its execution is very simple:
 * <ol>
 * <li>Code is compiled by {@link ToolProvider#getSystemJavaCompiler()} into an intermediate compiled representation.</li>
 * <ol>
 * <li>Compilation is done by putting source code data into {@link SourceRuntimeFileObject}.</li>
 * <li>Code is compiled by {@link javax.tools.JavaCompiler}.</li>
 * <li>Intermediate compiled representation data is put by {@link javax.tools.JavaFileManager} into {@link ClassRuntimeFileObject}.</li>
 * </ol>
 * <li>Compiled class is loaded by {@link java.lang.ClassLoader} in {@link RuntimeJavaFileManager}.</li>
 * </ol>
 * <p>
 * Class instances can be created via {@link #newInstance()} and {@link #newInstance(Class[], Object...)} methods.
 * </p>
 *
 * @param <T> The type of the class this container has to have.
 * @see SourceRuntimeFileObject.SourceDefinition
 * @see RuntimeJavaFileManager
 */
public class RuntimeClass<T> {

    private final Class<? extends T>  clazz;                      // Compiled at run time class
    private final SourceRuntimeFileObject src;                    // Source

    /**
     * Created on first use. Every RuntimeClass shares it, and with it one class loader and one
     * cache of compiled names.
     */
    private static RuntimeJavaFileManager fileManager = null;     // File manager for compiled real classes

    /**
     * Compiles the given source definition into a class <T>.
     *
     * @param src The given source definition.
     * @throws ClassNotFoundException
     * @throws RuntimeClassException
     */
    public RuntimeClass(SourceRuntimeFileObject.SourceDefinition src) throws ClassNotFoundException, RuntimeClassException {
        if (null == src) throw new NullPointerException("SourceDefinition"); // NPE for null

        this.src = new SourceRuntimeFileObject(src); // Wrap the given source definition into a source file object which further will be compiled.
        // compile is overridable and runs inside this constructor, so an override sees subclass
        // fields before they are initialised.
        clazz = compile(this.src); // Compile
    }

    /**
     * Compiles the given source definition (<code>classDef</code>) into a class <T>.
     *
     * @param classDef The given source definition.
     * @throws ClassNotFoundException
     * @throws RuntimeClassException
     */
    public RuntimeClass(String classDef) throws ClassNotFoundException, RuntimeClassException {
        this(new SimpleSourceDefinition(classDef));
    }

    /**
     * Compiles the given source definition into a class <T>.
     * This operation is executed once within a RuntimeClass instance at construction time.
     *
     * @param src The source definition to compile.
     * @return {@link RuntimeClass#clazz}
     * @throws RuntimeClassException
     * @throws ClassNotFoundException
     */
    protected Class<? extends T> compile(SourceRuntimeFileObject src) throws RuntimeClassException, ClassNotFoundException {
        DiagnosticCollector<JavaFileObject> diagnosticCollector = new DiagnosticCollector<JavaFileObject>();

        RuntimeJavaFileManager fm = getJavaFileManager();
        // The class name is the cache key. If a class with that name was already compiled, its
        // class is loaded even when the new code differs, because one loader defines a name only
        // once.
        if (!fm.isCompiled(src.getClassName())) // Compile only if a class with the same source definition name is not yet compiled
            if (!ToolProvider.getSystemJavaCompiler().getTask(null, fm, diagnosticCollector, null, null, Arrays.asList(src)).call())
                throw new CompilationException(src.getClassName(), diagnosticCollector.getDiagnostics()); // Throw a compilation exception with diagnostics info

        // The cast to T is not checked here. A mismatch surfaces later as ClassCastException where
        // an instance is used as T. Repeated loads of the same name return the same Class.
        return (Class <? extends T>) getJavaFileManager().loadClass(src.getClassName());
    }

    /**
     * @return A compiled definition of the source code.
     */
    public Class<? extends T> clazz() {
        return clazz;
    }

    /**
     * @return Raw source definition of clazz.
     */
    public String source() {
        // For a SimpleSourceDefinition with a unique name, this returns the renamed source, not
        // the text originally passed in.
        return src.getDefinition().getCode();
    }

    /**
     * Creates instance of Class<T>, calling its default constructor.
     *
     * @return A new instance, class type=Class<T>
     * @throws InstantiationException
     * @throws IllegalAccessException
     * @see Class#newInstance()
     */
    public T newInstance() throws InstantiationException, IllegalAccessException {
        // Needs an accessible no-argument constructor. Class.newInstance passes a checked
        // exception thrown by that constructor through unwrapped.
        return clazz.newInstance();
    }

    /**
     * Creates instance of Class<T>, calling its constructor.
     *
     * @param parameterTypes The constructor's parameter types.
     * @param initArgs       The parameters the constructor takes.
     * @return A new instance, class type=Class<T>
     * @throws NoSuchMethodException
     * @throws InstantiationException
     * @throws IllegalAccessException
     * @throws IllegalArgumentException
     * @throws InvocationTargetException
     * @see Class#getConstructor(Class[])
     * @see java.lang.reflect.Constructor#newInstance(Object...)
     */
    public T newInstance(Class<?>[] parameterTypes, Object... initArgs) throws NoSuchMethodException, InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        // getConstructor finds public constructors only, and parameterTypes must match the
        // declared types exactly.
        return clazz.getConstructor(parameterTypes).newInstance(initArgs);
    }

    /**
     * @return The file manager of the current process.
     */
    synchronized protected RuntimeJavaFileManager getJavaFileManager() {
        if (null == fileManager) {
            fileManager = new RuntimeJavaFileManager();
        }

        // Every caller receives this one instance.
        return fileManager;
    }
}
