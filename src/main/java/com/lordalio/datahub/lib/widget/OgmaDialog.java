/*
 * A themed dialog inflated from ogma_dialog_layout, styled with rounded-corner backgrounds and
 * pixel sizes from the Dimen singleton. The constructor inflates the layout, fixes the width, lets
 * outside touches cancel, and styles the title, icon, message and two buttons, with the title
 * hidden at first. Fluent setters return the dialog for chaining. The listener setters replace the
 * default button handlers with ones that run the caller's listener and then dismiss. Button
 * dismissal and Dismiss go through onDismiss, which nulls the icon, message and button fields
 * first. After that, setters touching those fields throw NullPointerException.
 */
package com.lordalio.datahub.lib.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordalio.datahub.R;
import com.lordalio.datahub.lib.BitmapUtils;
import com.lordalio.datahub.lib.Dimen;

public class OgmaDialog extends Dialog {

	ImageView _ivImage;

	Button _btnOk;

	Button _btnCancel;

	TextView _tvMessage;

	/**
	 * The only view field that onDismiss leaves set, so the title setters keep working after
	 * dismissal.
	 */
	TextView _tvTitle;

	/**
	 * Supplies every pixel size used here; null after onDismiss.
	 */
	private Dimen _dimen;

	public OgmaDialog(final Context context) {
		super(context, R.style.OgmaDialog);
		sharedConstructor(context);
	}

	private void sharedConstructor(final Context context) {

		_dimen = Dimen.getInstance();

		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the root gets no layout params from its XML;
		// setContentView runs first and the params are set right after.
		final View v = inflater.inflate(R.layout.ogma_dialog_layout, null);
		setContentView(v);
		v.setLayoutParams(new FrameLayout.LayoutParams(_dimen.size_280, FrameLayout.LayoutParams.WRAP_CONTENT));
		// An outside touch cancels through Dialog's own path, not onDismiss, so the view fields
		// stay set.
		setCanceledOnTouchOutside(true);
		initControls(v, context);
	}

