/*
 * Holds no members; the private constructor blocks creating any instance.
 */
package au.com.dalvetra.id;

public final class AppResources {

    private AppResources() {
    }
}
