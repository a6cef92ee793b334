package util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javafx.collections.ListChangeListener;
import javafx.stage.Window;

/**
 * Sets the application-wide tooltip timings: a style sheet with the tooltip delays is added to the
 * scene of every window the application shows.
 */
public class ToolTipDefaultsFixer {

	public static void setTooltipTimers(long openDelay, long visibleDuration, long closeDelay) {
		String css = ".tooltip { -fx-show-delay: " + openDelay + "ms; -fx-show-duration: " + visibleDuration
				+ "ms; -fx-hide-delay: " + closeDelay + "ms; }";
		String styleSheet = "data:text/css;base64,"
				+ Base64.getEncoder().encodeToString(css.getBytes(StandardCharsets.UTF_8));
		Window.getWindows().addListener((ListChangeListener<Window>) change -> {
			while (change.next()) {
				for (Window window : change.getAddedSubList()) {
					if (window.getScene() != null && !window.getScene().getStylesheets().contains(styleSheet)) {
						window.getScene().getStylesheets().add(styleSheet);
					}
				}
			}
		});
	}
}
