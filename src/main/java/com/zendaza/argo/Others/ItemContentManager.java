/*
 * Prepares and queries the on-device store of downloadable item files (filters, overlays,
 * stickers, time stickers, emoticons, face stickers), each kept under its own folder with CONTENT
 * and THUMBNAIL subfolders. init must run first: it records the Context, creates the folders and
 * copies the bundled filter and face-sticker lists and thumbnail zips out of the app assets,
 * unzipping the thumbnails in place. Emoticon files are copied from raw resources on a single
 * background executor, guarded so only one restore is pending at a time. Both copy jobs write a
 * shared-preference marker of 432 only after every file succeeds, and they skip work on later
 * launches only while that marker matches and the produced files are still non-empty. The query
 * methods list file names, strip extensions and match them against item ids taken from the
 * database or from the JSON list files.
 */
package com.zendaza.argo.Others;

import app.dispatch.DispatchTask;

import threads.IoThreadFactory;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.SystemClock;

import com.google.gson.Gson;
import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Model.FilterItemElement;
import com.zendaza.argo.R;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.DBHelper;
import com.zendaza.argo.Utils.SafeFileCopy;
import com.zendaza.argo.Utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;

public class ItemContentManager {

    /**
     * Filter types that filter titles are mapped onto by convertFilterNameToType; ARGO,
     * SOFT_ELEGANCE and BOX_BLUR are never produced by that mapping.
     */
    public enum FilterType {ARGO, SOFT_ELEGANCE, BOX_BLUR, NONE, LOMO, TOON, SKETCH, LOOKUP_AMATORKA,
        LOOKUP_MISS_ETIKATE, GRAYSCALE, SEPIA, HAZE, EARLYBIRD, HUDSON, HEFE, BULGE_DISTORTION,
        PINCH_DISTORTION, SIERRA, NASHBILLE, RISE, BRANNAN}

    /**
     * Face sticker types; each maps one-to-one to a lowercase name such as MASK_03 to "mask_03"
     * through the two face-sticker conversion methods.
     */
    public enum FaceStickerType {NONE, MASK_01, MASK_02, MASK_03, MASK_04, MASK_05, MASK_06, MASK_07, MASK_08,
        MASK_09, MASK_10, MASK_11, MASK_12, MASK_13, MASK_14, MASK_15}

    //content manger 적용 플래그
    public final static boolean isFlagSecure = true;

    /**
     * Full class name of the runtime class, used as the log tag by every method here.
     */
    private final String TAG = getClass().getName();

    public final static FilterType DefaultFilterType = FilterType.NONE;
    public final static FaceStickerType DefaultFaceStickerType = FaceStickerType.NONE;

    /**
     * Id lists searched by the checkItemIn*Dir helpers; nothing in this class assigns them, so
     * those helpers need them set before use.
     */
    private ArrayList<String> stickerIdList;
    private ArrayList<String> overlayIdList;
    private ArrayList<String> emoticonIdList;

    /**
     * Set by init and used by moveContentFromAsset to reach the AssetManager, so init must set it
     * before copying.
     */
    private Context context;

    public static final String ITEM_FILTER = "FILTER";
    public static final String ITEM_OVERLAY = "OVERLAY";
    public static final String ITEM_STICKER = "STICKER";
    public static final String ITEM_TIME_STICKER = "TIME_STICKER";
    public static final String ITEM_EMOTICON = "EMOTICON";
    public static final String ITEM_GIFT = "GIFT";
    public static final String ITEM_FACE_STICKER = "FACE_STICKER";

    /**
     * Subfolder names created inside every item folder; findFile, checkThumbnail and the content
     * checks build their paths from them.
     */
    public static final String TYPE_THUMBNAIL = "THUMBNAIL";
    public static final String TYPE_CONTENT = "CONTENT";

    /**
     * Each item folder is the download root plus the item-type name, for example the root followed
     * by "/FILTER".
     */
    public static final String FILTER_DIR = ArgoConstants.DOWNLOAD_ITEM_STORAGE_PATH + File.separator + ITEM_FILTER;
    public static final String OVERLAY_DIR = ArgoConstants.DOWNLOAD_ITEM_STORAGE_PATH + File.separator + ITEM_OVERLAY;
    public static final String STICKER_DIR = ArgoConstants.DOWNLOAD_ITEM_STORAGE_PATH + File.separator + ITEM_STICKER;
    public static final String TIME_STICKER_DIR = ArgoConstants.DOWNLOAD_ITEM_STORAGE_PATH + File.separator + ITEM_TIME_STICKER;
    public static final String EMOTICON_DIR = ArgoConstants.DOWNLOAD_ITEM_STORAGE_PATH + File.separator + ITEM_EMOTICON;
    public static final String GIFT_DIR = ArgoConstants.DOWNLOAD_ITEM_STORAGE_PATH + File.separator + ITEM_GIFT;
    public static final String FACE_STICKER_DIR = ArgoConstants.DOWNLOAD_ITEM_STORAGE_PATH + File.separator + ITEM_FACE_STICKER;

    /**
     * Asset names that moveContentFromAsset copies into FILTER_DIR; the zip is deleted after it is
     * unzipped into FILTER_DIR/THUMBNAIL, while the list file stays and is read by getFilterList
     * and getFilterTitle.
     */
    private final String filterListName = "videofilters.argo";
    private final String filterThumbName = "videofilters_thumb.zip";

