package util;

public final class ValueResolver {
    public static String concat(String first, String second) {
        return first + second;
    }
}
