/*
 * Runnable that carries one string value, fixed at construction, and on run passes it to
 * Splash.handleServerResponse as is, null included.
 */
package mobile.football.plus.guide.helpers;

import mobile.football.plus.guide.activity.Splash;

public final class SplashValueRunnable implements Runnable {
    private final Splash splash;
    private final String value;

    public SplashValueRunnable(Splash splash, String value) {
        this.splash = splash;
        this.value = value;
    }

    @Override
    public final void run() {
        this.splash.handleServerResponse(this.value);
    }
}
