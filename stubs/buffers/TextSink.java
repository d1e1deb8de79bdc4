// Stand-in for a Cronet read buffer (Cronet is not served; not rebuilt here).
package buffers;

public class TextSink {
}
