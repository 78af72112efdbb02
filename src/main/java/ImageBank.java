import javax.microedition.lcdui.Image;

/**
 * A numbered set of images, /res/&lt;prefix&gt;/&lt;index&gt;.png, each read the first time it is
 * asked for and kept. getImage sets and returns currentImage.
 */
public final class ImageBank {

	public Image currentImage;
	private char prefix;
	private Image[] images;

	/**
	 * count fixes the valid index range: getImage takes 0..count-1.
	 */
	public ImageBank(char prefix, int count, int cache) {
		this.prefix = prefix;
		images = new Image[count];
	}

	public Image getImage(int index) {
		// A failed read leaves the slot null, so the next call tries again and currentImage
		// becomes null meanwhile.
		if (images[index] == null) {
			try {
				images[index] = Image.createImage("/res/" + prefix + "/" + index + ".png");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		currentImage = images[index];
		return currentImage;
	}

	// Nothing is held open: each image is read whole when first asked for.
	public void close() {
	}
}
