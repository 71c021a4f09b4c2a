package com.galnera.apportprinter.core.model;

import java.util.Arrays;

/**
 * A dotted version such as 1.4.10, compared part by part as numbers; a missing part counts as 0.
 */
public class Version implements Comparable<Version> {

    private final int[] parts;

    private Version(int[] parts) {
        this.parts = parts;
    }

    /**
     * Throws NumberFormatException for a part that is not a number, and NullPointerException for null.
     */
    public static Version build(String version) {
        return new Version(Arrays.stream(version.trim().split("\\.")).mapToInt(Integer::parseInt).toArray());
    }

    @Override
    public int compareTo(Version other) {
        for (int i = 0; i < Math.max(parts.length, other.parts.length); i++) {
            int difference = Integer.compare(part(i), other.part(i));
            if (difference != 0) {
                return difference;
            }
        }
        return 0;
    }

    private int part(int index) {
        return index < parts.length ? parts[index] : 0;
    }
}
