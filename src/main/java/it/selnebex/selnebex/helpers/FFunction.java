/*
 * Callback taking any number of untyped arguments and returning nothing.
 */
package it.selnebex.selnebex.helpers;

/**
 * SelnebexFunction
 */

public interface FFunction {
    void call(Object... args);
}
