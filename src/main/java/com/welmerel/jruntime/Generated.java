package com.welmerel.jruntime;

/**
 * Generated classes are the classes created at run time by code generation tools.
 */
public interface Generated {

}
