package com.welmerel.jruntime;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.tools.FileObject;
import javax.tools.ForwardingJavaFileManager;
import javax.tools.JavaFileManager;
import javax.tools.JavaFileObject;
import javax.tools.StandardLocation;
import javax.tools.ToolProvider;

/**
 * File manager is required for the compilation and for the loading of compiled classes.
 * All {@link RuntimeClass} instances share this file manager instance.
 * Each RuntimeJavaFileManager has its own {@link java.lang.ClassLoader}.
 */
public class RuntimeJavaFileManager extends ForwardingJavaFileManager {

    /**
     * File manager contains ClassRuntimeFileObjects which represent compiled at run time classes.
     */
    private Map<String, ClassRuntimeFileObject> runtimeClasses = new ConcurrentHashMap<String, ClassRuntimeFileObject>(); // Name to class instance

    /**
     * Class loader for compiled at run time classes.
     */
    private ClassLoader classLoader = new ClassLoader() {
        // Names held in the map are defined from their in-memory bytes. Any other name goes to
        // super.findClass, which throws ClassNotFoundException. The parent loader is asked first,
        // so a class on the classpath with the same name takes precedence.
        @Override
        protected Class<?> findClass(String name) throws ClassNotFoundException {
            if (!runtimeClasses.containsKey(name)) {
                return super.findClass(name);
            }

            byte[] bts = runtimeClasses.get(name).getBytes();
            return defineClass(name, bts, 0, bts.length);
        }
    };

    public RuntimeJavaFileManager() {
        // Everything else, including classpath lookup, is delegated to the system compiler's
        // standard file manager. getSystemJavaCompiler returns null when no compiler is available.
        super(ToolProvider.getSystemJavaCompiler().getStandardFileManager(null, null, null));
    }

    public Class loadClass(String name) throws ClassNotFoundException {
        return classLoader.loadClass(name);
    }

    public boolean isCompiled(String name) {
        return runtimeClasses.containsKey(name);
    }

    @Override
    public JavaFileObject getJavaFileForOutput(Location location, String className, JavaFileObject.Kind kind, FileObject sibling) throws IOException {
        // Class files are kept in memory rather than written to disk, keyed by binary name. A
        // source with nested classes adds one entry per class. A repeated name replaces the stored
        // bytes.
        if (StandardLocation.CLASS_OUTPUT == location && JavaFileObject.Kind.CLASS == kind) {
            ClassRuntimeFileObject clazz = new ClassRuntimeFileObject(className);
            runtimeClasses.put(className, clazz);
            return clazz;
        }

        return super.getJavaFileForOutput(location, className, kind, sibling);
    }

    @Override
    public ClassLoader getClassLoader(Location location) {
        // The compiler receives the same loader that loads the compiled classes.
        if (StandardLocation.CLASS_OUTPUT == location) {
            return classLoader;
        }

        return super.getClassLoader(location);
    }
}
