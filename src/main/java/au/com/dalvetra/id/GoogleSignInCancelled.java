package au.com.dalvetra.id;

/**
 * The user cancelled Google sign-in.
 */
public final class GoogleSignInCancelled extends Exception {}