    /**
     * Same pair for face stickers, copied into FACE_STICKER_DIR and read by getFaceStickerList and
     * getFaceStickerTitle.
     */
    private final String faceStickerListName = "facestickers.argo";
    private final String faceStickerThumbName = "facestickers_thumb.zip";

    // raw ↔ 로컬 파일(key) 매핑. 로컬 파일명 = R.raw.<key>.
    private static final int[] EMOTICON_CONTENT_RAWS = {
            R.raw.ec1, R.raw.ec2, R.raw.ec3, R.raw.ec4,
            R.raw.ec5, R.raw.ec6, R.raw.ec7, R.raw.ec8,
    };
    /**
     * Thumbnail raws; each is saved under EMOTICON_DIR/THUMBNAIL as its resource entry name plus
     * ".png", for example R.raw.ec1_t becomes "ec1_t.png", while content raws become names such as
     * "ec1.webp".
     */
    private static final int[] EMOTICON_THUMB_RAWS = {
            R.raw.ec1_t, R.raw.ec2_t, R.raw.ec3_t, R.raw.ec4_t,
            R.raw.ec5_t, R.raw.ec6_t, R.raw.ec7_t, R.raw.ec8_t,
    };

    /**
     * Preference keys holding the marker value last written after a fully successful copy; -1 is
     * read when nothing has been stored yet.
     */
    private static final String PREF_EMOTICON_COPIED_VERSION = "emoticonRawCopiedVersion";
    private static final String PREF_ASSET_COPIED_VERSION = "itemAssetCopiedVersion";

    // 복원 전용 백그라운드 스레드
    private static final ExecutorService EMOTICON_IO = Executors.newSingleThreadExecutor(
            new IoThreadFactory(2));
    // 중복 복원 큐잉 가드
    private static final AtomicBoolean emoticonRestoreQueued = new AtomicBoolean(false);

    /**
     * Lazily created shared instance returned by getInstance.
     */
    private static volatile ItemContentManager mInstance = null;

    /**
     * Copies one asset to destFile through a sibling ".tmp" file so destFile only ever holds a
     * complete copy. Returns false if reading or writing fails or the final rename fails, and in
     * both cases removes the temporary file; an old destFile is deleted first because renameTo may
     * not replace an existing file.
     */
    private boolean copyAssetToFile(AssetManager assets, String assetName, File destFile) {
        File tmp = new File(destFile.getPath() + ".tmp");
        try (InputStream in = assets.open(assetName);
             FileOutputStream out = new FileOutputStream(tmp)) {
            byte[] buf = new byte[4096];
            int n;
            // read returns -1 at end of stream, which ends the loop; with a non-empty buffer it
            // does not return 0 before the end.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } catch (Exception e) {
            CustomLog.e(TAG, "[copyAssetToFile] " + assetName + " failed: " + e);
            //noinspection ResultOfMethodCallIgnored
            tmp.delete();
            return false;
        }
        // 다 쓴 뒤에만 최종 파일에 반영 — 도중 중단 시 half-extract 방지
        if (destFile.exists() && !destFile.delete()) {
            CustomLog.e(TAG, "[copyAssetToFile] cannot delete old " + destFile.getName());
        }
        if (!tmp.renameTo(destFile)) {
            CustomLog.e(TAG, "[copyAssetToFile] rename failed: " + destFile.getName());
            //noinspection ResultOfMethodCallIgnored
            tmp.delete();
            return false;
        }
        return true;
    }

    /**
     * Copies the 8 emoticon thumbnails and 8 emoticon bodies from raw resources into EMOTICON_DIR.
     * It skips all work only when the stored marker is 432 and every target file already has a
     * non-zero length, so deleted or truncated files trigger a full recopy.
     */
    private void copyEmoticonRaws(Resources res) {
        File contentDir = new File(EMOTICON_DIR, TYPE_CONTENT);
        File thumbDir = new File(EMOTICON_DIR, TYPE_THUMBNAIL);

        final int copiedVersion = Utils.getSharedPrefInt(PREF_EMOTICON_COPIED_VERSION, -1);
        if (copiedVersion == 432 && isEmoticonRawCopied(res, contentDir, thumbDir)) {
            CustomLog.v(TAG, "[restoreEmoticonFiles] skip, already copied for versionCode 432");
            return;
        }

        long startTime = SystemClock.elapsedRealtime();
        // mkdirs also creates EMOTICON_DIR itself if it is missing, so this works even when
        // makeBaseDir has not run.
        contentDir.mkdirs();
        thumbDir.mkdirs();

        boolean completed = true;

        // 썸네일: raw 를 png 로 저장
        for (int rawId : EMOTICON_THUMB_RAWS) {
            File out = emoticonFile(res, rawId, thumbDir, ".png");
            // The non-short-circuit &= makes every file get a copy attempt even after an earlier
            // one fails, and completed ends false if any one failed.
            completed &= copyRawToFile(res, rawId, out);
        }

        // 본문: raw 를 그대로 webp 파일로 저장
        for (int rawId : EMOTICON_CONTENT_RAWS) {
            File out = emoticonFile(res, rawId, contentDir, ".webp");
            completed &= copyRawToFile(res, rawId, out);
        }

        // The marker is written only when all 16 copies succeeded; otherwise nothing is stored and
        // the next restore copies everything again.
        if (completed) {
            Utils.putSharedPrefInt(PREF_EMOTICON_COPIED_VERSION, 432);
            CustomLog.v(TAG, "[restoreEmoticonFiles] copied for versionCode 432" +
                    " in " + (SystemClock.elapsedRealtime() - startTime) + "ms on " +
                    Thread.currentThread().getName());
        } else {
            CustomLog.e(TAG, "[restoreEmoticonFiles] incomplete, retry on next launch");
        }
    }

