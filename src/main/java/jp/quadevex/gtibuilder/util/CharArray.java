/*
 * Growable char buffer: add doubles the array when it is full, starting at 16, so 16 adds fit and
 * the 17th grows it to 32.
 */
package jp.quadevex.gtibuilder.util;

/**
 * 文字をためる可変長の配列です。
 */
public class CharArray {

    private char[] array = new char[16];

    private int size = 0;

    public void add(char c) {
        if (size == array.length) {
            char[] larger = new char[array.length * 2];
            System.arraycopy(array, 0, larger, 0, size);
            array = larger;
        }
        array[size++] = c;
    }

    public int size() {
        return size;
    }

    public char getAt(int i) {
        // Only the upper bound is checked against size; clear keeps the capacity.
        if (i >= size) throw new ArrayIndexOutOfBoundsException(i);
        return array[i];
    }

    public void clear() {
        size = 0;
    }
}
