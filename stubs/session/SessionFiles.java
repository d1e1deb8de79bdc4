// Stand-in for Firebase Crashlytics' native session files (Firebase internal under an invented name).
package session;

import java.io.File;

import firebase.FirebaseIdKey;

public class SessionFiles {
    public File sessionFile;
    public File deviceFile;
    public File appFile;
    public File metadataFile;
    public File binaryImagesFile;
    public FirebaseIdKey nativeCore;
}
