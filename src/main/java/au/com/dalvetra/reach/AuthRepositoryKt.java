package au.com.dalvetra.reach;

// Brand colour (ARGB).
public final class AuthRepositoryKt {
    /**
     * This equals 0xFF007AC7, which is fully opaque. The int is negative because the alpha byte is
     * above 0x7F.
     */
    static final int TYO_REACH_BRAND_COLOR = -16745785;
}