	private void initControls(final View v, final Context context) {

		v.setBackgroundDrawable(
		                        BitmapUtils.getRoundCornersColorDrawable(
		                                                                 _dimen.size_5,
		                                                                 context.getResources().getColor(
		                                                                                                 R.color.dialog_background)));

		_tvTitle = v.findViewById(R.id.tvTitle);
		_tvTitle.setBackgroundDrawable(
		                               BitmapUtils.getRoundTopCornersColorDrawable(
		                                                                           _dimen.size_5,
		                                                                           context.getResources().getColor(
		                                                                                                           R.color.dialog_background)));

		_tvTitle.setTextColor(context.getResources().getColor(R.color.dialog_message_text_color));
		_tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, _dimen.fontSize_20);
		// Stays hidden until setShowTitle runs or setTitleText gets non-empty text.
		_tvTitle.setVisibility(View.GONE);
		// Margin params are edited in place; the cast needs tvTitle's parent to hand out
		// MarginLayoutParams, and no requestLayout follows because the dialog is not yet shown.
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) _tvTitle.getLayoutParams();
		mlp.leftMargin = _dimen.size_10;
		mlp.topMargin = _dimen.size_10;
		mlp.rightMargin = _dimen.size_10;
		// One line of title text plus padding: for instance, if fontSize_20 is 40 px and size_10
		// is 20 px, the title is 60 px tall.
		mlp.height = _dimen.fontSize_20 + _dimen.size_10;

		final View llHorizontalSecond = v.findViewById(R.id.llHorizontalSecond);
		llHorizontalSecond.setBackgroundDrawable(BitmapUtils.getRoundBottomCornersColorDrawable(_dimen.size_5,
		                                                                                        context.getResources()
		                                                                                               .getColor(
		                                                                                                         R.color.dialog_buttons_background)));

		mlp = (ViewGroup.MarginLayoutParams) llHorizontalSecond.getLayoutParams();
		mlp.height = _dimen.size_70;

		_ivImage = v.findViewById(R.id.ivImage);
		mlp = (ViewGroup.MarginLayoutParams) _ivImage.getLayoutParams();
		mlp.height = _dimen.size_55;
		mlp.width = _dimen.size_55;
		mlp.rightMargin = _dimen.size_10;
		mlp.leftMargin = _dimen.size_20;

		_tvMessage = v.findViewById(R.id.tvMessage);
		_tvMessage.setTextColor(context.getResources().getColor(R.color.dialog_message_text_color));
		_tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, _dimen.fontSize_14);
		// Messages longer than eight lines are cut off.
		_tvMessage.setMaxLines(8);
		mlp = (ViewGroup.MarginLayoutParams) _tvMessage.getLayoutParams();
		mlp.rightMargin = _dimen.size_10;
		mlp.leftMargin = _dimen.size_10;
		mlp.bottomMargin = _dimen.size_10;
		mlp.topMargin = _dimen.size_10;

		_btnCancel = v.findViewById(R.id.btnCancel);
		// The Highlighter darkens the cancel button while pressed and fades it when disabled.
		final Highlighter highlighter = new Highlighter(
		                                                BitmapUtils.getRoundCornersColorDrawable(
		                                                                                         _dimen.size_5,
		                                                                                         context
		                                                                                                .getResources()
		                                                                                                .getColor(
		                                                                                                          R.color.dialog_cancel_btn_background)));
		_btnCancel.setBackgroundDrawable(highlighter);
		_btnCancel.setTextColor(Color.WHITE);
		_btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, _dimen.fontSize_14);

		mlp = (ViewGroup.MarginLayoutParams) _btnCancel.getLayoutParams();
		mlp.rightMargin = _dimen.size_10;
		mlp.height = _dimen.size_40;
		mlp.width = _dimen.size_120;
		// The default handler only dismisses; setOnCancelListener replaces it.
		_btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				onDismiss();
			}
		});

		_btnOk = v.findViewById(R.id.btnOk);
		final Highlighter highlighterOk = new Highlighter(
		                                                  BitmapUtils.getRoundCornersColorDrawable(
		                                                                                           _dimen.size_5,
		                                                                                           context
		                                                                                                  .getResources()
		                                                                                                  .getColor(
		                                                                                                            R.color.dialog_ok_btn_background)));
		_btnOk.setBackgroundDrawable(highlighterOk);
		_btnOk.setTextColor(Color.WHITE);
		_btnOk.setTextSize(TypedValue.COMPLEX_UNIT_PX, _dimen.fontSize_14);

		mlp = (ViewGroup.MarginLayoutParams) _btnOk.getLayoutParams();
		mlp.height = _dimen.size_40;
		mlp.width = _dimen.size_120;
		_btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				onDismiss();
			}
		});
	}

	/**
	 * Must be called before any dismissal, since _btnCancel is null afterwards. The listener must
	 * be non-null and runs before teardown, so it can still read the dialog's views.
	 */
	public OgmaDialog setOnCancelListener(final View.OnClickListener listener) {
		_btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				listener.onClick(v);
				onDismiss();
			}
		});

		return this;
	}

	/**
	 * Same order as the cancel setter: listener first, then teardown.
	 */
	public OgmaDialog setOnOkListener(final View.OnClickListener listener) {
		_btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				listener.onClick(v);
				onDismiss();
			}
		});

		return this;
	}

	public OgmaDialog setMessageText(final String text) {
		_tvMessage.setText(text);
		return this;
	}

	public OgmaDialog setOkButtonText(final String text) {
		_btnOk.setText(text);
		return this;
	}

	public OgmaDialog setCancelButtonText(final String text) {
		_btnCancel.setText(text);
		return this;
	}

	public OgmaDialog setIcon(final Drawable drawable) {
		_ivImage.setImageDrawable(drawable);
		return this;
	}

	/**
	 * Leaves only the OK button in the button row.
	 */
	public OgmaDialog setHideCancelButton() {
		_btnCancel.setVisibility(View.GONE);
		return this;
	}

	public OgmaDialog setShowTitle() {
		_tvTitle.setVisibility(View.VISIBLE);
		return this;
	}

	public OgmaDialog setHideTitle() {
		_tvTitle.setVisibility(View.GONE);
		return this;
	}

	public OgmaDialog setTitleText(final String text) {
		// Null or empty text clears and hides the title; any other text shows it.
		if (text == null || text.length() == 0) {
			_tvTitle.setText("");
			setHideTitle();
			return this;
		}

		setShowTitle();
		_tvTitle.setText(text);
		return this;
	}

	public OgmaDialog setHideIcon() {
		_ivImage.setVisibility(View.GONE);
		return this;
	}

	/**
	 * With false, neither the back key nor an outside touch closes the dialog; only the buttons or
	 * Dismiss do.
	 */
	public OgmaDialog setDialogCancelable(final boolean cancelable) {
		super.setCancelable(cancelable);
		return this;
	}

	/**
	 * Nulls the fields before dismissing, so a second button press before the window closes
	 * reaches null views.
	 */
	private void onDismiss() {
		_ivImage = null;
		_tvMessage = null;
		_btnCancel = null;
		_btnOk = null;
		_dimen = null;
		this.dismiss();
	}

	/**
	 * Public entry to the same teardown the buttons use.
	 */
	public void Dismiss() {
		onDismiss();
	}
}
