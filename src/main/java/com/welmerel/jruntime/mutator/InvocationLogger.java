/*
 * Logs the start and end of each intercepted method call to standard output, adding the elapsed
 * milliseconds. onBeforeMethod pushes a start time onto a per-thread stack kept for each Method,
 * and onAfterMethod pops it. Nested or recursive calls of the same method on one thread therefore
 * pair up last-in-first-out.
 */
package com.welmerel.jruntime.mutator;

import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

public class InvocationLogger extends SimpleMutator {

    private ThreadLocal<Map<Method, Deque<Long>>> timings = ThreadLocal.withInitial(HashMap::new);

    public InvocationLogger() {
    }

    @Override
    public void onBeforeMethod(Object instance, Method method, Object... params) {
        long ts = System.currentTimeMillis();
        timings.get().computeIfAbsent(method, m -> new ArrayDeque<>()).push(ts);
        log(getMethodName(method) + ": begin (" + ts + ").");
    }

    @Override
    public Object onAfterMethod(Object instance, Method method, Object result, Object... params) {
        long ts = System.currentTimeMillis();
        String msg = getMethodName(method) + ": end (" + ts + ").";
        Deque<Long> starts = timings.get().get(method);
        // If this thread recorded no begin for the method, the end line is logged without a
        // duration.
        if (null != starts && !starts.isEmpty()) {
            msg += " Execution time = " + (ts - starts.pop()) + " ms.";
        }
        log(msg);
        return result;
    }

    protected synchronized void log(String message) {
        System.out.println(message);
    }

    protected String getMethodName(Method method) {
        StringBuffer sb = new StringBuffer("Method \"");
        sb.append(method.getName()).append("( ");
        for (Class c : method.getParameterTypes()) {
            sb.append(c.getSimpleName()).append(",");
        }
        // Replaces the trailing comma with ")". With no parameters it replaces the space after "("
        // instead, so run() gives Method "run()" while foo(int,String) gives Method "foo(
        // int,String)".
        sb.replace(sb.length() - 1, sb.length(), ")");
        sb.append("\"");
        return sb.toString();
    }
}
