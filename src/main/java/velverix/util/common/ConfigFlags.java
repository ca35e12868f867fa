package velverix.util.common;

/**
 * SDK-wide switches: debug logging, and JSON instead of form bodies for campaign reports (form
 * bodies are what a cached report is replayed as).
 */
public class ConfigFlags {

    public static boolean debug = false;

    public static boolean jsonMode = false;
}
