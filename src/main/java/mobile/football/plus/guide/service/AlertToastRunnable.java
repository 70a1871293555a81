/*
 * Wraps a countdown task as a Runnable so that its toast alert can be posted to the main thread.
 */
package mobile.football.plus.guide.service;

public final class AlertToastRunnable implements Runnable {
    private final SleepModeService.CountdownTask task;

    public AlertToastRunnable(SleepModeService.CountdownTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        this.task.showAlert();
    }
}
