// Stand-in for Firebase Crashlytics' application exit info record (Firebase internal under an invented name).
package report;

public class ExitInfo {
}
