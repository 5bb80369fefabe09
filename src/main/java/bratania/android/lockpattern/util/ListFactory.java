/*
 * Creates lists; each call returns a new, empty, growable ArrayList.
 */
package bratania.android.lockpattern.util;

import java.util.ArrayList;
import java.util.List;

/**
 * List helpers.
 */
public class ListFactory {

    public static <T> List<T> createList() {
        return new ArrayList<T>();
    }
}
