/*
 * Checks that ImageDialog's chained setters reach the views of the shown dialog. These cover the
 * image resource, the title, the description with an optional hanging indent, the button texts and
 * visibility, and clicks passed to ConfirmListener. listener records each click in order, so one
 * list checks both buttons and their order.
 */
package com.zendarex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageDialogTest {

    /**
     * A set-up Activity serves as the dialog's window owner so show() can attach it.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> clicks = new ArrayList<>();
    private final ImageDialog.ConfirmListener listener = new ImageDialog.ConfirmListener() {
        @Override
        public void onLeftClick() {
            clicks.add("left");
        }

        @Override
        public void onRightClick() {
            clicks.add("right");
        }
    };

    @Test
    public void showsImageTextsAndButtonsThatReachTheListener() {
        ImageDialog dialog = new ImageDialog(activity).setImage(R.drawable.meta_sdk_installing_page_3)
                .setTitleText(R.string.app_name).setDesc("First line\nsecond line").setDescSpanDp(16)
                .setLeft("Later").setRight("Claim").setConfirmListener(listener);
        dialog.show();

        ImageView image = dialog.findViewById(R.id.imageView);
        assertEquals(R.drawable.meta_sdk_installing_page_3, shadowOf(image.getDrawable()).getCreatedFromResId());
        // The title comes from R.string.app_name, which is expected to read "Zendarex".
        assertEquals("Zendarex", ((TextView) dialog.findViewById(R.id.textView_title)).getText().toString());
        // Every line after the first hangs 16 dp in.
        Spanned desc = (Spanned) ((TextView) dialog.findViewById(R.id.textView_desc)).getText();
        LeadingMarginSpan span = desc.getSpans(0, desc.length(), LeadingMarginSpan.class)[0];
        // The indent is converted from dp as 16 × density, rounded; at density 2.0 this is 32 px.
        int px = Math.round(16 * activity.getResources().getDisplayMetrics().density);
        // getLeadingMargin(true) is the first line of a paragraph, which gets no indent.
        assertEquals(0, span.getLeadingMargin(true));
        assertEquals(px, span.getLeadingMargin(false));

        TextView left = dialog.findViewById(R.id.textView_left);
        TextView right = dialog.findViewById(R.id.textView_right);
        assertEquals("Later", left.getText().toString());
        left.performClick();
        right.performClick();
        assertEquals(List.of("left", "right"), clicks);
        // Clicking either button calls the listener but leaves the dialog open.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void aButtonWithEmptyTextIsHiddenAndNoIndentLeavesPlainText() {
        ImageDialog dialog = new ImageDialog(activity).setDesc("Plain").setLeft("").setRight("OK");
        dialog.show();

        // An empty text hides its button with GONE rather than showing it blank.
        assertEquals(View.GONE, dialog.findViewById(R.id.textView_left).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.textView_right).getVisibility());
        // Without setDescSpanDp, the description stays a plain String with no span.
        assertTrue(((TextView) dialog.findViewById(R.id.textView_desc)).getText() instanceof String);
    }
}
