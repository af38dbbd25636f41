package android.os;

/**
 * Compile-only stand-in for Samsung's system properties class, part of that phone's system. It is
 * compiled into target/compile-only for build/compile-only.sh and is never on a run's class path.
 */
public class SemSystemProperties {

    public static String get(String key) {
        throw new UnsupportedOperationException("compile-only");
    }
}
