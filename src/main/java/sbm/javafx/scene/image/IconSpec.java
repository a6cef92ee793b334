package sbm.javafx.scene.image;

import javafx.scene.paint.Color;

/**
 * An icon of VectorImageView: its SVG path on a 24 x 24 grid, its color, and whether it is drawn as an outline.
 */
public class IconSpec {
	private final Color color;
	private final boolean outlined;
	private final String content;

	public IconSpec(Color color, String content) {
		this(color, false, content);
	}

	public IconSpec(Color color, boolean outlined, String content) {
		this.color = color;
		this.outlined = outlined;
		this.content = content;
	}

	public Color getColor() {
		return color;
	}

	public boolean isOutlined() {
		return outlined;
	}

	public String getContent() {
		return content;
	}

	public double getNativeSize() {
		return 24.0;
	}
}
