package com.obrito.plugin;

/**
 * Exceptions of this type do not capture a stack trace, which keeps them
 * cheap to create.
 */
public abstract class SilentException extends Exception {

  /**
   * True when Maven Surefire's test class path system property is set.
   */
  public static final boolean isTestRun =
      System.getProperty("surefire.test.class.path") != null;

  public static final StackTraceElement[] EMPTY_STACK_TRACE =
      new StackTraceElement[] {};

  @Override
  public final Throwable fillInStackTrace() {
    return null;
  }
}
