/*
 * Draws a face sticker onto NV21 camera frames in place, warping the sticker image so four fixed
 * reference points in it land on the points last published by ImageFaceDetector. Each call can
 * first swap the frame with the one kept from the previous call, then converts the frame to RGB,
 * warps the cached sticker to frame size, alpha-blends it over every pixel with nonzero alpha and
 * writes the blended colour back as luma and chroma bytes. The decoded sticker is cached in a
 * static Mat that setFaceStickerName clears when the name changes, so the next call decodes the
 * new drawable.
 */
package jp.co.cyberagent.android.gpuimage.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.util.Log;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class ImageStickerOverlay {
    /**
     * Copy of the previous call's frame used by the swap; setLastFrameNull and choosing "none"
     * drop it.
     */
    private byte[] lastFrame = null;
    private boolean bInitOpencv = false;
    private boolean bSyncFrame = true;
    private static ImageStickerOverlay mImageStickerOverlay;
    private String mFaceStickerName="none";
    private static Mat mStickerOrig = null;
    public static ImageStickerOverlay getInstance() {
        if(mImageStickerOverlay==null)
            mImageStickerOverlay = new ImageStickerOverlay();
        return mImageStickerOverlay;
    }

    /**
     * Rewrites data in place and assumes it holds at least width*height*3/2 bytes; orienataion is
     * only compared with 270.
     */
    public void OverlayImage(byte[] data, int width, int height, int orienataion, Context ctx) {


        // OpenCV initialisation is retried on each call until it succeeds, then skipped.
        if(!bInitOpencv){
            // Init OpenCV
            bInitOpencv = OpenCVLoader.initDebug();
            Log.i(  "initOpenCV", "init");
        }

        if(bInitOpencv) {
            // NV21 size is a full-resolution luma plane plus a half-size interleaved chroma plane,
            // e.g. 640x480 gives 460800 bytes.
            int bytesArrLength = width*height*3/2;
            if(bSyncFrame) {
                // Output the previous frame and keep the current one for the next call
                if(lastFrame==null||(lastFrame.length!=data.length)){
                    lastFrame = new byte[bytesArrLength]; System.arraycopy(data, 0, lastFrame, 0, bytesArrLength);
                } else {
                    byte[] bytesTmp = new byte[bytesArrLength];
                    System.arraycopy(data, 0, bytesTmp, 0, bytesArrLength);
                    // Hands the caller the previous frame while keeping the current one, so the
                    // overlay is drawn on a frame one call old.
                    System.arraycopy(lastFrame, 0, data, 0, bytesArrLength);
                    lastFrame = bytesTmp;
                }
            }

            // NV21 is viewed as a single-channel image height*1.5 rows tall, e.g. 720 rows for a
            // 480-row frame.
            Mat mYuv = new Mat((int) (height * 1.5), width, CvType.CV_8UC1);
            mYuv.put(0, 0, data);
            Mat mRgba = new Mat(width, height, CvType.CV_8UC3);
            // cvtColor reallocates the destination to height rows by width columns of three
            // channels, matching frameBGR's row stride of width*3.
            Imgproc.cvtColor(mYuv, mRgba, Imgproc.COLOR_YUV2RGB_NV21);
            byte[] frameBGR = new byte[width*height*3];
            mRgba.get(0, 0, frameBGR);
            mYuv.release();
            mRgba.release();


            final Bitmap stickerImage;
            Mat stickerMat;
            // The decode runs only when no sticker is cached; with "none" selected the method
            // returns here, after the frame swap but before any drawing.
            if(mStickerOrig == null) {
                if(mFaceStickerName.equals("none"))
                    return;
                int resId = ctx.getResources().getIdentifier(mFaceStickerName, "drawable", ctx.getPackageName());
                stickerImage = BitmapFactory.decodeResource(ctx.getResources(), resId);
                stickerMat = new Mat();
                mStickerOrig = stickerMat;
                Utils.bitmapToMat(stickerImage, stickerMat);
            }

            // Reference points in sticker image coordinates, matched in order to left eye, right
            // eye, left nose and right nose below.
            Point[] f_srcPts =  new Point[4];
            f_srcPts[0] = new Point(550.0,385.0);
            f_srcPts[1] = new Point(250.0,385.0);
            f_srcPts[2] = new Point(475.0,575.0);
            f_srcPts[3] = new Point(325.0,575.0);
            MatOfPoint2f srcPts_mat = new MatOfPoint2f(f_srcPts);
            MatOfPoint2f detectedFace = null;


            ImageFaceDetector imageDetector = ImageFaceDetector.getInstance();
            // Until the detector has published points, the frame is left as the swap produced it.
            if (imageDetector == null || imageDetector.leyePoint == null || imageDetector.reyePoint == null
                    || imageDetector.lnosePoint == null || imageDetector.rnosePoint == null) {
                srcPts_mat.release();
                return;
            }

            // For 270 the y coordinate is mirrored across width, e.g. width 640 and y 100 give
            // 540; other orientations mirror x across height instead.
            if (orienataion == 270) {
                Point[] rot_detectedFace = new Point[4];
                // Reads the detector's public points directly; they are null until the first
                // detection, which is checked above.
                rot_detectedFace[0] = new Point(imageDetector.leyePoint.x, (width - imageDetector.leyePoint.y));
                rot_detectedFace[1] = new Point(imageDetector.reyePoint.x, (width - imageDetector.reyePoint.y));
                rot_detectedFace[2] = new Point(imageDetector.lnosePoint.x, (width - imageDetector.lnosePoint.y));
                rot_detectedFace[3] = new Point(imageDetector.rnosePoint.x, (width - imageDetector.rnosePoint.y));
                detectedFace  = new MatOfPoint2f(rot_detectedFace);
            }
            else{
                Point[] rot_detectedFace = new Point[4];
                rot_detectedFace[0] = new Point( (height - imageDetector.leyePoint.x), (imageDetector.leyePoint.y));
                rot_detectedFace[1] = new Point( (height - imageDetector.reyePoint.x), (imageDetector.reyePoint.y));
                rot_detectedFace[2] = new Point( (height - imageDetector.lnosePoint.x), (imageDetector.lnosePoint.y));
                rot_detectedFace[3] = new Point( (height - imageDetector.rnosePoint.x), (imageDetector.rnosePoint.y));
                detectedFace  = new MatOfPoint2f(rot_detectedFace);
            }

            // Four point pairs give the 3x3 homography that maps sticker coordinates onto the
            // frame.
            Mat h = Imgproc.getPerspectiveTransform(srcPts_mat, detectedFace);

            Mat stickerWarp = new Mat();
            // Size takes width then height, so the warped sticker has width rows and height
            // columns, the frame transposed.
            Size entireImageSize = new Size(height, width);
            Imgproc.warpPerspective(mStickerOrig, stickerWarp, h, entireImageSize);
            // Four bytes per pixel, since bitmapToMat yields a four-channel sticker.
            byte[] stickerpixels = new byte[width*height*4];
            stickerWarp.get(0, 0, stickerpixels);
            srcPts_mat.release();
            detectedFace.release();
            h.release();
            stickerWarp.release();

            for (int i = 0; i < height; ++i) {
                for (int j = 0; j < width; ++j) {
                    // Frame pixel at row i, column j is read from warped row j, column i, with
                    // each warped row height*4 bytes long.
                    int offset = i * 4 + j * height * 4;
                    int a = stickerpixels[offset + 3];

                    // Fully transparent sticker pixels leave the frame bytes untouched.
                    if ( a != 0 ) {
                        int r1 = stickerpixels[offset];
                        int g1 = stickerpixels[offset + 1];
                        int b1 = stickerpixels[offset + 2];
                        if (a<0) a = 255 + a;
                        if (r1<0) r1 = 255 + r1;
                        if (g1<0) g1 = 255 + g1;
                        if (b1<0) b1 = 255 + b1;
                        // For example alpha 128 gives an opacity of about 0.502.
                        double opacity = a/255.0;
                        double[] rgba= new double[3];
                        rgba[0] = frameBGR[i*width*3 + j*3 + 0];
                        rgba[1] = frameBGR[i*width*3 + j*3 + 1];
                        rgba[2] = frameBGR[i*width*3 + j*3 + 2];
                        if (rgba[0]<0) rgba[0] = 255 + rgba[0];
                        if (rgba[1]<0) rgba[1] = 255 + rgba[1];
                        if (rgba[2]<0) rgba[2] = 255 + rgba[2];
                        // Frame weight is 1-opacity and sticker weight is opacity, so the
                        // weights sum to one.
                        rgba[0] = rgba[0] * (1 - opacity) + (opacity * r1);
                        rgba[1] = rgba[1] * (1 - opacity) + (opacity * g1);
                        rgba[2] = rgba[2] * (1 - opacity) + (opacity * b1);

                        // Y is written for every blended pixel at index i*width+j in the luma
                        // plane.
                        int y = (int)(rgba[0] * 0.257 + rgba[1] * 0.504 + rgba[2] * 0.098) + 16;
                        data[i*width + j] = (byte) y;

                        // Chroma is shared by a 2x2 block, so only even rows and columns write it;
                        // e.g. width 640, height 480, i=2, j=4 writes bytes 307844 and 307845.
                        if(i%2==0 && j%2==0) {
                            int u = (int)(rgba[0] * 0.439 - rgba[1] * 0.368 - rgba[2] * 0.071) + 128;
                            int v = (int)(-rgba[0] * 0.148 - rgba[1] * 0.291 + rgba[2] * 0.439) + 128;

                            data[width * height + (i / 2) * width + j] = (byte) u;
                            data[width * height + (i / 2) * width + j + 1] = (byte) v;
                        }

                    }
                }
            }
        }
        else Log.e(  "initOpenCV", "init failed");
    }

    /**
     * True whenever any sticker name other than "none" is set.
     */
    public boolean isFaceStickerUse(){
        if(mFaceStickerName.equals("none"))
            return false;
        return true;
    }

    /**
     * Clearing the cached sticker only on a real change avoids re-decoding when the same name is
     * set again.
     */
    public void setFaceStickerName(String faceStickerName) {
        if(!mFaceStickerName.equals(faceStickerName)){
            mFaceStickerName = faceStickerName;
            mStickerOrig = null;
        }

        // Selecting "none" also drops the stored frame, so the next call with a sticker starts
        // with a fresh swap.
        if(mFaceStickerName.equals("none"))
            lastFrame = null;
    }

    public void setLastFrameNull() {
        lastFrame = null;
    }
}
