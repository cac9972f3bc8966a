/*
 * A key and a value of one type, used as one parameter of an analytics event.
 */
package com.miretro.edgecontroller.analytics.model;

public class KeyVal<T> {

    private T key;
    private T val;

    public KeyVal(T key, T val) {
        this.key = key;
        this.val = val;
    }

    public T getKey() {
        return key;
    }

    public T getVal() {
        return val;
    }

    @Override
    public String toString() {
        return "KeyVal{" +
                "key="     + key +
                ", val="   + val +
                '}';
    }

    @Override
    public boolean equals(Object obj) {

        // Compares the toString() forms, so KeyVal(1, 2) equals KeyVal("1", "2"); trackEvent's
        // unique mode relies on this to drop repeats.
        return ((obj instanceof KeyVal) &&
                key.toString().contentEquals(((KeyVal) obj).key.toString()) &&
                val.toString().contentEquals(((KeyVal) obj).val.toString()));
    }

    @Override
    public int hashCode() {
        // Example: key "ab" and val "xyz" give 5. Equal pairs always share a hash.
        return key.toString().length() + val.toString().length();
    }
}
