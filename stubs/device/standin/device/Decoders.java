// Stand-in for the device's media decoders. Robolectric has no codecs, so this registers with its
// ShadowMediaCodecList / ShadowMediaCodec one H.264 video decoder and AAC and MP3 audio decoders, the
// formats of the sites stand-in's media and radio streams, letting ExoPlayer play them. Robolectric clears them after
// every test: the tests install them in @Before, the console at its start.
package standin.device;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.util.MimeTypes;

import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

public final class Decoders {

    private Decoders() {
    }

    public static void install() {
        MediaCodecInfo.CodecProfileLevel avc = new MediaCodecInfo.CodecProfileLevel();
        avc.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
        avc.level = MediaCodecInfo.CodecProfileLevel.AVCLevel42;
        add("standin.video.avc", MimeTypes.VIDEO_H264, avc, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
        add("standin.audio.aac", MimeTypes.AUDIO_AAC, null, 0);
        add("standin.audio.mp3", MimeTypes.AUDIO_MPEG, null, 0);
        MediaCodecUtil.clearDecoderInfoCache();
    }

    private static void add(String name, String mime, MediaCodecInfo.CodecProfileLevel level, int color) {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, mime);
        MediaCodecInfoBuilder.CodecCapabilitiesBuilder caps = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format);
        if (level != null) caps.setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{level}).setColorFormats(new int[]{color});
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setCapabilities(caps.build()).build());
        // A decoder that hands each access unit on as its "decoded" output (audio comes out silent).
        boolean audio = MimeTypes.isAudio(mime);
        ShadowMediaCodec.addDecoder(name, new ShadowMediaCodec.CodecConfig(100_000, 100_000, (in, out) -> {
            byte[] bytes = new byte[in.remaining()];
            in.get(bytes);
            if (!audio) out.put(bytes);
        }));
    }
}