    /**
     * Despite its name, itemDir is opened as the source file and fileName is the destination path.
     * An existing destination is kept untouched, and the copy moves one byte per read and write
     * call.
     */
    private void copyFile(String itemDir, String fileName) {
        CustomLog.v(TAG,  "[copyFile] fileName : " + fileName);
        //이미 파일 있으면 안카피
        File file = new File(fileName);
        if (file.exists()) {
            return;
        }

        try {
            FileInputStream input = new FileInputStream(itemDir);
            FileOutputStream output = new FileOutputStream(fileName);
            int data;
            while ((data = input.read()) != -1) {
                output.write(data);
            }
            input.close();
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
            CustomLog.v(TAG, e.toString());
        }
    }

    /**
     * Streams one raw resource into out through SafeFileCopy; the raw stream is closed by
     * try-with-resources. Returns false if the resource id is unknown or any I/O step fails, so
     * the caller can mark the batch incomplete.
     */
    private boolean copyRawToFile(Resources res, int rawId, File out) {
        try (InputStream in = res.openRawResource(rawId)) {
            SafeFileCopy.copy(in, out);
            return true;
        } catch (IOException | Resources.NotFoundException e) {
            CustomLog.e(TAG, "[restoreEmoticonFiles] " + out.getName() + " failed: " + e);
            return false;
        }
    }

