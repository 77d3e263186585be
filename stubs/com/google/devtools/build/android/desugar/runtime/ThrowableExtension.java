package com.google.devtools.build.android.desugar.runtime;

/**
 * Stand-in for the class that Android's desugar tool generates into a build (no registry serves
 * it): prints a throwable's stack trace, as Throwable.printStackTrace does.
 */
public final class ThrowableExtension {

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
