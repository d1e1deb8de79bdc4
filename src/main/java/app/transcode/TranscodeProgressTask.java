/*
 * A Runnable that carries one progress value; run passes it to the listener of the
 * TranscodeSession held in the SqlQuery's session field, so the report can be queued and delivered
 * later.
 */
package app.transcode;

import query.SqlQuery;

public final class TranscodeProgressTask implements Runnable {

    public final SqlQuery listenerHolder;
    public final double progress;

    public TranscodeProgressTask(SqlQuery listenerHolder, double progress) {
        this.listenerHolder = listenerHolder;
        this.progress = progress;
    }

    @Override
    public final void run() {
        ((TranscodeSession) listenerHolder.session).listener.onTranscodeProgress(progress);
    }
}
