package io.constructor;

public final class BuildConfig {
  /**
   * Compile-time based library package name
   */
  public static final String LIBRARY_PACKAGE_NAME = "io.constructor";

  /**
   * Boolean to define if debug functionality is accessible
   */
  public static final boolean DEBUG = false;

  /**
   * Constructor API service url (without scheme)
   */
  public static final String SERVICE_URL = "ac.cnstrc.com";

  /**
   * Constructor Quizzes API service url (without scheme)
   */
  public static final java.lang.String QUIZZES_SERVICE_URL = "quizzes.cnstrc.com";

  /**
   * Constructor API service port
   */
  public static final Integer SERVICE_PORT = 443;

  /**
   * Constructor API service scheme
   */
  public static final String SERVICE_SCHEME = "https";

  /**
   * SDK client version
   */
  public static final String CLIENT_VERSION = "cioand-2.28.0";

  /**
   * SDK build type
   */
  public static final String BUILD_TYPE = "release";

  /**
   * SDK default item section
   */
  public static final java.lang.String DEFAULT_ITEM_SECTION = "Products";
}
