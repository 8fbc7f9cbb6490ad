/*
 * Copies arrays and varargs into new ArrayLists, so the lists can grow and shrink, unlike the
 * fixed-size view of Arrays.asList.
 */
package util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds modifiable lists.
 */
public final class ListUtils {

    private ListUtils() {
    }

    @SafeVarargs
    public static <T> List<T> of(T... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    public static <T> List<T> asList(T[] items) {
        return new ArrayList<>(Arrays.asList(items));
    }
}
