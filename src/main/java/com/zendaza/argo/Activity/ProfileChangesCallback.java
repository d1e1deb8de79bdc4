/*
 * Only passes both constructor arguments to ProfileChangesHandler, which does all the parsing,
 * database updates and notification, and adds no state or behaviour of its own.
 */
package com.zendaza.argo.Activity;

/**
 * Response handler of the profile-change check started by MainActivity; the handling is ProfileChangesHandler's.
 */
final class ProfileChangesCallback extends ProfileChangesHandler {

    ProfileChangesCallback(MainActivity activity, MainActivity context) {
        super(activity, context);
    }
}
