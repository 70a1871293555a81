/*
 * Runnable that calls runPendingAction on the Settings screen it was built with, each time it
 * runs.
 */
package mobile.football.plus.guide.helpers;

import mobile.football.plus.guide.activity.Settings;

public final class SettingsRunnable implements Runnable {
    private final Settings settings;

    public SettingsRunnable(Settings settings) {
        this.settings = settings;
    }

    @Override
    public final void run() {
        this.settings.runPendingAction();
    }
}
