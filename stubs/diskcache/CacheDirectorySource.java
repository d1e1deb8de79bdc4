/* Stand-in for Glide 3's DiskLruCacheFactory.CacheDirectoryGetter (library internal, not rebuilt here). */
package diskcache;

import java.io.File;

public interface CacheDirectorySource {
    File getExternalCacheFile();
}
