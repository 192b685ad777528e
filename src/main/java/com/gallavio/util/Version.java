package com.gallavio.util;

/**
 * A dotted version number such as "19.5.1.2". Versions compare number by number, a missing
 * number counting as 0, so "19.0" equals "19.0.0" and "19.0.0.7" is above "19.0.0".
 */
public class Version implements Comparable<Version> {

    private final int[] numbers;

    private Version(int[] numbers) {
        this.numbers = numbers;
    }

    /**
     * @throws NumberFormatException when a part of the text is not a number
     */
    public static Version fromString(String version) {
        String[] parts = version.trim().split("\\.");
        int[] numbers = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            numbers[i] = Integer.parseInt(parts[i]);
        }
        return new Version(numbers);
    }

    @Override
    public int compareTo(Version other) {
        int length = Math.max(numbers.length, other.numbers.length);
        for (int i = 0; i < length; i++) {
            int mine = i < numbers.length ? numbers[i] : 0;
            int theirs = i < other.numbers.length ? other.numbers[i] : 0;
            if (mine != theirs) {
                return Integer.compare(mine, theirs);
            }
        }
        return 0;
    }
}
