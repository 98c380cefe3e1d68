/*
 * Checks ImgCanvas's indicator by painting into a 4x4 RGB image and reading the centre pixel.
 * While lastPoll is fresh, successive paints alternate between yellow and cyan; once lastPoll is
 * more than two poll periods old, the pixel turns black.
 */
import static org.junit.Assert.*;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.Date;
import org.junit.Test;

public class ImgCanvasTest {
  private int paint(ImgCanvas canvas, BufferedImage image) {
    Graphics g = image.getGraphics();
    g.setClip(0, 0, 4, 4);
    canvas.update(g);
    return image.getRGB(2, 2) & 0xffffff;
  }

  @Test
  public void blinksWhilePollIsFreshAndTurnsBlackWhenStale() {
    EsfWebUpdateApplet applet = new EsfWebUpdateApplet();
    ImgCanvas canvas = new ImgCanvas(applet);
    BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);

    applet.setLastPoll(new Date());
    canvas.getPollResults();
    assertEquals(0xffff00, paint(canvas, image));
    assertEquals(0x00ffff, paint(canvas, image));
    assertEquals(0xffff00, paint(canvas, image));

    applet.setLastPoll(new Date(System.currentTimeMillis() - 2 * applet.getPollPeriod() - 1000));
    canvas.getPollResults();
    assertEquals(0x000000, paint(canvas, image));
  }
}
