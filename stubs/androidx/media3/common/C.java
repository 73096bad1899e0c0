// Stand-in for androidx.media3 (the registries here do not serve it): the constants that BackgroundMediaPlugin names.
package androidx.media3.common;

public final class C {
    public static final int USAGE_MEDIA = 1;
    public static final int AUDIO_CONTENT_TYPE_MUSIC = 2;

    private C() {
    }
}
