package im.weshine.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;
import org.jcodec.scale.Transform;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.umeng.message.entity.UMessage;

import im.weshine.gif.common.NotificationClickHandler;
import im.weshine.gif.ui.activity.MainActivity;
import im.weshine.gif.ui.service.DownloadVideoService;
import im.weshine.gif.utils.AppConstants;

/** The GIF-to-MP4 service and a clicked push message. */
@RunWith(RobolectricTestRunner.class)
public class GifToMp4AndPushTest {

    @Test
    public void twoFrameGifBecomesMp4WithThoseFrames() throws Exception {
        File gif = new File(RuntimeEnvironment.getApplication().getCacheDir(), "two.gif");
        writeGif(gif, Color.RED, Color.BLUE);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadVideoService.class)
                .putExtra("download_path", gif.getPath());
        // Flags 0 and start id 1. The two requests below use start ids 2 and 3 on the same service
        // instance.
        DownloadVideoService service = Robolectric.buildService(DownloadVideoService.class, intent).create().startCommand(0, 1).get();
        // queued behind it: a GIF whose MP4 is there already, then one more
        File done = new File(RuntimeEnvironment.getApplication().getCacheDir(), "done.gif");
        writeGif(done, Color.RED);
        // A one-byte done.mp4 is put in place before done.gif is requested, so the service meets a
        // GIF whose MP4 already exists.
        new File(AppConstants.VIDEO_DIR).mkdirs();
        Files.write(new File(AppConstants.VIDEO_DIR, "done.mp4").toPath(), new byte[]{1});
        File three = new File(RuntimeEnvironment.getApplication().getCacheDir(), "three.gif");
        writeGif(three, Color.BLUE);
        // These arrive while two.gif may still be converting, so they line up behind it.
        service.onStartCommand(new Intent(intent).putExtra("download_path", done.getPath()), 0, 2);
        service.onStartCommand(new Intent(intent).putExtra("download_path", three.getPath()), 0, 3);

        // The output keeps the GIF's base name: two.gif becomes VIDEO_DIR/two.mp4.
        File mp4 = new File(AppConstants.VIDEO_DIR, "two.mp4");
        assertTrue(AppRun.await(() -> mp4.length() > 0, 60_000));
        // three.mp4 must appear even though done.gif, which already had its MP4, was queued before
        // it.
        assertTrue(AppRun.await(() -> new File(AppConstants.VIDEO_DIR, "three.mp4").length() > 0, 60_000));

        // a 20 ms delay writes each GIF frame once, in order and looped: red, blue, red, ...
        FrameGrab grab = FrameGrab.createFrameGrab(NIOUtils.readableChannel(mp4));
        StringBuilder colours = new StringBuilder();
        // Six frames means three passes over the two-frame GIF.
        for (int i = 0; i < 6; i++) {
            int[] rgb = centre(grab.getNativeFrame());
            // Loose thresholds, because video coding shifts colours. Red needs R > 150 and B <
            // 100, blue the reverse, and anything else becomes '?', which breaks the match.
            colours.append(rgb[0] > 150 && rgb[2] < 100 ? 'R' : rgb[2] > 150 && rgb[0] < 100 ? 'B' : '?');
        }
        assertEquals("RBRBRB", colours.toString());
    }

    @Test
    public void clickedPushMessageOpensTheMainScreen() {
        UMessage message = new UMessage();
        message.title = "新活动";
        // the handler GifApplication gives the push service, as the service calls it for a click
        new NotificationClickHandler().handleMessage(RuntimeEnvironment.getApplication(), message);

        // A click on the message must start MainActivity from the application context.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }

    /** RGB at the centre of a decoded frame. */
    private static int[] centre(Picture frame) {
        // Decoded frames come in the codec's colour space. Converting to RGB gives one packed
        // plane with 3 bytes per pixel.
        Picture rgb = Picture.create(frame.getWidth(), frame.getHeight(), org.jcodec.common.model.ColorSpace.RGB);
        Transform transform = ColorUtil.getTransform(frame.getColor(), org.jcodec.common.model.ColorSpace.RGB);
        transform.transform(frame, rgb);
        byte[] data = rgb.getPlaneData(0);
        // Byte offset of the centre pixel. For a 32×32 frame, (16×32 + 16) × 3 = 1584.
        int i = ((rgb.getHeight() / 2) * rgb.getWidth() + rgb.getWidth() / 2) * 3;
        // jcodec stores samples as signed bytes shifted by −128, so adding 128 gives back 0..255.
        return new int[]{data[i] + 128, data[i + 1] + 128, data[i + 2] + 128};
    }

    private static void writeGif(File file, Color... colors) throws Exception {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
            writer.setOutput(out);
            writer.prepareWriteSequence(null);
            for (Color color : colors) {
                // Each frame is a single solid colour, 32×32, so its centre pixel is that colour.
                BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
                java.awt.Graphics2D g = image.createGraphics();
                g.setColor(color);
                g.fillRect(0, 0, 32, 32);
                g.dispose();
                IIOMetadata metadata = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), null);
                String format = metadata.getNativeMetadataFormatName();
                IIOMetadataNode root = (IIOMetadataNode) metadata.getAsTree(format);
                // Added to each frame's default tree, so every frame carries its own delay and
                // disposal method.
                IIOMetadataNode control = new IIOMetadataNode("GraphicControlExtension");
                control.setAttribute("disposalMethod", "none");
                control.setAttribute("userInputFlag", "FALSE");
                control.setAttribute("transparentColorFlag", "FALSE");
                // GIF delays count hundredths of a second, so 2 is 20 ms.
                control.setAttribute("delayTime", "2");
                control.setAttribute("transparentColorIndex", "0");
                root.appendChild(control);
                metadata.setFromTree(format, root);
                writer.writeToSequence(new IIOImage(image, null, metadata), null);
            }
            // Ends the sequence while the stream is still open, so the GIF trailer gets written.
            writer.endWriteSequence();
        }
    }
}
