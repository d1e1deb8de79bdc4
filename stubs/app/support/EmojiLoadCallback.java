// Stand-in for EmojiCompat's MetadataRepoLoaderCallback (AndroidX internal under an invented name).
package app.support;

public interface EmojiLoadCallback {
    void onFailed(Throwable throwable);
}
