/*
 * Stand-in for kotlin.Unit: the single value that a function with nothing to return gives back.
 */
package kotlin;

public final class Unit {
    public static final Unit INSTANCE = new Unit();

    private Unit() {
    }
}
