/*
 * Compiles a string of Java statements into a generated class that implements BlockWrapper, and
 * runs it through invoke. BlockSourceDef builds the source once, in its constructor. The source
 * has a single invoke method whose body binds the arguments to params, adds the block and, unless
 * the block ends in a recognized return or throw, adds return null. A try/catch wraps the body and
 * rethrows any exception as InvocationTargetException. The RuntimeBlock constructor compiles that
 * source and creates one instance, and invoke delegates to it.
 */
package com.welmerel.jruntime;

import com.welmerel.jruntime.srcgen.ClassSourceGenerator;
import com.welmerel.jruntime.srcgen.FunctionSourceGenerator;
import com.welmerel.jruntime.srcgen.GenerationException;
import com.welmerel.jruntime.srcgen.SourceGenerator;
import com.welmerel.jruntime.srcgen.TryCatchSourceGenerator;

import java.lang.reflect.InvocationTargetException;
import java.util.Random;

public class RuntimeBlock {

    private static class BlockSourceDef extends ClassSourceGenerator {
        private String block;

        public BlockSourceDef(String block) throws GenerationException {
            // The random suffix makes two blocks with the same text normally get different class
            // names, so each one is compiled instead of reusing an already compiled class.
            super("__code_block_" + Math.abs(block.hashCode()) + "_" + (new Random()).nextInt(Integer.MAX_VALUE),
                  BlockWrapper.class);
            this.block = block;
            // block must be assigned before run(), because the generated method body reads it.
            run();
        }

        @Override
        protected void generateMethods() throws GenerationException {
            // Index 0 works only because BlockWrapper declares exactly one method, invoke.
            append(new FunctionSourceGenerator(BlockWrapper.class.getDeclaredMethods()[0], getName(), getLevel() + 1) {
                @Override
                protected SourceGenerator getMethodBody(String[] paramClassNames, String[] paramClasses, String[] paramNames) {
                    // The catch text wraps the caught exception e in InvocationTargetException,
                    // the only checked exception invoke declares.
                    return new TryCatchSourceGenerator(new SourceGenerator(0) {
                        @Override
                        public String run() throws GenerationException {
                            // Exposes the generated method's first parameter, the varargs array,
                            // to the block as the local params.
                            level().append("final Object[] params = param0;").eol();
                            level().append(block).eol();

                            // A trailing return or throw statement makes the default "return null;" unreachable
                            int lastThrowIndex = block.lastIndexOf("throw ");
                            // Example: for "x++; throw new IllegalStateException(\"bad\");" the
                            // tail from the last "throw " matches, so hasntThrow is false.
                            boolean hasntThrow = -1 == lastThrowIndex ||
                                                 !block.substring(lastThrowIndex).trim().matches("^throw\\s+new\\s+\\w+\\s*\\([^\\)]*\\)\\s*;\\s*$");

                            int lastReturnIndex = block.lastIndexOf("return");
                            // Example: for "int a = 1; return a + 1;" the tail "return a + 1;"
                            // matches, so hasntReturn is false and no default return is added.
                            boolean hasntReturn = -1 == lastReturnIndex ||
                                                  !block.substring(lastReturnIndex).trim().matches("^return\\s*[^;]+;\\s*$");

                            // A default return is added only when neither check matched, so blocks
                            // that produce no value still return an Object.
                            if (hasntReturn && hasntThrow)
                                level().append("return null;");

                            eol();

                            return toString();
                        }
                    },
                            new SourceGenerator.STR(getLevel() + 2,
                                    new String[]{"throw new InvocationTargetException(e);"}).eol(),
                            getLevel() + 1);
                }
            });
        }

        /**
         * The class therefore has only the implicit no-argument constructor, which newInstance()
         * calls.
         */
        @Override
        protected void generateConstructors() throws GenerationException {
            // Intentionally left blank
        }
    }

    public interface BlockWrapper {
        Object invoke(Object... params) throws InvocationTargetException;
    }

    private BlockWrapper block;

    public RuntimeBlock(String expr) throws RuntimeClassException, ClassNotFoundException, InstantiationException, IllegalAccessException, NoSuchMethodException, IllegalArgumentException, InvocationTargetException {
        // Compilation failures surface here as CompilationException, before any invocation.
        block = new RuntimeClass<BlockWrapper>(new BlockSourceDef(expr)).newInstance();
    }

    public Object invoke(Object... params) throws InvocationTargetException {
        return block.invoke(params);
    }
}
