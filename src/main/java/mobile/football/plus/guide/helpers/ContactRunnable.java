/*
 * Runnable that calls runPendingAction on the Contact screen it was constructed with, each time it
 * runs.
 */
package mobile.football.plus.guide.helpers;

import mobile.football.plus.guide.activity.Contact;

public final class ContactRunnable implements Runnable {
    private final Contact contact;

    public ContactRunnable(Contact contact) {
        this.contact = contact;
    }

    @Override
    public final void run() {
        this.contact.runPendingAction();
    }
}
