// Stand-in for a Cronet upload-provider task (Cronet is not served; not rebuilt here).
package app.cronet;

public interface UploadTask {
    void run() throws Exception;
}
