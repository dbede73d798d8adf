/*
 * Builds a title-less dialog from R.layout.download_dialog and exposes its views as public final
 * fields for the caller to fill and wire. The constructor looks up each view once and mirrors the
 * default-directory checkbox into useDefaultDir. Night mode recolours only the background and
 * title; file-name and size colours come through their setters.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.selvivo.browser.R;

/**
 * Asks before a download: the (editable) file name, its size, play for media, download and cancel.
 * DownloadController fills the views and sets the buttons' actions.
 */
public final class DownloadDialog extends Dialog {
	public final boolean nightMode;
	/** Checked: save to the public Downloads folder instead of the chosen directory. */
	public boolean useDefaultDir = false;
	public final View contentView;
	public final TextView titleView;
	public final TextView fileLabelView;
	public final EditText fileNameView;
	public final View sizeRow;
	public final TextView sizeLabelView;
	public final TextView sizeView;
	public final Button playButton;
	public final Button negativeButton;
	public final Button positiveButton;

	public DownloadDialog(Activity activity, boolean nightMode) {
		super(activity);
		this.nightMode = nightMode;
		// This must come before setContentView, which fixes the window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.download_dialog);
		contentView = findViewById(R.id.dialog_content);
		titleView = (TextView) findViewById(R.id.dialog_title);
		fileLabelView = (TextView) findViewById(R.id.file_label);
		fileNameView = (EditText) findViewById(R.id.file_name);
		sizeRow = findViewById(R.id.size_row);
		sizeLabelView = (TextView) findViewById(R.id.size_label);
		sizeView = (TextView) findViewById(R.id.size_value);
		playButton = (Button) findViewById(R.id.play_btn);
		negativeButton = (Button) findViewById(R.id.negative_btn);
		positiveButton = (Button) findViewById(R.id.positive_btn);
		((CheckBox) findViewById(R.id.default_dir)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				useDefaultDir = isChecked;
			}
		});
		// In day mode the layout's own colours are left unchanged.
		if (nightMode) {
			contentView.setBackgroundColor(0xff1f2329);
			titleView.setTextColor(0xff919ea9);
		}
	}

	/**
	 * Overrides Dialog.setTitle to write to the layout's title view, since the window title bar is
	 * removed.
	 */
	@Override
	public void setTitle(int titleId) {
		titleView.setText(titleId);
	}

	public void setPlayVisibility(int visibility) {
		playButton.setVisibility(visibility);
	}

	/**
	 * Colours the label and the field together so they always match, as setSizeColor does for the
	 * size row.
	 */
	public void setFileNameColor(int color) {
		fileLabelView.setTextColor(color);
		fileNameView.setTextColor(color);
	}

	public void setSizeColor(int color) {
		sizeLabelView.setTextColor(color);
		sizeView.setTextColor(color);
	}

	/** The name as the user left it. */
	public String getFileName() {
		// Trimming turns "  a.pdf " into "a.pdf", and a name made only of spaces into "".
		return fileNameView.getText().toString().trim();
	}
}
