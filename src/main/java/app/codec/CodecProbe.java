/*
 * Finds the first platform encoder whose supported types contain a given MIME type and records
 * what it found in SharedPreferences. MIME types containing "video/avc" use the h264 keys and
 * those containing "video/3gpp" use the h263 keys. Encoders whose lowercased name contains "mtk"
 * get their name stored and the ffmpeg library selected for the next run, with no color format
 * probing. For any other encoder, one color format is chosen by a fixed preference order over the
 * formats the encoder advertises. If the capabilities lookup throws, it falls back to
 * test-configuring an H.264 encoder; if nothing is found, "not_found" is stored.
 */
package app.codec;

import android.content.SharedPreferences;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;

import java.util.ArrayList;

import logging.Logger;

public abstract class CodecProbe {
    public static boolean h264EncoderFound = false;
    public static boolean h263EncoderFound = false;
    public static boolean colorFormatFound = false;
    public static final ArrayList pendingCodecs = new ArrayList();

    /**
     * Returns "" for null or empty input. Otherwise only the first character is upper-cased and
     * the rest is kept: "video" becomes "Video", and "Video" is returned as the same instance.
     */
    public static String capitalize(String input) {
        if (input == null || input.length() == 0) {
            return "";
        }
        char firstChar = input.charAt(0);
        return Character.isUpperCase(firstChar)
                ? input
                : Character.toUpperCase(firstChar) + input.substring(1);
    }

