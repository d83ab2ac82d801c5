// Stand-in for the support library's MediaSessionCompat.Token: holds the framework token.
package android.support.v4.media.session;

public final class MediaSessionCompat$Token {
    public final Object token;

    public MediaSessionCompat$Token(Object token) {
        this.token = token;
    }
}
