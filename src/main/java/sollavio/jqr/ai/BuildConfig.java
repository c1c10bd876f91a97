package sollavio.jqr.ai;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "sollavio.jqr.ai";
  public static final String BUILD_TYPE = "release";
  public static final String OAK = "YOUR_OAK_KEY";
  public static final String VERSION_NAME = "33.1116";
  public static final int VERSION_CODE = 10012;
}
