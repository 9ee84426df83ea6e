package stubserver;

import android.media.MediaPlayer;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the ad media CDN: images and video files, made at request time from their names.
 * /media/image/<w>x<h>.png is a PNG of that size; /media/video/<w>x<h>_<ms>.mp4 is an MP4 header
 * (ftyp, moov with mvhd and one video track's tkhd) of that size and duration, without media data.
 * Other names answer 404.
 *
 * Under Robolectric MediaPlayer is shadowed and plays nothing; attachPlayer() stands in for its
 * decoder: the shadowed player fetches its data source and reads duration and size from the MP4
 * header (first frame 1 ms in); a source that can't be fetched fails 1 ms into playback
 * (MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO), as a stream that breaks off does.
 */
public final class MediaEndpoints {
    private static final Pattern IMAGE = Pattern.compile("/media/image/(\\d+)x(\\d+)\\.png");
    private static final Pattern VIDEO = Pattern.compile("/media/video/(\\d+)x(\\d+)_(\\d+)\\.mp4");

    private MediaEndpoints() {
    }

    static void register(StubServer s) {
        s.handle("/media/image/", call -> {
            Matcher m = IMAGE.matcher(call.path);
            if (!m.matches()) {
                return StubServer.Reply.status(404, "no image " + call.path);
            }
            return new StubServer.Reply(200, "image/png", png(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))));
        });
        s.handle("/media/video/", call -> {
            Matcher m = VIDEO.matcher(call.path);
            if (!m.matches()) {
                return StubServer.Reply.status(404, "no video " + call.path);
            }
            return new StubServer.Reply(200, "video/mp4",
                    mp4(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))));
        });
    }

    private static byte[] png(int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, new Color(x * 255 / width, y * 255 / height, 128).getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static byte[] mp4(int width, int height, int durationMs) throws IOException {
        ByteArrayOutputStream mvhd = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(mvhd);
        d.writeInt(0);                      // version 0, flags
        d.writeInt(0);                      // creation time
        d.writeInt(0);                      // modification time
        d.writeInt(1000);                   // timescale: ms
        d.writeInt(durationMs);
        d.writeInt(0x00010000);             // rate 1.0
        d.writeShort(0x0100);               // volume 1.0
        d.write(new byte[10]);
        writeMatrix(d);
        d.write(new byte[24]);
        d.writeInt(2);                      // next track id

        ByteArrayOutputStream tkhd = new ByteArrayOutputStream();
        d = new DataOutputStream(tkhd);
        d.writeInt(3);                      // version 0, flags enabled|in movie
        d.writeInt(0);
        d.writeInt(0);
        d.writeInt(1);                      // track id
        d.writeInt(0);
        d.writeInt(durationMs);
        d.write(new byte[8]);
        d.writeShort(0);                    // layer
        d.writeShort(0);                    // alternate group
        d.writeShort(0);                    // volume: a video track
        d.writeShort(0);
        writeMatrix(d);
        d.writeInt(width << 16);            // 16.16 fixed point
        d.writeInt(height << 16);

        ByteArrayOutputStream ftyp = new ByteArrayOutputStream();
        d = new DataOutputStream(ftyp);
        d.writeBytes("isom");
        d.writeInt(0x200);
        d.writeBytes("isommp41");

        byte[] trak = box("trak", box("tkhd", tkhd.toByteArray()));
        byte[] moov = box("moov", concat(box("mvhd", mvhd.toByteArray()), trak));
        return concat(box("ftyp", ftyp.toByteArray()), moov);
    }

    private static void writeMatrix(DataOutputStream d) throws IOException {
        int[] identity = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
        for (int v : identity) {
            d.writeInt(v);
        }
    }

    private static byte[] box(String type, byte[] payload) {
        return ByteBuffer.allocate(8 + payload.length).putInt(8 + payload.length)
                .put(type.getBytes(StandardCharsets.US_ASCII)).put(payload).array();
    }

    private static byte[] concat(byte[] a, byte[] b) {
        return ByteBuffer.allocate(a.length + b.length).put(a).put(b).array();
    }

    /** Makes the shadowed MediaPlayer read its data sources as described above. */
    public static void attachPlayer() {
        ShadowMediaPlayer.setMediaInfoProvider(MediaEndpoints::decode);
    }

    private static ShadowMediaPlayer.MediaInfo decode(DataSource source) {
        String url = ReflectionHelpers.getField(source, "dataSource");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != 200) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            byte[] file;
            try (InputStream in = connection.getInputStream()) {
                file = StubServer.readAll(in);
            }
            ByteBuffer mvhd = ByteBuffer.wrap(file, find(file, "mvhd") + 12, 8);
            int timescale = mvhd.getInt();
            // the player completes at the duration it is built with
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo((int) (mvhd.getInt() * 1000L / timescale), 0);
            ByteBuffer tkhd = ByteBuffer.wrap(file, find(file, "tkhd") + 76, 8);
            if (tkhd.getInt() > 0 && tkhd.getInt() > 0) {
                info.scheduleInfoAtOffset(1, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
            }
            return info;
        } catch (IOException | RuntimeException e) {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(0, 0);
            info.scheduleErrorAtOffset(1, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            return info;
        }
    }

    /** Offset of the byte after a box's type, or an exception when the file has no such box. */
    private static int find(byte[] file, String type) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        for (int i = 4; i + 4 <= file.length; i++) {
            if (file[i] == t[0] && file[i + 1] == t[1] && file[i + 2] == t[2] && file[i + 3] == t[3]) {
                return i + 4;
            }
        }
        throw new IllegalArgumentException("no " + type + " box");
    }
}
