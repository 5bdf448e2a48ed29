/*
 * Declares a final class whose body is empty.
 */
package sk.minotra.tt;

public final class ScreenCache {
}
