/*
 * Shows one locally stored image full-screen in a dialog, with buttons to close it, save a copy to
 * the download folder, or share a copy. setFileName must store the image path before the dialog is
 * shown, because onCreate loads the picture from that path and onWindowFocusChanged reads its
 * pixel size. onCreate wires the three buttons to private handlers, and the static onXClick
 * methods give outside listener classes the same entry points. Both save and share copy the file
 * through FileChannel.transferTo under its original name with ".jpg" appended. Save then asks the
 * media scanner to index the copy, and share sends a FileProvider URI to a chooser.
 */
package com.zendaza.argo.Dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.FileProvider;

import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Others.FullImageViewZoomScroll;
import com.zendaza.argo.R;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

public class FullImageDialog extends AppCompatDialog {
    final private String TAG = "FullImageDialog";

    private String mImagePath;
    private ImageView mImageView;

    public FullImageDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);

    }

    /**
     * Copies the image to ArgoConstants.CONTENT_DOWNLOAD_PATH, e.g. a source named "img_5" becomes
     * CONTENT_DOWNLOAD_PATH + "img_5.jpg"; no separator is inserted, so the constant itself must
     * end with one. It returns the new file's Uri, or null if any step throws.
     */
    private Uri fileDownload() {
        CustomLog.e(TAG, "fileDownload Start");
        InputStream is = null;
        OutputStream os = null;

        FileChannel src = null;
        FileChannel dst = null;
        Uri uri = null;

        try {
            File file = new File(this.mImagePath);
            // A missing source is only logged here; the FileInputStream below then throws
            // FileNotFoundException, which the catch absorbs, leaving uri null.
            if (!file.exists()) {
                CustomLog.e(TAG, "fileDownload Error");
            }
            String name = file.getName();
            File to = new File(ArgoConstants.CONTENT_DOWNLOAD_PATH + name + ".jpg");

            is = new FileInputStream(file);
            os = new FileOutputStream(to);

            src = ((FileInputStream) is).getChannel();
            dst = ((FileOutputStream) os).getChannel();

            // Requests the whole source, from offset 0 for size() bytes, straight into the
            // destination channel.
            src.transferTo(0, src.size(), dst);

            Utils.showSimpleToast(getContext(), R.string.LN_CHAT_SAVE_FILE);

            // uri is assigned only after the copy and the toast succeed, so any earlier exception
            // leaves the return value null.
            uri = Uri.fromFile(to);
            // The scan broadcast makes the new file visible to gallery and media apps.
            getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (dst != null) {
                    dst.close();
                }
                if (src != null) {
                    src.close();
                }

                if (os != null) {
                    os.flush();
                    os.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return uri;
    }

    /**
     * Unlike fileDownload, this creates CONTENT_SHARE_PATH first if it is missing; mkdir makes
     * only the last directory level. It also joins the path with an explicit separator.
     */
    private void fileShare() {
        CustomLog.e(TAG, "fileShare Start");
        File file = new File(mImagePath);
        File tmp = new File(ArgoConstants.CONTENT_SHARE_PATH);
        if (!tmp.exists()) {
            tmp.mkdir();
        }
        File to = new File(ArgoConstants.CONTENT_SHARE_PATH + File.separator + file.getName() + ".jpg");

        InputStream is = null;
        OutputStream os = null;

        FileChannel src = null;
        FileChannel dst = null;

        try {
            is = new FileInputStream(file);
            os = new FileOutputStream(to);

            src = ((FileInputStream)is).getChannel();
            dst = ((FileOutputStream)os).getChannel();

            src.transferTo(0, src.size(), dst);

            Uri shareURI = FileProvider.getUriForFile(getContext(), ArgoConstants.FILE_PROVIDER_NAME, to);
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.setType("image/jpeg");
            share.putExtra(Intent.EXTRA_STREAM, shareURI);

            getContext().startActivity(Intent.createChooser(share, "Share"));
        } catch (Exception e) {
            CustomLog.e(TAG, "fileDownload error");
            e.printStackTrace();
        } finally {
            try {
                if (dst != null) {
                    dst.close();
                }
                if (src != null) {
                    src.close();
                }

                if (os != null) {
                    os.flush();
                    os.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void closeClicked(View v)  {
        dismiss();
    }

    private void downloadClicked(View v) {
        fileDownload();
    }

    private void shareClicked(View v) {
        fileShare();
    }

    // FullImageClickListener 의 kind 0/1/2 진입점.
    public static void onCloseClick(FullImageDialog dialog, View v) { dialog.closeClicked(v); }

    /**
     * Like onCloseClick, these forward to the private handlers; the Uri that fileDownload returns
     * is discarded.
     */
    public static void onDownloadClick(FullImageDialog dialog, View v) { dialog.downloadClicked(v); }

    public static void onShareClick(FullImageDialog dialog, View v) { dialog.shareClicked(v); }

    /**
     * Loads the picture only if the file exists; otherwise the view stays empty with nothing
     * logged. It must run after mImageView has been looked up.
     */
    private void setImage() {
        try {
            CustomLog.e(TAG, "setImage : " + mImagePath);
            File file = new File(mImagePath);
            if (file.exists()) {
                Uri uri = Uri.fromFile(file);
                Context context = getContext();
                com.bumptech.glide.DrawableTypeRequest<Uri> request = com.bumptech.glide.Glide.with(context).load(uri);
                request.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE);
                request.into(mImageView);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The views are looked up only after setContentView, and setImage runs last because it needs
     * mImageView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_image_dialog);

        mImageView = findViewById(R.id.full_image_view);

        View closeButton = findViewById(R.id.close_button);
        closeButton.setOnClickListener(this::closeClicked);

        View downloadButton = findViewById(R.id.download_Button);
        downloadButton.setOnClickListener(this::downloadClicked);

        View shareButton = findViewById(R.id.share_button);
        shareButton.setOnClickListener(this::shareClicked);

        setImage();
    }

    /**
     * Runs on every focus change, both gaining and losing focus, so each call builds a fresh zoom
     * helper and replaces the touch listener, discarding any earlier zoom state.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        FullImageViewZoomScroll fullImageViewZoomScroll = new FullImageViewZoomScroll(mImageView);
        mImageView.setOnTouchListener((v, event) -> {
            fullImageViewZoomScroll.onTouch(event);
            // Returning false leaves the event unconsumed, so the view's own touch handling still
            // runs after the zoom helper has seen it.
            return false;
        });

        int[] imgSize = Utils.getBitmapSize(mImagePath);
        fullImageViewZoomScroll.setImageWidth(imgSize[0]);
        fullImageViewZoomScroll.setImageHeight(imgSize[1]);
        // Wide or square images fit to width and tall ones fit the whole page, e.g. 1920x1080
        // calls setWidthFit while 1080x1920 calls setPageFit.
        if (imgSize[0] >= imgSize[1]) {
            fullImageViewZoomScroll.setWidthFit();
        } else {
            fullImageViewZoomScroll.setPageFit();
        }
    }

    /**
     * Stores a full file path, not only a name; every other method here reads it as a path.
     */
    public void setFileName(String name) {
        this.mImagePath = name;
    }
}
