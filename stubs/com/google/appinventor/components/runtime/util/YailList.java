// Stand-in for App Inventor's YailList: a list of values, counted from 0 here as its Java methods count.
package com.google.appinventor.components.runtime.util;

import java.util.List;

public class YailList {
    private final Object[] values;

    private YailList(Object[] values) {
        this.values = values;
    }

    public static YailList makeList(Object... values) {
        return new YailList(values.clone());
    }

    public static YailList makeList(List<?> values) {
        return new YailList(values.toArray());
    }

    public int size() {
        return values.length;
    }

    public String getString(int index) {
        return String.valueOf(values[index]);
    }

    public Object[] toArray() {
        return values.clone();
    }
}
