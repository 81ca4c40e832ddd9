/*
 * Null-tolerant helpers that answer emptiness, size and first-element questions without making
 * callers check for null first.
 */
package com.ixtazo.minolix_sdk.internal.utils;

import java.util.Collection;
import java.util.List;

/**
 * Opérations liées aux collections
 */
public class Collections {

    /**
     * Vérifie si une collection est nulle ou vide
     *
     * @param collection La collection
     *
     * @return {@code true} si la collection est nulle ou vide, {@code false} sinon
     */
    public static boolean isNullOrEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * Vérifie si la collection a plusieurs éléments
     *
     * @param collection La collection
     *
     * @return {@code true} si la collection a plusieurs éléments, {@code false} sinon
     */
    public static boolean hasMultipleItems(Collection<?> collection) {
        // A null collection or one with a single element gives false, and two or more elements
        // give true.
        return collection != null && collection.size() > 1;
    }

    /**
     * Récupère le premier élément de la collection
     *
     * @param collection La collection
     *
     * @return Le premier élément de la collection ou {@code null} si la collection est vide, {@code null} ou ne contient pas d'élément
     */
    public static <T> T firstOrNull(List<T> collection) {
        // Takes a List because it needs index access. get(0) is reached only when the list is
        // non-null and non-empty, so both of those other cases give null.
        return isNullOrEmpty(collection) ? null : collection.get(0);
    }
}
