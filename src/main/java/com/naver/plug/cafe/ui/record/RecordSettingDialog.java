/*
 * Shows a full-width dialog pinned to the bottom of the screen, where the user picks resolution,
 * quality and microphone before recording. On confirm it first checks storage write permission: if
 * that is missing, it requests it and closes without calling the listener. Otherwise it turns the
 * checked radio buttons into a RecordSettings and passes it to the listener given through
 * setListener. Cancelling by button or by back reapplies the current screen state through
 * GlinkScreenHelper. The listener is not saved with the fragment, so a dialog restored from saved
 * state closes itself.
 */
package com.naver.plug.cafe.ui.record;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.naver.glink.android.sdk.GlinkScreenHelper;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.write.PermissionRequester;
import com.naver.plug.cafe.util.DebugLogger;

/**
 * 녹화 시작 전, 녹화 설정을 선택하기 위해 이용하는 다이얼로그
 */
public class RecordSettingDialog extends DialogFragment {

	/**
	 * Held only in memory and never put in the arguments Bundle, so it is null after the system
	 * recreates the fragment; onViewStateRestored relies on that.
	 */
	private OnRecordSettingListener listener;

	/**
	 * The arguments Bundle is empty; the dialog keeps no construction parameters.
	 */
	public static RecordSettingDialog newInstance() {
		Bundle args = new Bundle();
		RecordSettingDialog fragment = new RecordSettingDialog();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// A window feature must be requested before content is set, and DialogFragment sets the
		// content after onCreateDialog returns.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// A transparent window background lets only the inflated layout's own background show.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return dialog;
	}


	@Override
	public void onStart() {
		super.onStart();
		// Position and size are set in onStart because the dialog's window is attached by then;
		// the layout params anchor it to the bottom at full width, with height following its
		// content.
		WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
		params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getDialog().getWindow().setAttributes(params);
		getDialog().getWindow().setWindowAnimations(R.style.record_setting_anim);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.widget_record_setting_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		DebugLogger.getInstance().debug(getClass().getSimpleName() + ": Hi");
		super.onViewCreated(view, savedInstanceState);

		final View confirmButton = view.findViewById(R.id.record_setting_ok);
		View cancelButton = view.findViewById(R.id.record_setting_cancel);
		final RadioGroup quality = view.findViewById(R.id.setting_quality_radio_group);
		final RadioGroup resolution = view.findViewById(R.id.setting_resolution_radio_group);
		final RadioButton micOnButton = view.findViewById(R.id.record_setting_mic_on);
		RadioButton micOffButton = view.findViewById(R.id.record_setting_mic_off);
		// The microphone always starts as on each time the view is created, whatever was chosen
		// before.
		micOnButton.setChecked(true);
		micOffButton.setChecked(false);

		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without storage write permission, the dialog asks for it and closes without
				// building settings, so the user has to open the dialog again after granting it.
				if (!PermissionRequester.hasPermissions(getActivity(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})) {
					PermissionRequester.requestPermission(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE", getString(R.string.record_permission_error), 8090);
					dismiss();
					return;
				}

				// With no listener set, nothing is built and the dialog only closes.
				if (listener != null) {
					// The RecordSettings constructor checks both values, so an unmatched choice
					// still yields a valid pair; for example 480 with the standard bitrate gives a
					// video bitrate of 1540000.
					RecordSettings settings = new RecordSettings(getResolution(resolution), getBitrate(quality), micOnButton.isChecked());
					listener.onSettingsConfirmed(settings);
				}
				dismiss();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismiss does not trigger onCancel, so the screen state is reapplied here as
				// well.
				dismiss();
				GlinkScreenHelper.applyScreenState(GlinkScreenHelper.getScreenState());
			}
		});

		GlinkScreenHelper.getThemeHelper().applyRadioTheme(micOnButton);
		GlinkScreenHelper.getThemeHelper().applyRadioTheme(micOffButton);
		GlinkScreenHelper.getThemeHelper().applyButtonTheme(confirmButton, true, 2);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Back-button or outside-touch cancel path; it restores the screen state just as the
		// cancel button does.
		GlinkScreenHelper.applyScreenState(GlinkScreenHelper.getScreenState());
	}

	/**
	 * If no quality button is checked, the id is -1, matches no branch, and the standard bitrate
	 * is returned.
	 */
	private int getBitrate(RadioGroup quality) {
		int selectedId = quality.getCheckedRadioButtonId();
		int bitrate = RecordSettings.BITRATE_STD;
		if (selectedId == R.id.rb_quality_low) {
			bitrate = RecordSettings.BITRATE_LOW;
		} else if (selectedId == R.id.rb_quality_std) {
			bitrate = RecordSettings.BITRATE_STD;
		} else if (selectedId == R.id.rb_quality_high) {
			bitrate = RecordSettings.BITRATE_HIGH;
		}
		return bitrate;
	}

	/**
	 * If no button is checked, the id is -1 and the value of DEFAULT_RESOLUTION at call time is
	 * returned.
	 */
	private int getResolution(RadioGroup rg) {
		int selected = rg.getCheckedRadioButtonId();
		// Starts from the default resolution when nothing matches.
		int resolution = RecordSettings.DEFAULT_RESOLUTION;
		if (selected == R.id.rb_resolution_360) {
			resolution = RecordSettings.RESOLUTION_360;
		} else if (selected == R.id.rb_resolution_480) {
			resolution = RecordSettings.RESOLUTION_480;
		} else if (selected == R.id.rb_resolution_720) {
			resolution = RecordSettings.RESOLUTION_720;
		}
		return resolution;
	}

	@Override
	public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		// Saved state paired with a null listener means the fragment was rebuilt without its
		// caller, so a confirm could not deliver settings anywhere.
		if (savedInstanceState != null && listener == null) {
			//해당 경우, Fragment가 새롭게 생성될 때이다.(Activity가 종료되어 새롭게 생성될 때와 같이 GC에 의해 회수되어 생성될 때를 의미한다.)
			dismiss();
		}
	}

	public void setListener(OnRecordSettingListener listener) {
		this.listener = listener;
	}

	public interface OnRecordSettingListener {
		public void onSettingsConfirmed(RecordSettings settings);
	}
}
