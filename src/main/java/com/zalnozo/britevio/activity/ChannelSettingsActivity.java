/*
 * Shows six channel rows, each a name and a value, filled from the caller's Intent extras
 * "Ch<n>Name" and "Ch<n>Value". Rows past the "length" extra are hidden. Confirm first rejects
 * duplicate values, then writes "Name<n>", "Channel<n>" and "count" into that same Intent and
 * returns it with RESULT_OK. Delete also adds "mode"="remove" and returns without validating.
 * Cancel or back keeps the RESULT_CANCELED that was set at start.
 */
package com.zalnozo.britevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.zalnozo.britevio.global.BaseMenuActivity;
import com.zalnozo.britevio.global.DebugManager;

import kr.co.judico.britevio.R;

import java.util.Locale;

public class ChannelSettingsActivity extends BaseMenuActivity {
	public Intent channelIntent;

	private void initViews() {
		setTitle(R.string.channel_settings_title);
		// Set first, so closing by Cancel or by back reports a cancelled result unless a later
		// click replaces it.
		setResult(RESULT_CANCELED);

		channelIntent = getIntent();
		fillChannels();

		dialogHelper.id(R.id.btCancel).clicked(this, "onClickCancel");
		dialogHelper.id(R.id.btConfirm).clicked(this, "onClickConfirm");
		dialogHelper.id(R.id.btDelete).clicked(this, "onClickDelete");

		dialogHelper.id(R.id.etCh1Name).getView().requestFocus();
	}

	public final void fillChannels() {
		for (int i = 1; i <= 6; i++) {
			// View ids are found by name, so the layout must define etCh1Name to etCh6Name, etCh1
			// to etCh6 and llCh1 to llCh6.
			int etName = getResources().getIdentifier(String.format(Locale.getDefault(),"etCh%dName", i), "id", getPackageName());
			dialogHelper.id(etName).text(channelIntent.getStringExtra(String.format(Locale.getDefault(),"Ch%dName", i)));

			int etValue = getResources().getIdentifier(String.format(Locale.getDefault(),"etCh%d", i), "id", getPackageName());
			int value = channelIntent.getIntExtra(String.format(Locale.getDefault(),"Ch%dValue", i), 0);
			// Zero and -1 show as an empty box, and every other value shows without its sign; for
			// example 4 shows "4" and -3 shows "3".
			dialogHelper.id(etValue).text( ((value > 0) || (value < -1) ? Integer.toString(Math.abs(value)) : ""));

			// With length 4, rows 5 and 6 are hidden; a missing "length" extra defaults to 0 and
			// hides all six rows.
			if ( i > channelIntent.getIntExtra("length", 0) ) {
				int llCh = getResources().getIdentifier(String.format(Locale.getDefault(),"llCh%d", i), "id", getPackageName());
				dialogHelper.id(llCh).gone();
			}
		}

	}

	/**
	 * Compares every visible, non-empty value other than "0" with those of the later rows, so each
	 * pair is checked once and row 6 needs no outer pass. Example: rows 2 and 4 both "3" gives a
	 * toast, focus on row 4 and false.
	 */
	public final boolean validateChannels() {
		for (int i = 1; i <= 5; i++) {
			int etValue = getResources().getIdentifier(String.format(Locale.getDefault(),"etCh%d", i), "id", getPackageName());
			String value = dialogHelper.id(etValue).getText().toString();
			if ( ( !"0".equals(value) ) && dialogHelper.id(etValue).getView().isShown() ) {
				if (!TextUtils.isEmpty(value)) {
					for (int j = i + 1; j <= 6; j++) {
						int etChild = getResources().getIdentifier(String.format(Locale.getDefault(),"etCh%d", j), "id", getPackageName());
						String child = dialogHelper.id(etChild).getText().toString();
						if ( ( !"0".equals(child) ) && dialogHelper.id(etChild).getView().isShown() ) {
							if (!TextUtils.isEmpty(child)) {
								if (value.equals(child)) {
									toast(R.string.chnnel_aleady_used);
									dialogHelper.id(etChild).getView().requestFocus();
									return false;
								}
							}
						}
					}
				}				
			}
		}
		return true;
	}

	public Intent getChannelInfo() {
		int count = 0;
		int channelsLength = 6;
		// This 6 is replaced by the real tally at the end of the method.
		channelIntent.putExtra("count", channelsLength);
		int visibleCount = 0;
		for (int i = 1; i <= 6; i++) {
			String name = null;
			// A row with an empty value is returned as name null and channel -1, whatever is typed
			// in its name box.
			int channel_value = -1;
			int etName = getResources().getIdentifier(String.format(Locale.getDefault(),"etCh%dName", i), "id", getPackageName());
			int etValue = getResources().getIdentifier(String.format(Locale.getDefault(),"etCh%d", i), "id", getPackageName());
			int llCh = getResources().getIdentifier(String.format(Locale.getDefault(),"llCh%d", i), "id", getPackageName());

			if (dialogHelper.id(llCh).getView().getVisibility() == View.VISIBLE) {
				visibleCount++;
			}

			String sValue = dialogHelper.id(etValue).getText().toString();
			if (!TextUtils.isEmpty(sValue)) {
				name = dialogHelper.id(etName).getText().toString();
				channel_value = Integer.parseInt(sValue);
				count++;
			}
			channelIntent.putExtra(String.format(Locale.getDefault(), "Name%d", i), name);
			channelIntent.putExtra(String.format(Locale.getDefault(), "Channel%d", i), channel_value);
		}

		DebugManager.Companion.getInstance().i("count: %d, visibleCount: %d", count, visibleCount);
		// Becomes -1 when the number of filled values differs from the number of visible rows; for
		// example four visible rows with three filled values gives -1, and four filled gives 4.
		channelIntent.putExtra("count", count != visibleCount ? -1 : count);
		return channelIntent;
	}

	public void onClickCancel(View view) {
		finish();
	}

	public void onClickConfirm(View view) {
		if (validateChannels() == false) {
			DebugManager.Companion.getInstance().i("설정에 문제 있음");
			return;
		}
		channelIntent = getChannelInfo();
		// 0 means no row was filled and -1 means some visible rows were left empty; either one
		// keeps the screen open with a message.
		if (channelIntent.getIntExtra("count" ,0) == 0) {
			toast(R.string.set_channel_info, Toast.LENGTH_LONG);
		} else if (channelIntent.getIntExtra("count" ,0) == -1) {
			toast(R.string.set_all_channel_info, Toast.LENGTH_LONG);
		} else {
			setResult(RESULT_OK, channelIntent);
			finish();
		}
	}

	public void onClickDelete(View view) {
		// The mode is put on channelIntent before getChannelInfo, which returns that same Intent,
		// so the flag reaches the caller along with the channel data.
		channelIntent.putExtra("mode", "remove");
		channelIntent = getChannelInfo();
		setResult(RESULT_OK, channelIntent);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shows the screen as an 800 by 800 popup before its layout is loaded.
		setPopupStyle(this, 800, 800);
		setContentView(R.layout.channel_settings_activity);
		initViews();
	}
}
