/*
 * Collects a new password twice and hands it back to the calling activity. Save compares the two
 * fields: a mismatch shows a toast and keeps the screen open, while a match finishes with
 * RESULT_OK and the text in the result intent.
 */
package com.teldalia.zeround.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.teldalia.zeround.R;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {
	private EditText edit_new;
	private EditText edit_repeat;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.BLACK);
		}
		
		init();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back :
			onClickBackButton();
			break;
			
		case R.id.btn_save :
			onClickSaveButton();
			break;
		}
	}
	
	private void init() {
		edit_new = (EditText) findViewById(R.id.edit_new);
		edit_repeat = (EditText) findViewById(R.id.edit_repeat);
		
		Button btn_save = (Button) findViewById(R.id.btn_save);
		ImageButton btn_back = (ImageButton) findViewById(R.id.btn_back);
		
		btn_back.setOnClickListener(this);
		btn_save.setOnClickListener(this);
	}
	
	private void onClickBackButton() {
		// Finishing without setResult, as back does too, gives the caller RESULT_CANCELED.
		this.finish();
	}

	private void onClickSaveButton() {
		// Only equality is checked, so two empty fields pass and return an empty string.
		if(!(edit_new.getText().toString()).equals(edit_repeat.getText().toString())) {
			Toast.makeText(this, getResources().getString(R.string.confirm_password), Toast.LENGTH_SHORT).show();
			return;
		}
		
		Intent intent = new Intent();
		// The caller reads the new password from the "KEY_DATA" extra.
		intent.putExtra("KEY_DATA", edit_repeat.getText().toString());
		this.setResult(RESULT_OK, intent);
		finish();
	}
}
