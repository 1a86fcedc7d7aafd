/*
 * Holder class with no fields or methods, and its private constructor blocks instances.
 */
package au.com.dalvetra.reach.sessions;

public final class ResourceIds {

    private ResourceIds() {
    }
}
