/*
 * Runs three kinds of run-time code: a whole class compiled from a source string and used through
 * the Function interface it implements, a block of statements that reads its arguments from an
 * Object array named params, and an ArrayList subclass whose calls pass through an
 * InvocationLogger.
 */
import com.welmerel.jruntime.MutableRuntimeClass;
import com.welmerel.jruntime.RuntimeBlock;
import com.welmerel.jruntime.RuntimeClass;
import com.welmerel.jruntime.mutator.InvocationLogger;

import java.util.ArrayList;
import java.util.function.Function;

public class Example {
    public static void main(String[] args) throws Exception {
        // A class compiled from a string
        RuntimeClass<Function<String, String>> greeter = new RuntimeClass<>(
                "package demo; public class Greeter implements java.util.function.Function<String, String> {"
                + " public String apply(String name) { return \"Hello, \" + name + \"!\"; } }");
        System.out.println(greeter.clazz().getName() + " says: " + greeter.newInstance().apply("world"));

        // A block of statements run with parameters
        RuntimeBlock square = new RuntimeBlock("int n = (Integer) params[0]; return n * n;");
        // The 7 is boxed and placed in params[0], so the cast to Integer succeeds and the block
        // returns 49.
        System.out.println("7 squared is " + square.invoke(7));

        // A mutable subclass of ArrayList whose calls are logged
        ArrayList<?> list = new MutableRuntimeClass<>(ArrayList.class).newInstance(new InvocationLogger());
        System.out.println("empty: " + list.isEmpty());
    }
}