    /**
     * mimeType must be non-null, because contains is called on it. Every write uses commit, so
     * each value is saved synchronously before the next step. The method returns as soon as a
     * color format is stored, so the trailing "not_found" write runs only when no format was
     * chosen.
     */
    public static void probeEncoderAndSave(String mimeType, SharedPreferences prefs) {
        int codecCount = MediaCodecList.getCodecCount();
        MediaCodecInfo encoderInfo = null;
        // The loop condition stops at the first matching encoder, so the platform's list order
        // decides which encoder wins when several support the type.
        for (int i = 0; i < codecCount && encoderInfo == null; i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            info.getName();
            info.isEncoder();
            Logger.debug();
            if (!info.isEncoder()) continue;
            String[] supportedTypes = info.getSupportedTypes();
            boolean found = false;
            for (int j = 0; j < supportedTypes.length && !found; j++) {
                // Matching uses substring containment, not equality, so any supported type string
                // that contains mimeType counts as a match.
                if (!supportedTypes[j].contains(mimeType)) continue;
                found = true;
            }
            if (!found) continue;
            encoderInfo = info;
        }
        // No encoder supports the type. Only the two known MIME families store "not_found"; any
        // other type writes nothing.
        if (encoderInfo == null) {
            Logger.error();
            if (mimeType.contains("video/avc")) {
                prefs.edit().putString("video_available_mediacodec_h264_encoder_name", "not_found").commit();
                Logger.debug();
            } else if (mimeType.contains("video/3gpp")) {
                prefs.edit().putString("video_available_mediacodec_h263_encoder_name", "not_found").commit();
                Logger.debug();
            }
        } else {
            String encoderName = encoderInfo.getName();
            // Encoders whose lowercased name contains "mtk" take this branch. It stores the
            // encoder name and the ffmpeg choice for the next run, then leaves without storing any
            // color format.
            if (encoderName.toLowerCase().contains("mtk")) {
                if (mimeType.contains("video/avc")) {
                    prefs.edit().putString("video_available_mediacodec_h264_encoder_name", encoderInfo.getName()).commit();
                    prefs.edit().putString("video_selected_codec_for_next_run_for_h264", "video_codec_library_ffmpeg").commit();
                    Logger.debug(encoderInfo.getName());
                    Logger.debug();
                } else if (mimeType.contains("video/3gpp")) {
                    prefs.edit().putString("video_available_mediacodec_h263_encoder_name", encoderInfo.getName()).commit();
                    prefs.edit().putString("video_selected_codec_for_next_run_for_h263", "video_codec_library_ffmpeg").commit();
                    Logger.debug(encoderInfo.getName());
                    Logger.debug();
                }
            } else {
                if (mimeType.contains("video/avc")) {
                    prefs.edit().putString("video_available_mediacodec_h264_encoder_name", encoderInfo.getName()).commit();
                    Logger.debug(encoderInfo.getName());
                } else if (mimeType.contains("video/3gpp")) {
                    prefs.edit().putString("video_available_mediacodec_h263_encoder_name", encoderInfo.getName()).commit();
                    Logger.debug(encoderInfo.getName());
                }
                // If getCapabilitiesForType throws, control goes to the configure-based fallback
                // in the catch block instead of the preference scans.
                try {
                    MediaCodecInfo.CodecCapabilities capabilities = encoderInfo.getCapabilitiesForType(mimeType);
                    int index = 0;
                    // Logs every advertised color format before any choice is made.
                    while (true) {
                        int[] colorFormats = capabilities.colorFormats;
                        if (index >= colorFormats.length) {
                            break;
                        }
                        Logger.debug(colorFormats[index]);
                        index++;
                    }
                    // Color formats are preferred in this order: 21, 39, 2130706688, 19, 20
                    for (int i = 0; i < capabilities.colorFormats.length; i++) {
                        if (capabilities.colorFormats[i] == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                            Logger.debug();
                            if (mimeType.contains("video/avc")) {
                                prefs.edit().putString("video_available_mediacodec_colorformat_for_h264", "21").commit();
                                Logger.debug();
                                return;
                            } else if (mimeType.contains("video/3gpp")) {
                                prefs.edit().putString("video_available_mediacodec_colorformat_for_h263", "21").commit();
                                Logger.debug();
                                return;
                            } else {
                                // For MIME types outside the two families, a matching format ends
                                // the method without storing anything.
                                return;
                            }
                        }
                    }
                    for (int i = 0; i < capabilities.colorFormats.length; i++) {
                        if (capabilities.colorFormats[i] == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar) {
                            Logger.debug();
                            if (mimeType.contains("video/avc")) {
                                prefs.edit().putString("video_available_mediacodec_colorformat_for_h264", "39").commit();
                                Logger.debug();
                                return;
                            } else if (mimeType.contains("video/3gpp")) {
                                prefs.edit().putString("video_available_mediacodec_colorformat_for_h263", "39").commit();
                                Logger.debug();
                                return;
                            } else {
                                return;
                            }
                        }
                    }
                    for (int i = 0; i < capabilities.colorFormats.length; i++) {
                        if (capabilities.colorFormats[i] == MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar) {
                            Logger.debug();
                            if (mimeType.contains("video/avc")) {
                                prefs.edit().putString("video_available_mediacodec_colorformat_for_h264", "2130706688").commit();
                                Logger.debug();
                                return;
                            } else if (mimeType.contains("video/3gpp")) {
                                prefs.edit().putString("video_available_mediacodec_colorformat_for_h263", "2130706688").commit();
                                Logger.debug();
                                return;
                            } else {
                                return;
                            }
                        }
                    }
                    for (int i = 0; i < capabilities.colorFormats.length; i++) {
                        if (capabilities.colorFormats[i] == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
                            Logger.debug();
                            if (mimeType.contains("video/avc")) {
                                prefs.edit().putString("video_available_mediacodec_colorformat_for_h264", "19").commit();
                                Logger.debug();
                                return;
                            } else if (mimeType.contains("video/3gpp")) {
                                prefs.edit().putString("video_available_mediacodec_colorformat_for_h263", "19").commit();
                                Logger.debug();
                                return;
                            } else {
                                return;
                            }
                        }
                    }
                    for (int i = 0; i < capabilities.colorFormats.length; i++) {
                        if (capabilities.colorFormats[i] == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar) {
                            Logger.debug();
                            if (mimeType.contains("video/avc")) {
                                prefs.edit().putString("video_available_mediacodec_colorformat_for_h264", "20").commit();
                                Logger.debug();
                                return;
                            } else if (mimeType.contains("video/3gpp")) {
                                prefs.edit().putString("video_available_mediacodec_colorformat_for_h263", "20").commit();
                                Logger.debug();
                                return;
                            } else {
                                return;
                            }
                        }
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                    // Fall back to configuring an H.264 codec directly to find a usable color format
                    try {
                        // Tries a fixed 320x240 format with color format 21, then 19. The first
                        // one that configures without throwing is stored, and only under the h264
                        // key. The encoder is released either way.
                        MediaCodec encoder = MediaCodec.createEncoderByType("video/avc");
                        // The format is 320x240 at 125000 bit/s, 15 frames per second, with a key
                        // frame every second.
                        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 320, 240);
                        format.setInteger("bitrate", 125000);
                        format.setInteger("frame-rate", 15);
                        format.setInteger("i-frame-interval", 1);
                        format.setInteger("sample-rate", 8000);
                        format.setInteger("channel-count", 1);

                        try {
                            format.setInteger("color-format", MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
                            // configure throws if the encoder rejects the format, so reaching the
                            // release means color format 21 was accepted.
                            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                            encoder.release();
                            prefs.edit().putString("video_available_mediacodec_colorformat_for_h264", "21").commit();
                            Logger.debug();
                            return;
                        } catch (Exception e3) {
                            e3.printStackTrace();
                            Logger.error();
                            try {
                                // Reuses the same format object and encoder, overwriting only the
                                // color-format key before the second attempt.
                                format.setInteger("color-format", MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
                                encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                                encoder.release();
                                prefs.edit().putString("video_available_mediacodec_colorformat_for_h264", "19").commit();
                                Logger.debug();
                                return;
                            } catch (Exception e4) {
                                e4.printStackTrace();
                                Logger.error();
                                encoder.release();
                            }
                        }
                    } catch (Exception e5) {
                        e5.printStackTrace();
                        Logger.error();
                    }
                }
                // Reached when no preferred format matched or every fallback attempt failed. The
                // fallback writes only the h264 key, so an h263 probe that goes down that path
                // still ends with "not_found" here.
                if (mimeType.contains("video/avc")) {
                    prefs.edit().putString("video_available_mediacodec_colorformat_for_h264", "not_found").commit();
                    Logger.debug();
                } else if (mimeType.contains("video/3gpp")) {
                    prefs.edit().putString("video_available_mediacodec_colorformat_for_h263", "not_found").commit();
                    Logger.debug();
                }
            }
        }
    }
}
