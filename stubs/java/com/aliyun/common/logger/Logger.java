package com.aliyun.common.logger;

/** Stand-in for the video SDK's logger: keeps the debug flag and the level it is given. */
public class Logger {
    private static boolean debug;
    private static final Logger DEFAULT = new Logger();
    private final Settings settings = new Settings();

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static Logger getDefaultLogger() {
        return DEFAULT;
    }

    public Settings getSettings() {
        return settings;
    }

    public static class Settings {
        private LogLevel level = LogLevel.FULL;

        public Settings logLevel(LogLevel level) {
            this.level = level;
            return this;
        }
    }
}
