// Stand-in for Cronet's JavaUrlRequest upload sink (Cronet is not served; not rebuilt here): the request it uploads for.
package app.cronet;

public class UploadSink extends UploadSinkBase {
    public final CronetRequest request;

    public UploadSink(CronetRequest request) {
        this.request = request;
    }
}
