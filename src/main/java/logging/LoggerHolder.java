package logging;

/** Holds the app's logger; every LoggerHolder import in the tree points here. */
public class LoggerHolder {
    public static final Logger logger = new Logger();
    public static final Logger instance = logger;

    public static void logError() { Logger.error(); }
    public static void logException() { Logger.error(); }
    public static void logFailure() { Logger.warn(); }
    public static void trace() { Logger.trace(); }
}
