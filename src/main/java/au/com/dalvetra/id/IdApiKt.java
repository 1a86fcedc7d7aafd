package au.com.dalvetra.id;

public final class IdApiKt {
    /**
     * The trailing slash keeps the relative request paths resolving under this base.
     */
    public static final String ID_BASE_URL = "https://id.service.example/";
}
