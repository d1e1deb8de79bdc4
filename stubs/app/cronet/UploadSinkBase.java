// Stand-in for Cronet's JavaUploadDataSinkBase (Cronet is not served; not rebuilt here).
package app.cronet;

public class UploadSinkBase {
}
