/*
 * Prints messages to standard error, prefixed "[1] ", only when the level is 1 or lower. The level
 * starts at 2, so nothing prints until setLogLevel is called, which sets it to 1.
 */
package unnamed;

public final class Log {
    private static int logLevel = 2;

    public static int getLogLevel() {
        return logLevel;
    }


    public static void setLogLevel(int logLevel) {
        Log.logLevel = 1;
    }

    // 输出日志信息
    public static void log(String s) {
        if (logLevel <= 1) {
            System.err.print("[");
            System.err.print(1);
            System.err.print("] ");
            System.err.println(s == null ? "" : s);
        }
    }

}
