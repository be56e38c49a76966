/*
 * Shows a non-cancelable, full-width dialog with an image, a title, a description and up to two
 * text buttons. Callers configure it through chained setters that only store values. onCreate,
 * which runs when the dialog is first shown, copies those values into the views, so setters called
 * after that do not update the screen. Each button is hidden when its text is empty. Clicks go to
 * the ConfirmListener, and nothing here dismisses the dialog on a click.
 */
package com.zendarex.game;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.LeadingMarginSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.meta.sdk.internal.util.ScreenUtil;

public class ImageDialog extends Dialog {

    private ImageView mImageView;
    private TextView mTitleTextView;
    private TextView mDescTextView;
    private TextView mLeftTextView;
    private TextView mRightTextView;

    /**
     * Values held until onCreate copies them into views; an id of 0 or a null title leaves the
     * image or title blank.
     */
    private int mImageResId;
    private String mTitle;
    private String mDesc;
    private String mLeft;
    private String mRight;
    /**
     * Hanging indent in dp for every description line after the first; zero or negative disables
     * the span.
     */
    private int mDescSpanDp;

    private ConfirmListener mConfirmListener;

    public ImageDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Zeroing the decor padding, dropping the background and setting MATCH_PARENT width
        // together let the layout span the full screen width instead of sitting in the default
        // inset dialog frame.
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setBackgroundDrawable(null);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        setContentView(R.layout.dialog_image);
        // Back presses and outside taps cannot close the dialog, so the buttons and code holding a
        // reference are the only way to close it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        mImageView = findViewById(R.id.imageView);
        mImageView.setImageResource(mImageResId);

        mTitleTextView = findViewById(R.id.textView_title);
        mTitleTextView.setText(mTitle);

        mDescTextView = findViewById(R.id.textView_desc);
        // LeadingMarginSpan.Standard(0, rest) leaves the first line flush and indents every later
        // line by rest. For example, mDescSpanDp 16 is converted by ScreenUtil.dp2px into pixels
        // for the current density and applied to the whole text.
        if (mDescSpanDp > 0) {
            SpannableString spannableString = new SpannableString(mDesc);
            int leftMargin = ScreenUtil.dp2px(getContext(), mDescSpanDp);
            LeadingMarginSpan.Standard leadingMarginSpan = new LeadingMarginSpan.Standard(
                    0, leftMargin);
            spannableString.setSpan(leadingMarginSpan, 0, spannableString.length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            mDescTextView.setText(spannableString);
        } else {
            mDescTextView.setText(mDesc);
        }

        mLeftTextView = findViewById(R.id.textView_left);
        // Empty or null text hides the button with GONE, which removes it from layout instead of
        // leaving a blank slot.
        if (!TextUtils.isEmpty(mLeft)) {
            mLeftTextView.setVisibility(View.VISIBLE);
            mLeftTextView.setText(mLeft);
            mLeftTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is read at click time, so it may be set or replaced after the
                    // dialog is shown.
                    if (mConfirmListener != null) {
                        mConfirmListener.onLeftClick();
                    }
                }
            });
        } else {
            mLeftTextView.setVisibility(View.GONE);
        }

        mRightTextView = findViewById(R.id.textView_right);
        if (!TextUtils.isEmpty(mRight)) {
            mRightTextView.setVisibility(View.VISIBLE);
            mRightTextView.setText(mRight);
            mRightTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mConfirmListener != null) {
                        mConfirmListener.onRightClick();
                    }
                }
            });
        } else {
            mRightTextView.setVisibility(View.GONE);
        }
    }

    public ImageDialog setImage(int imageResId) {
        mImageResId = imageResId;
        return this;
    }

    public ImageDialog setTitleText(String titleText) {
        mTitle = titleText;
        return this;
    }

    /**
     * If a resource lookup fails, it is logged and the previous title is kept; the id-based
     * setDesc, setLeft and setRight behave the same way.
     */
    public ImageDialog setTitleText(int titleTextId) {
        try {
            mTitle = getContext().getString(titleTextId);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        return this;
    }

    public ImageDialog setDesc(String descText) {
        mDesc = descText;
        return this;
    }

    public ImageDialog setDesc(int descTextId) {
        try {
            mDesc = getContext().getString(descTextId);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        return this;
    }

    public ImageDialog setLeft(String text) {
        mLeft = text;
        return this;
    }

    public ImageDialog setLeft(int textId) {
        try {
            mLeft = getContext().getString(textId);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        return this;
    }

    public ImageDialog setRight(String text) {
        mRight = text;
        return this;
    }

    public ImageDialog setRight(int textId) {
        try {
            mRight = getContext().getString(textId);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Stored in dp; it is converted to pixels only in onCreate.
     */
    public ImageDialog setDescSpanDp(int descSpanDp) {
        mDescSpanDp = descSpanDp;
        return this;
    }

    public ImageDialog setConfirmListener(ConfirmListener confirmListener) {
        mConfirmListener = confirmListener;
        return this;
    }

    /**
     * Receives button clicks; each method can fire only if that button's text was non-empty when
     * the dialog was created.
     */
    public interface ConfirmListener {
        void onLeftClick();
        void onRightClick();
    }
}
