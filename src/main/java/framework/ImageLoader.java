package framework;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.util.HashMap;

/**
 * Loads images as BufferedImages and keeps a cache to ensure that images are
 * only loaded once.
 */
final class ImageLoader {
  // Cache of images that have been loaded.
  private static HashMap cache = new HashMap();

  /**
   * Creates a BufferedImage from the file called imageFileName.
   *
   * @param imageFileName
   *            the name of the buffered image.
   * @return the image of the file.
   */
  static synchronized BufferedImage loadImage(String imageFileName) {
    // The cache is keyed by file name string, so two spellings of one path load twice.
    BufferedImage retValue = (BufferedImage) cache.get(imageFileName);
    if (retValue != null) {
      return retValue;
    }

    // Load the image from the file name.
    Image image = Toolkit.getDefaultToolkit().getImage(imageFileName);
    retValue = convertImage(image);
    cache.put(imageFileName, retValue);
    return retValue;
  }

  private static BufferedImage convertImage(Image image) {
    // Wait for image to load.
    try {
      // A dummy Panel is only needed as the component MediaTracker requires.
      MediaTracker mTracker = new MediaTracker(new Panel());
      mTracker.addImage(image, 0);
      mTracker.waitForID(0);
      // A failed or aborted load raises an unchecked exception here instead of later yielding an
      // image of size -1.
      if (mTracker.statusID(0, true) != MediaTracker.COMPLETE)
        throw new RuntimeException("Unable to load image");

    } catch (InterruptedException ex) {
      // Ignored.
    }
    // Get the size.
    int width = image.getWidth(null);
    int height = image.getHeight(null);

    // Create the BufferedImage.
    BufferedImage bimage = new BufferedImage(width, height,
            BufferedImage.TYPE_INT_ARGB);
    // Copies into ARGB so transparency survives drawing.
    Graphics2D g2 = bimage.createGraphics();
    g2.drawImage(image, 0, 0, null);
    return bimage;
  }
}
