/*
 * Chooses output MediaFormats for re-encoding video and audio tracks, where null means no output
 * format for that track. Video is scaled so its longer side is 640 pixels with the aspect ratio
 * kept, and it is encoded as AVC at the configured bitrate. Video whose shorter side is at most
 * 360 gets no format. Audio becomes AAC-LC only when both a bitrate and a channel count were
 * given.
 */
package com.zendaza.argo.Utils;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

public class AndroidCustomFormatStrategy {

    /**
     * A value of -1 for either audio setting makes createAudioOutputFormat return null.
     */
    public static final int AUDIO_BITRATE_AS_IS = -1;

    public static final int AUDIO_CHANNELS_AS_IS = -1;

    /**
     * Target size of the longer video side; a video whose shorter side is at most SHORTER_LENGTH
     * gets no output format.
     */
    private static final int LONGER_LENGTH = 640;

    private static final int SHORTER_LENGTH = 360;

    /**
     * 1000[kbps]
     */
    private static final int DEFAULT_VIDEO_BITRATE = 1000 * 1000;

    private static final String TAG = "CustomFormatStrategy";

    private final int mVideoBitrate;

    private final int mAudioBitrate;

    private final int mAudioChannels;

    public AndroidCustomFormatStrategy() {
        this(DEFAULT_VIDEO_BITRATE);
    }

    public AndroidCustomFormatStrategy(int videoBitrate) {
        this(videoBitrate, AUDIO_BITRATE_AS_IS, AUDIO_CHANNELS_AS_IS);
    }

    public AndroidCustomFormatStrategy(int videoBitrate, int audioBitrate, int audioChannels) {
        mVideoBitrate = videoBitrate;
        mAudioBitrate = audioBitrate;
        mAudioChannels = audioChannels;
    }

    public MediaFormat createAudioOutputFormat(MediaFormat inputFormat) {
        if (mAudioBitrate == AUDIO_BITRATE_AS_IS || mAudioChannels == AUDIO_CHANNELS_AS_IS) return null;

        // The sample rate is copied from the input; only the channel count and bitrate come from
        // this object.
        final MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC,
                inputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE), mAudioChannels);

        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, mAudioBitrate);

        return format;
    }

    public MediaFormat createVideoOutputFormat(MediaFormat inputFormat) {

        int width = inputFormat.getInteger(MediaFormat.KEY_WIDTH);
        int height = inputFormat.getInteger(MediaFormat.KEY_HEIGHT);
        final int longer, shorter, outWidth, outHeight;
        // With 1920x1080, width is the longer side, giving 640 x (1080/1920*640) = 640x360;
        // portrait 720x1280 gives 360x640. The int cast truncates any fraction.
        if (width >= height) {
            longer = width;
            shorter = height;
            outWidth = LONGER_LENGTH;
            outHeight = (int) ((float) shorter / longer * LONGER_LENGTH);
        } else {
            shorter = width;
            longer = height;
            outWidth = (int) ((float) shorter / longer * LONGER_LENGTH);
            outHeight = LONGER_LENGTH;
        }

        if (shorter <= SHORTER_LENGTH) {
            // Small enough already: no output format, the video passes through.
            Log.d(TAG, "This video is less or equal to 480p, pass-through. (" + width + "x" + height + ")");
            return null;
        }

        final MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, outWidth, outHeight);
        format.setInteger(MediaFormat.KEY_BIT_RATE, mVideoBitrate);
        // 30 fps with a key frame every 3 seconds; COLOR_FormatSurface means the encoder takes its
        // frames from an input Surface rather than byte buffers.
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 3);
        //Color Format
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        return format;
    }
}
