// Stand-in for a library-internal ThreadFactory (android-transcoder's single transcode thread; kind 1).
package threading;

import java.util.concurrent.ThreadFactory;

public class UserSaveCallback implements ThreadFactory {
    public final int kind;

    public UserSaveCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, "MediaTranscoder-Worker");
    }
}
