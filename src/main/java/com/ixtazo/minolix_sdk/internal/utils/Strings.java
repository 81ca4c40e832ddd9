/*
 * Null-safe string helpers for emptiness checks and for turning null into an empty string.
 */
package com.ixtazo.minolix_sdk.internal.utils;

/**
 * Outils liés aux chaîne de caractères
 */
public class Strings {

    /**
     * Vérifie si une chaîne de caractères est nulle ou vide
     *
     * @param string La chaîne de caractères
     *
     * @return {@code true} si la chaîne est nulle ou vide, {@code false} sinon
     */
    public static boolean isNullOrEmpty(String string) {
        // Only null and zero length count as empty, so a string of spaces gives false.
        return string == null || string.isEmpty();
    }

    /**
     * Récupère la chaîne ou vide si null
     *
     * @param string La chaîne de caractères
     *
     * @return Chaîne de caractères ou vide si null
     */
    public static String getOrEmpty(String string) {
        return string == null ? "" : string;
    }
}
