/*
 * Each setter stores its value and, once onCreate has found the views, also pushes it to them;
 * onCreate replays the stored values, so texts set before the views exist are not lost. Setters
 * return the dialog for chaining. The confirm button calls the confirm listener if one is set and
 * otherwise cancels the dialog; the cancel button always cancels.
 */
package com.welritro.cms.front.alertdialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.sa.store.R;

/**
 * A dialog with a title, a content text, a confirm button and a cancel button that
 * showCancelButton shows or hides. The texts may be set before or after show().
 */
public class SweetAlertDialog extends Dialog implements View.OnClickListener {

	/**
	 * Defaults used when no setter is called before onCreate: empty texts, "OK" and a hidden
	 * cancel button.
	 */
	private String mTitleText = "";
	private String mContentText = "";
	private String mConfirmText = "OK";
	private boolean mShowCancel = false;
	private OnSweetClickListener mConfirmClickListener;
	private TextView mTitleTextView;
	private TextView mContentTextView;
	private Button mConfirmButton;
	private Button mCancelButton;

	public interface OnSweetClickListener {
		void onClick(SweetAlertDialog sweetAlertDialog);
	}

	public SweetAlertDialog(Context context, int alertType) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which is why it sits here.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alert_dialog);
		mTitleTextView = (TextView) findViewById(R.id.title_text);
		mContentTextView = (TextView) findViewById(R.id.content_text);
		mConfirmButton = (Button) findViewById(R.id.confirm_button);
		mCancelButton = (Button) findViewById(R.id.cancel_button);
		mConfirmButton.setOnClickListener(this);
		mCancelButton.setOnClickListener(this);
		setTitleText(mTitleText);
		setContentText(mContentText);
		setConfirmText(mConfirmText);
		showCancelButton(mShowCancel);
	}

	@Override
	public void onClick(View v) {
		// With a listener, confirm does not close the dialog itself; the listener must dismiss it
		// if needed.
		if (v == mConfirmButton && mConfirmClickListener != null) {
			mConfirmClickListener.onClick(this);
		} else {
			cancel();
		}
	}

	public SweetAlertDialog setTitleText(String text) {
		mTitleText = text;
		if (mTitleTextView != null) {
			mTitleTextView.setText(text);
		}
		return this;
	}

	public SweetAlertDialog setContentText(String text) {
		mContentText = text;
		if (mContentTextView != null) {
			mContentTextView.setText(text);
		}
		return this;
	}

	public SweetAlertDialog setConfirmText(String text) {
		mConfirmText = text;
		if (mConfirmButton != null) {
			mConfirmButton.setText(text);
		}
		return this;
	}

	public SweetAlertDialog showCancelButton(boolean show) {
		mShowCancel = show;
		if (mCancelButton != null) {
			// GONE rather than INVISIBLE, so the hidden button takes no space.
			mCancelButton.setVisibility(show ? View.VISIBLE : View.GONE);
		}
		return this;
	}

	public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
		mConfirmClickListener = listener;
		return this;
	}
}
