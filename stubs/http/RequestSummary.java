// Stand-in for Cronet's RequestFinishedInfo (Cronet is not served; not rebuilt here).
package http;

public class RequestSummary {
}
