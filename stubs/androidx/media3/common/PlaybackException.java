// Stand-in for androidx.media3 (the registries here do not serve it): a player's error, with its code.
package androidx.media3.common;

public class PlaybackException extends Exception {
    public static final int ERROR_CODE_IO_UNSPECIFIED = 2000;
    public static final int ERROR_CODE_IO_FILE_NOT_FOUND = 2005;

    public final int errorCode;

    public PlaybackException(String message, Throwable cause, int errorCode) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public String getErrorCodeName() {
        // Other codes read as ERROR_CODE_IO_UNSPECIFIED, unlike media3, which names each.
        return errorCode == ERROR_CODE_IO_FILE_NOT_FOUND ? "ERROR_CODE_IO_FILE_NOT_FOUND" : "ERROR_CODE_IO_UNSPECIFIED";
    }
}
