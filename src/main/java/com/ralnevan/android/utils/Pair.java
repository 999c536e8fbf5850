package com.ralnevan.android.utils;

/**
 * Untyped pair of two values.
 */

// -----------------------------------------------------------------------------------
// !!!!!!!!!! Do not specify direct dependency to external library in this class. !!!!!!!!!!
// -----------------------------------------------------------------------------------
public final class Pair {
    public Pair(Object obj, Object obj1) {
        first = obj;
        second = obj1;
    }

    private static boolean objectsEqual(Object obj, Object obj1) {
        // Two nulls count as equal, and a null first argument never equals a non-null one.
        return (obj == null) && (obj1 == null) || (obj != null) && (obj.equals(obj1));
    }

    @Override
    public final boolean equals(Object obj) {
        return ((obj instanceof Pair) && (objectsEqual(first, ((Pair) obj).first)))
                && (objectsEqual(second, ((Pair) obj).second));
    }

    @Override
    public final int hashCode() {
        // Non-null fields give first*17+second, a lone first gives first+2, a lone second gives
        // second+1, and both null give 0. For example, hashes 3 and 5 give 56.
        return (first != null) ? ((second != null) ? (first.hashCode() * 17) + second.hashCode()
                : (first.hashCode() + 2)) : ((second != null) ? (second.hashCode() + 1) : 0);
    }

    @Override
    public final String toString() {
        return (new StringBuilder()).append("Pair[").append(first).append(",").append(second)
                .append("]").toString();
    }

    public Object first; // TODO : A modifier en A et B si on veut rajouter les
                         // champ genericise

    public Object second;
}
