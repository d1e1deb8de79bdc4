// Stand-in for a library-internal value builder whose result completes a GMS task (not rebuilt here).
package logging;

public interface LogTagBuilder {
    Object build() throws Exception;
}
