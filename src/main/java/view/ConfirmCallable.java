/*
 * Callable that shows a confirmation with its stored title and message and returns
 * UiService.confirm's answer.
 */
package view;

import java.util.concurrent.Callable;

final class ConfirmCallable implements Callable<Boolean> {
	private String title, message;

	ConfirmCallable(String title, String message) {
		this.title = title;
		this.message = message;
	}
	
	@Override
	public final Boolean call() throws Exception {
		return UiService.confirm(title, message);
	}
}
