/*
 * Builds a title-less dialog from R.layout.custom_dialog, with its background dark or white as
 * chosen at construction. Setters fill the title, message and two buttons before it is shown.
 * showInstallFlashDialog shows the usual flow: it reads night mode from AppSettings and matches
 * the title colour to it. It then wires cancel to dismiss, and install to open the store page and
 * then dismiss. Showing and dismissing go through DensityUtil, which skips dialogs already in that
 * state and swallows window errors.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.selvivo.browser.R;

/**
 * A question with a title, a message and two buttons, in day or night colours.
 */
public final class CustomDialog extends Dialog {
	private final TextView titleView;
	private final TextView messageView;
	private final Button negativeButton;
	private final Button positiveButton;

	public CustomDialog(Activity activity, boolean nightMode) {
		super(activity);
		// This must run before setContentView, because requesting a window feature after content
		// is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_dialog);
		titleView = (TextView) findViewById(R.id.dialog_title);
		messageView = (TextView) findViewById(R.id.dialog_message);
		negativeButton = (Button) findViewById(R.id.negative_btn);
		positiveButton = (Button) findViewById(R.id.positive_btn);
		findViewById(R.id.dialog_content).setBackgroundColor(nightMode ? 0xff1f2329 : Color.WHITE);
	}

	/**
	 * Overrides Dialog.setTitle so the text goes to the layout's own title view, since the window
	 * title is removed.
	 */
	@Override
	public void setTitle(int titleId) {
		titleView.setText(titleId);
	}

	public void setTitleColor(int color) {
		titleView.setTextColor(color);
	}

	public void setMessage(int messageId) {
		messageView.setText(messageId);
	}

	/**
	 * The button does nothing beyond this listener, so the listener must dismiss the dialog
	 * itself, as both listeners below do.
	 */
	public void setNegativeButton(int textId, View.OnClickListener listener) {
		negativeButton.setText(textId);
		negativeButton.setOnClickListener(listener);
	}

	public void setPositiveButton(int textId, View.OnClickListener listener) {
		positiveButton.setText(textId);
		positiveButton.setOnClickListener(listener);
	}

	/** Offers to install Flash Player from the app store. */
	public static void showInstallFlashDialog(final Activity activity) {
		boolean nightMode = AppSettings.getInstance(activity).nightMode;
		final CustomDialog dialog = new CustomDialog(activity, nightMode);
		dialog.setTitle(R.string.install);
		dialog.setTitleColor(nightMode ? 0xff919ea9 : Color.DKGRAY);
		dialog.setMessage(R.string.install_flash_msg);
		dialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DensityUtil.dismissDialog(dialog);
			}
		});
		dialog.setPositiveButton(R.string.install, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// A device without an app store throws ActivityNotFoundException, which is
					// caught so the dialog still closes.
					activity.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=com.adobe.flashplayer")));
				} catch (ActivityNotFoundException e) {
					// no app store
				}
				// Dismiss runs whether or not the store opened.
				DensityUtil.dismissDialog(dialog);
			}
		});
		DensityUtil.showDialog(dialog);
	}
}