    /**
     * File.length() returns 0 for a file that does not exist, so a missing file and an empty file
     * both make this return false.
     */
    private static boolean isEmoticonRawCopied(Resources res, File contentDir, File thumbDir) {
        for (int rawId : EMOTICON_THUMB_RAWS) {
            if (emoticonFile(res, rawId, thumbDir, ".png").length() <= 0) {
                return false;
            }
        }
        for (int rawId : EMOTICON_CONTENT_RAWS) {
            if (emoticonFile(res, rawId, contentDir, ".webp").length() <= 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds the target path from the resource entry name, e.g. R.raw.ec2 in dir with ".webp"
     * gives dir/ec2.webp; the same naming is used for writing and checking, so both stay in step.
     */
    private static File emoticonFile(Resources res, int rawId, File dir, String ext) {
        return new File(dir, res.getResourceEntryName(rawId) + ext);
    }

    /**
     * True only when both list files are non-empty and both thumbnail folders hold at least one
     * entry; moveContentFromAsset uses it both to skip work and to confirm a copy before writing
     * its marker.
     */
    private boolean isAssetContentReady() {
        if (new File(FILTER_DIR, filterListName).length() <= 0) return false;
        if (new File(FACE_STICKER_DIR, faceStickerListName).length() <= 0) return false;
        if (!hasAnyFile(new File(FILTER_DIR, TYPE_THUMBNAIL))) return false;
        if (!hasAnyFile(new File(FACE_STICKER_DIR, TYPE_THUMBNAIL))) return false;
        return true;
    }

    private static boolean hasAnyFile(File dir) {
        // list() returns null when the path is not a directory or cannot be read, which counts as
        // having no files.
        String[] names = dir.list();
        return names != null && names.length > 0;
    }

    /**
     * Creates the item folder and its CONTENT and THUMBNAIL subfolders where missing. mkdir
     * creates only one level, so the download root must already exist, which makeBaseDir ensures
     * by creating it first.
     */
    private void createContentAndThumbnailDir(String itemDir) {
        // 폴더가 아예 없는 경우
        File dir = new File(itemDir);
        if (!dir.exists()) {
            dir.mkdir();
        }

        // 하위 폴더 존재여부 체크
        dir = new File(itemDir, TYPE_CONTENT);
        if (!dir.exists()) {
            dir.mkdir();
        }

        dir = new File(itemDir, TYPE_THUMBNAIL);
        if (!dir.exists()) {
            dir.mkdir();
        }
    }

    /**
     * Reports whether a file whose name without extension equals id exists in the CONTENT or
     * THUMBNAIL folder of the given type. For thumbnails "_t" is appended first, so id "ec1" looks
     * for a name such as "ec1_t.png". Only the overlay, sticker, emoticon and time-sticker types
     * select a folder.
     */
    private boolean findFile(String itemType, String id, boolean isThumb) {
        CustomLog.d(TAG, "findContent : " + itemType + " , " + id + " , " + isThumb);

        String itemDir = null;
        switch (itemType) {
            case ITEM_OVERLAY:
                itemDir = OVERLAY_DIR;
                break;
            case ITEM_STICKER:
                itemDir = STICKER_DIR;
                break;
            case ITEM_EMOTICON:
                itemDir = EMOTICON_DIR;
                break;
            case ITEM_TIME_STICKER:
                itemDir = TIME_STICKER_DIR;
                break;
        }

        File file;
        if (isThumb) {
            file = new File(itemDir + File.separator + TYPE_THUMBNAIL);
            id += "_t";
        } else {
            file = new File(itemDir + File.separator + TYPE_CONTENT);
        }

        boolean isExist = false;

        if (file.exists()) {
            ArrayList<String> totalFileNames = new ArrayList<>(Arrays.asList(file.list()));
            for (int i = 0; i < totalFileNames.size(); i++) {
                String filename = totalFileNames.get(i);
                // Each name is cut at its last dot, if it has one, before comparing with the id.
                int dotIndex = filename.lastIndexOf(".");
                String justFileName = dotIndex < 0 ? filename : filename.substring(0, dotIndex);
                if (justFileName.equals(id)) {
                    isExist = true;
                    break;
                }
            }
            CustomLog.d(TAG, "findContent End, isExist : " + isExist);
        }

        return isExist;
    }

    /**
     * Lazy singleton accessor; init must still be called on the returned instance before the asset
     * copy has happened.
     */
    public static ItemContentManager getInstance() {
        if (mInstance == null) {
            mInstance = new ItemContentManager();
        }
        return mInstance;
    }

    /**
     * Creates the download root, then the five item folders with their subfolders; the
     * time-sticker and gift folders are not part of this list.
     */
    private void makeBaseDir() {
        File dir = new File(ArgoConstants.DOWNLOAD_ITEM_STORAGE_PATH);
        if (!dir.exists()) dir.mkdir();

        createContentAndThumbnailDir(FILTER_DIR);
        createContentAndThumbnailDir(OVERLAY_DIR);
        createContentAndThumbnailDir(STICKER_DIR);
        createContentAndThumbnailDir(EMOTICON_DIR);
        createContentAndThumbnailDir(FACE_STICKER_DIR);
    }

    /**
     * Copies the filter and face-sticker list files and thumbnail zips from assets and unzips each
     * zip into its THUMBNAIL folder. Runs synchronously on the caller of init; it skips when the
     * marker is 432 and isAssetContentReady holds.
     */
    private void moveContentFromAsset() {
        // 1회성: versionCode 가 마커와 다르거나 산출물이 비면 자동 재시도.
        final int copiedVersion = Utils.getSharedPrefInt(PREF_ASSET_COPIED_VERSION, -1);
        if (copiedVersion == 432 && isAssetContentReady()) {
            CustomLog.v(TAG, "[moveContentFromAsset] skip, already copied for versionCode 432");
            return;
        }

        AssetManager assets = this.context.getResources().getAssets();
        boolean completed = true;

        File filterDir = new File(FILTER_DIR);
        // A plain file occupying the folder path is deleted so mkdir can create the directory in
        // its place.
        if(!filterDir.isDirectory()){
            //noinspection ResultOfMethodCallIgnored
            filterDir.delete();
            //noinspection ResultOfMethodCallIgnored
            filterDir.mkdir();
        }
        // The zip must be copied before unzipResourse runs, since unzipResourse returns false when
        // the zip file is absent.
        completed &= copyAssetToFile(assets, filterThumbName, new File(FILTER_DIR, filterThumbName));
        completed &= copyAssetToFile(assets, filterListName, new File(FILTER_DIR, filterListName));
        completed &= unzipResourse(
                FILTER_DIR + File.separator + filterThumbName,
                FILTER_DIR + File.separator + TYPE_THUMBNAIL);

        File faceStickerDir = new File(FACE_STICKER_DIR);
        if(!faceStickerDir.isDirectory()){
            //noinspection ResultOfMethodCallIgnored
            faceStickerDir.delete();
            //noinspection ResultOfMethodCallIgnored
            faceStickerDir.mkdir();
        }
        completed &= copyAssetToFile(assets, faceStickerThumbName, new File(FACE_STICKER_DIR, faceStickerThumbName));
        completed &= copyAssetToFile(assets, faceStickerListName, new File(FACE_STICKER_DIR, faceStickerListName));
        // Face stickers are attempted even if the filter steps failed, because &= does not
        // short-circuit.
        completed &= unzipResourse(
                FACE_STICKER_DIR + File.separator + faceStickerThumbName,
                FACE_STICKER_DIR + File.separator + TYPE_THUMBNAIL);

        // Re-checking isAssetContentReady means an unzip that reported success but left an empty
        // folder still leaves the marker unset.
        if (completed && isAssetContentReady()) {
            Utils.putSharedPrefInt(PREF_ASSET_COPIED_VERSION, 432);
            CustomLog.v(TAG, "[moveContentFromAsset] copied for versionCode 432");
        } else {
            CustomLog.e(TAG, "[moveContentFromAsset] incomplete (completed=" + completed + "), retry on next launch");
        }
    }

    /**
     * Unzips zipFilePath into targetDirPath and returns Utils.unzip's result. The zip is deleted
     * after the attempt whether or not it succeeded; a missing zip and any thrown exception both
     * give false.
     */
    private boolean unzipResourse(String zipFilePath, String targetDirPath) {
        CustomLog.v(TAG, "[unzipResourse] zipFilePath : " + zipFilePath + " , targetDirPath : " + targetDirPath);
        try {
            // 이미 만들어진 파일
            File zipFile = new File(zipFilePath);
            if (zipFile.exists()) {
                boolean res = Utils.unzip(zipFilePath, targetDirPath);
                //noinspection ResultOfMethodCallIgnored
                zipFile.delete();
                return res;
            } else {
                throw new FileNotFoundException();
            }
        } catch (Exception e) {
            e.printStackTrace();
            CustomLog.v(TAG, e.toString());
        }
        return false;
    }

    /**
     * Returns the names, without extension, of files in EMOTICON_DIR/CONTENT accepted by
     * ModeFilenameFilter(0). The extension is cut at the last dot, e.g. "ec3.webp" gives "ec3".
     */
    public ArrayList<String> checkEmoticonContent() {
        ArrayList<String> checkedTitles = new ArrayList<>();
        String itemDir = EMOTICON_DIR + File.separator + TYPE_CONTENT;
        String[] fileList = new File(itemDir).list(new ModeFilenameFilter(0));
        for (String file : fileList) {
            String title = file.substring(0, file.lastIndexOf("."));
            checkedTitles.add(title);
        }

        // Sorting uses the default-locale Collator, which gives locale-aware text order rather
        // than String.compareTo order.
        Collections.sort(checkedTitles, new Comparator<String>() {
            private final Collator collator = Collator.getInstance();
            @Override
            public int compare(String lhs, String rhs) {
                return collator.compare(lhs, rhs);
            }
        });
        return(checkedTitles);
    }

    /**
     * Returns the overlay ids from the database list that have a file of the same base name in
     * OVERLAY_DIR/CONTENT, in database order. A missing OVERLAY_DIR is created and an empty list
     * returned; an empty database list also gives an empty result.
     */
    public ArrayList<String> checkOverlayContent() {
        ArrayList<String> overlayContentList = new ArrayList<>();
        File file = new File(OVERLAY_DIR);
        if (file.exists()) {
            if (file.isDirectory()) {
                DBHelper dbHelper = DBHelper.getInstance();
                ArrayList<FilterItemElement> targetItemList = dbHelper.getFilterItemElementList(ITEM_OVERLAY);
                if (!targetItemList.isEmpty()) {
                    file = new File(file, TYPE_CONTENT);
                    if (!file.exists()) {
                        file.mkdir();
                    }

                    // File names are replaced in place by their part before the last dot, so
                    // "abc.png" matches item id "abc".
                    ArrayList<String> totalFileNames = new ArrayList<>(Arrays.asList(file.list()));
                    for (int i = 0; i < totalFileNames.size(); i++) {
                        String oldFilename = totalFileNames.get(i);
                        String newFilename = oldFilename.substring(0, oldFilename.lastIndexOf("."));
                        totalFileNames.set(i, newFilename);
                    }

                    for (int i = 0; i < targetItemList.size(); i++) {
                        String itemId = targetItemList.get(i).getItemId();

                        if (totalFileNames.contains(itemId)) {
                            overlayContentList.add(itemId);
                        }
                    }
                }
            }
            return overlayContentList;
        } else {
            // Reached only when OVERLAY_DIR does not exist; the result of mkdir is just logged.
            boolean isOk = file.mkdir();
            CustomLog.v(TAG, "overlay dir making successed ? " + isOk);
            return overlayContentList;
        }
    }

    /**
     * Same matching as checkOverlayContent, applied to STICKER_DIR and the database's sticker
     * items.
     */
    public ArrayList<String> checkStickerContent() {
        ArrayList<String> stickerContentList = new ArrayList<>();
        File file = new File(STICKER_DIR);
        if (file.exists()) {
            if (file.isDirectory()) {
                DBHelper dbHelper = DBHelper.getInstance();
                ArrayList<FilterItemElement> targetItemList = dbHelper.getFilterItemElementList(ITEM_STICKER);
                if (!targetItemList.isEmpty()) {
                    file = new File(file, TYPE_CONTENT);
                    if (!file.exists()) {
                        file.mkdir();
                    }

                    ArrayList<String> totalFileNames = new ArrayList<>(Arrays.asList(file.list()));
                    for (int i = 0; i < totalFileNames.size(); i++) {
                        String oldFilename = totalFileNames.get(i);
                        String newFilename = oldFilename.substring(0, oldFilename.lastIndexOf("."));
                        totalFileNames.set(i, newFilename);
                    }

                    for (int i = 0; i < targetItemList.size(); i++) {
                        String itemId = targetItemList.get(i).getItemId();

                        if (totalFileNames.contains(itemId)) {
                            stickerContentList.add(itemId);
                        }
                    }
                }
            }
            return stickerContentList;
        } else {
            boolean isOk = file.mkdir();
            CustomLog.v(TAG, "overlay dir making successed ? " + isOk);
            return stickerContentList;
        }
    }

    /**
     * Like checkStickerContent, but takes the sticker item list from a JSON array file in
     * STICKER_DIR accepted by ModeFilenameFilter(1) instead of from the database. Exactly one
     * matching file is required; with none or several, the result stays empty.
     */
    public ArrayList<String> checkStickerContent2() {
        ArrayList<String> stickerContentList = new ArrayList<>();
        File file = new File(STICKER_DIR);
        if (file.exists()) {
            if (file.isDirectory()) {
                String stickerDir = STICKER_DIR;
                String[] contentFiles = file.list(new ModeFilenameFilter(1));
                ArrayList<FilterItemElement> stickerItemElementList = new ArrayList<>();

                if (contentFiles.length != 0) {
                    if (contentFiles.length > 1) {
                        //예외처리
                        CustomLog.e(TAG, "[checkOverlayContent] contentFile이 여러개");
                    } else {
                        if (contentFiles[0] != null) {
                            String list = Utils.readFileToText(stickerDir + File.separator + contentFiles[0]);
                            if (list != null) {
                                try {
                                    // Each JSON object is converted to a FilterItemElement by
                                    // Gson; a JSONException stops parsing and keeps the elements
                                    // read so far.
                                    JSONArray obj = new JSONArray(list);
                                    Gson parser = new Gson();
                                    for (int i = 0; i < obj.length(); i++) {
                                        stickerItemElementList.add((FilterItemElement)
                                                parser.fromJson(obj.getJSONObject(i).toString(), FilterItemElement.class));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    if (!stickerItemElementList.isEmpty()) {
                        file = new File(file, TYPE_CONTENT);
                        // A newly created CONTENT folder holds no files yet, so this branch
                        // returns an empty result.
                        if (!file.exists()) {
                            file.mkdir();
                        } else {
                            ArrayList<String> totalFileNames = new ArrayList<>(Arrays.asList(file.list()));
                            for (int i = 0; i < totalFileNames.size(); i++) {
                                String oldFilename = totalFileNames.get(i);
                                String newFilename = oldFilename.substring(0, oldFilename.lastIndexOf("."));
                                totalFileNames.set(i, newFilename);
                            }

                            for (int i = 0; i < stickerItemElementList.size(); i++) {
                                String itemId = stickerItemElementList.get(i).getItemId();
                                if (totalFileNames.contains(itemId)) {
                                    stickerContentList.add(itemId);
                                }
                            }
                        }
                    }
                }
            }
            return stickerContentList;
        } else {
            boolean isOk = file.mkdir();
            CustomLog.v(TAG, "overlay dir making successed ? " + isOk);
            return stickerContentList;
        }
    }

    /**
     * Returns true when thumbnails need downloading: the type has no known folder, the folder is
     * missing, or it is empty. It returns false only when the folder lists at least one entry.
     */
    public boolean checkThumbnail(String itemType) {
        boolean isNeedDown = true;
        String itemDir = null;
        switch (itemType) {
            case ITEM_OVERLAY:
                itemDir = OVERLAY_DIR + File.separator + TYPE_THUMBNAIL;
                break;
            case ITEM_STICKER:
                itemDir = STICKER_DIR + File.separator + TYPE_THUMBNAIL;
                break;
            case ITEM_EMOTICON:
                itemDir = EMOTICON_DIR + File.separator + TYPE_THUMBNAIL;
                break;
            case ITEM_TIME_STICKER:
                itemDir = TIME_STICKER_DIR + File.separator + TYPE_THUMBNAIL;
                break;
        }

        if (itemDir != null) {
            File file = new File(itemDir);
            try {
                // list() returns null for a missing folder; the resulting NullPointerException is
                // caught and leaves the true default.
                ArrayList<String> fileList = new ArrayList<>(Arrays.asList(file.list()));
                isNeedDown = (fileList.size() == 0);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        return isNeedDown;
    }

    /**
     * Maps each face-sticker type to its lowercase name; every constant is listed, so the ""
     * default is only kept if a new constant is added without a case.
     */
    public String convertFaceStickerTypeToName(FaceStickerType type) {
        String name = "";
        switch (type) {
            case NONE:
                name = "none";
                break;
            case MASK_01:
                name = "mask_01";
                break;
            case MASK_02:
                name = "mask_02";
                break;
            case MASK_03:
                name = "mask_03";
                break;
            case MASK_04:
                name = "mask_04";
                break;
            case MASK_05:
                name = "mask_05";
                break;
            case MASK_06:
                name = "mask_06";
                break;
            case MASK_07:
                name = "mask_07";
                break;
            case MASK_08:
                name = "mask_08";
                break;
            case MASK_09:
                name = "mask_09";
                break;
            case MASK_10:
                name = "mask_10";
                break;
            case MASK_11:
                name = "mask_11";
                break;
            case MASK_12:
                name = "mask_12";
                break;
            case MASK_13:
                name = "mask_13";
                break;
            case MASK_14:
                name = "mask_14";
                break;
            case MASK_15:
                name = "mask_15";
                break;
        }

        return name;
    }

    /**
     * Inverse of convertFaceStickerTypeToName; any name not listed exactly, including different
     * case, gives null.
     */
    private FaceStickerType convertFaceStickerNameToType(String name) {
        FaceStickerType faceStickerType = null;

        switch (name) {
            case "none":
                faceStickerType = FaceStickerType.NONE;
                break;
            case "mask_01":
                faceStickerType = FaceStickerType.MASK_01;
                break;
            case "mask_02":
                faceStickerType = FaceStickerType.MASK_02;
                break;
            case "mask_03":
                faceStickerType = FaceStickerType.MASK_03;
                break;
            case "mask_04":
                faceStickerType = FaceStickerType.MASK_04;
                break;
            case "mask_05":
                faceStickerType = FaceStickerType.MASK_05;
                break;
            case "mask_06":
                faceStickerType = FaceStickerType.MASK_06;
                break;
            case "mask_07":
                faceStickerType = FaceStickerType.MASK_07;
                break;
            case "mask_08":
                faceStickerType = FaceStickerType.MASK_08;
                break;
            case "mask_09":
                faceStickerType = FaceStickerType.MASK_09;
                break;
            case "mask_10":
                faceStickerType = FaceStickerType.MASK_10;
                break;
            case "mask_11":
                faceStickerType = FaceStickerType.MASK_11;
                break;
            case "mask_12":
                faceStickerType = FaceStickerType.MASK_12;
                break;
            case "mask_13":
                faceStickerType = FaceStickerType.MASK_13;
                break;
            case "mask_14":
                faceStickerType = FaceStickerType.MASK_14;
                break;
            case "mask_15":
                faceStickerType = FaceStickerType.MASK_15;
                break;
        }

        return faceStickerType;
    }

    /**
     * Maps filter titles from the list file to types, often under a different name, e.g.
     * "Nostalgia" to NASHBILLE and "Polaroid" to EARLYBIRD. Titles not listed exactly give null.
     */
    private FilterType convertFilterNameToType(String name) {
        FilterType filterType = null;

        switch (name) {
            case "Normal":
                filterType = FilterType.NONE;
                break;
            case "Nostalgia":
                filterType = FilterType.NASHBILLE;
                break;
            case "Polaroid":
                filterType = FilterType.EARLYBIRD;
                break;
            case "Amatorka":
                filterType = FilterType.LOOKUP_AMATORKA;
                break;
            case "Miss etikate":
                filterType = FilterType.LOOKUP_MISS_ETIKATE;
                break;
            case "Soft":
                filterType = FilterType.SIERRA;
                break;
            case "Warm":
                filterType = FilterType.HEFE;
                break;
            case "Chilly":
                filterType = FilterType.HUDSON;
                break;
            case "Sepia":
                filterType = FilterType.SEPIA;
                break;
            case "Light":
                filterType = FilterType.RISE;
                break;
            case "Metal":
                filterType = FilterType.BRANNAN;
                break;
            case "Grayscale":
                filterType = FilterType.GRAYSCALE;
                break;
            case "Lomo":
                filterType = FilterType.LOMO;
                break;
            case "Haze":
                filterType = FilterType.HAZE;
                break;
            case "Pinch":
                filterType = FilterType.PINCH_DISTORTION;
                break;
            case "Bulge":
                filterType = FilterType.BULGE_DISTORTION;
                break;
            case "Sketch":
                filterType = FilterType.SKETCH;
                break;
            case "Toon":
                filterType = FilterType.TOON;
                break;
        }

        return filterType;
    }

    /**
     * Looks in the CONTENT folder with the id as given.
     */
    public boolean findContent(String itemType, String id) {
        return findFile(itemType, id, false);
    }

    /**
     * Looks in the THUMBNAIL folder, where findFile appends "_t" to the id.
     */
    public boolean findThumbnail(String itemType, String id) {
        return findFile(itemType, id, true);
    }

    /**
     * Returns the database emoticon ids that have a thumbnail in EMOTICON_DIR/THUMBNAIL, in
     * database order. Returns null when that subfolder is missing while the database list is
     * non-empty, and an empty list when EMOTICON_DIR is missing or the database list is empty.
     */
    public ArrayList<String> getEmoticonThumbnail() {
        ArrayList<String> thumbnailList = new ArrayList<>();
        File file = new File(EMOTICON_DIR);
        if (file.exists()) {
            if (file.isDirectory()) {
                DBHelper dbHelper = DBHelper.getInstance();
                ArrayList<FilterItemElement> targetItemList = dbHelper.getFilterItemElementList(ITEM_EMOTICON);
                if (!targetItemList.isEmpty()) {
                    file = new File(file, TYPE_THUMBNAIL);
                    if (!file.exists()) return null;
                    ArrayList<String> totalFileNames = new ArrayList<>(Arrays.asList(file.list()));
                    for (int i = 0; i < totalFileNames.size(); i++) {
                        String oldFilename = totalFileNames.get(i);
                        // Strips the extension and then removes every "_t", so "ec1_t.png" becomes
                        // "ec1" and can match the plain item id.
                        String newFilename = oldFilename.substring(0, oldFilename.lastIndexOf(".")).replace("_t", "");
                        totalFileNames.set(i, newFilename);
                    }

                    for (int i = 0; i < targetItemList.size(); i++) {
                        String itemId = targetItemList.get(i).getItemId();

                        if (totalFileNames.contains(itemId)) {
                            thumbnailList.add(itemId);
                        }
                    }
                }
            }
        }
        return thumbnailList;
    }

    /**
     * Parses the face-sticker list file, a JSON array of FilterItemElement objects. An unreadable
     * file gives an empty list; a JSON error keeps the elements parsed before it.
     */
    public ArrayList<FilterItemElement> getFaceStickerList() {
        ArrayList<FilterItemElement> list = new ArrayList<>();
        String listUrl = FACE_STICKER_DIR + File.separator + faceStickerListName;
        String fileList = Utils.readFileToText(listUrl);
        if (fileList != null) {
            try {
                JSONArray obj = new JSONArray(fileList);
                Gson parser = new Gson();
                for (int i = 0; i < obj.length(); i++) {
                    list.add((FilterItemElement) parser.fromJson(obj.getJSONObject(i).toString(), FilterItemElement.class));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return list;
    }

    /**
     * Finds the first list entry whose item id equals itemId and converts its title to a type.
     * Returns null when the file is unreadable, no entry matches, or the title is not a known
     * name.
     */
    public FaceStickerType getFaceStickerTitle(String itemId) {
        FaceStickerType type = null;

        String listUrl = FACE_STICKER_DIR + File.separator + faceStickerListName;
        String fileList = Utils.readFileToText(listUrl);
        if (fileList != null) {
            try {
                JSONArray obj = new JSONArray(fileList);
                Gson parser = new Gson();
                for (int i = 0; i < obj.length(); i++) {
                    FilterItemElement element = (FilterItemElement) parser.fromJson(
                            obj.getJSONObject(i).toString(), FilterItemElement.class);
                    // element.getItemId() is called on each parsed entry, so an entry without an
                    // id field would make this comparison throw.
                    if (element.getItemId().equals(itemId)) {
                        try {
                            type = convertFaceStickerNameToType(element.getTitle());
                            break;
                        } catch (IllegalArgumentException e) {
                            type = FaceStickerType.NONE;
                            e.printStackTrace();
                            break;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return type;
    }

    /**
     * Same parsing as getFaceStickerList, applied to the filter list file in FILTER_DIR.
     */
    public ArrayList<FilterItemElement> getFilterList() {
        ArrayList<FilterItemElement> list = new ArrayList<>();
        String listUrl = FILTER_DIR + File.separator + filterListName;
        String fileList = Utils.readFileToText(listUrl);
        if (fileList != null) {
            try {
                JSONArray obj = new JSONArray(fileList);
                Gson parser = new Gson();
                for (int i = 0; i < obj.length(); i++) {
                    list.add((FilterItemElement) parser.fromJson(obj.getJSONObject(i).toString(), FilterItemElement.class));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return list;
    }

    /**
     * Same lookup as getFaceStickerTitle, but the title is converted with convertFilterNameToType.
     */
    public FilterType getFilterTitle(String itemId) {
        FilterType type = null;

        String listUrl = FILTER_DIR + File.separator + filterListName;
        String fileList = Utils.readFileToText(listUrl);
        if (fileList != null) {
            try {
                JSONArray obj = new JSONArray(fileList);
                Gson parser = new Gson();
                for (int i = 0; i < obj.length(); i++) {
                    FilterItemElement element = (FilterItemElement) parser.fromJson(
                            obj.getJSONObject(i).toString(), FilterItemElement.class);
                    if (element.getItemId().equals(itemId)) {
                        try {
                            type = convertFilterNameToType(element.getTitle());
                            break;
                        } catch (IllegalArgumentException e) {
                            type = FilterType.NONE;
                            e.printStackTrace();
                            break;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return type;
    }

    public void downloadAllContent() {
    }

    public void downloadOverlayContent() {
    }

    /**
     * Must be called before the asset-backed methods: the context is stored first because
     * moveContentFromAsset reads assets through it, and the folders are created before the copy
     * writes into them.
     */
    public void init(Context context) {
        this.context = context;
        makeBaseDir();
        moveContentFromAsset();
    }

    /**
     * Queues one emoticon restore on the single-thread executor; while one is pending or running,
     * further calls return at once. Only the application's Resources are handed to the task, not
     * the passed Context.
     */
    public void restoreEmoticonFiles(Context context) {
        if (!emoticonRestoreQueued.compareAndSet(false, true)) {
            CustomLog.v(TAG, "[restoreEmoticonFiles] already queued");
            return;
        }
        final Resources res = context.getApplicationContext().getResources();
        EMOTICON_IO.execute(new DispatchTask(22, this, res));
    }

    /**
     * Runs the copy on the executor thread; the flag is cleared in finally so a later
     * restoreEmoticonFiles can queue again even if the copy throws.
     */
    private void restoreEmoticonFilesNow(Resources res) {
        try {
            copyEmoticonRaws(res);
        } finally {
            emoticonRestoreQueued.set(false);
        }
    }

    /**
     * Static entry that runs the restore on the calling thread for the given instance.
     */
    public static void loadResources(ItemContentManager owner, Resources res) {
        owner.restoreEmoticonFilesNow(res);
    }

    /**
     * Creates a daemon thread named "emoticon-io", so it does not keep the process alive on its
     * own.
     */
    public static Thread newEmoticonThread(Runnable r) {
        Thread t = new Thread(r, "emoticon-io");
        t.setDaemon(true);
        return t;
    }

    /**
     * Unzips destPath/fileName into destPath/THUMBNAIL, then deletes the zip; the boolean result
     * of unzipResourse is dropped, so a failure is only visible in the log.
     */
    public void unzipThumbnail(String destPath, String fileName) {
        String zipFilePath = destPath + File.separator + fileName;
        String targetDirPath = destPath + File.separator + TYPE_THUMBNAIL;
        CustomLog.v(TAG, "unzipThumnail : " + zipFilePath + " , " + targetDirPath);
        unzipResourse(zipFilePath, targetDirPath);
    }

    /**
     * Accepts any name containing ".webp" anywhere, so "a.webp.tmp" is accepted as well as
     * "a.webp"; the directory argument is not used.
     */
    public static boolean acceptWebpFile(File directory, String filename) {
        return filename.contains(".webp");
    }

    /**
     * Accepts any name containing ".argo", such as the list files "videofilters.argo" and
     * "facestickers.argo".
     */
    public static boolean acceptArgoFile(File file, String filename) {
        return  filename.contains(".argo");
    }

    /**
     * Linear search for an exact, case-sensitive match of title in stickerIdList; false when the
     * list is empty.
     */
    private boolean checkItemInStickerDir(String title) {
        boolean isMatched = false;

        for (String temp : stickerIdList) {
            if (temp.equals(title)) {
                isMatched = true;
                break;
            }
        }

        return isMatched;
    }

    /**
     * Same exact-match search over overlayIdList.
     */
    private boolean checkItemInOverlayDir(String title) {
        boolean isMatched = false;

        for (String temp : overlayIdList) {
            if (temp.equals(title)) {
                isMatched = true;
                break;
            }
        }

        return isMatched;
    }

    /**
     * Same exact-match search over emoticonIdList.
     */
    private boolean checkItemInEmoticonDir(String title) {
        boolean isMatched = false;

        for (String temp : emoticonIdList) {
            if (temp.equals(title)) {
                isMatched = true;
                break;
            }
        }

        return isMatched;
    }

}
