package util;

public final class TypeNames {
    public static final String TAG = "TypeNames";
}
