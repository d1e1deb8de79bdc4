// Stand-in for Firebase Crashlytics' NativeSessionFileProvider (Firebase internal under an invented name).
package ndk;

import java.io.File;

import report.ExitInfo;

public interface SessionFileProvider {
    File getMinidumpFile();

    ExitInfo getExitInfo();

    File getBinaryImagesFile();

    File getMetadataFile();

    File getSessionFile();

    File getAppFile();

    File getDeviceFile();
}
