/*
 * Wraps an AbstractView with optional left and right text labels and places them in the activity's
 * absolute layout. The constructor creates a label only when its width percentage is above zero,
 * adds it to the activity's content view, then lays everything out once. Layout reads and advances
 * the activity's shared cursor, so controls must be laid out in document order. moveBy shifts the
 * placed labels and the wrapped view together.
 */
package pelsaTra.vReader_7.zalnorix.vReader.CalculatorViewController;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import pelsaTra.vReader_7.iface.vReader.CalculatorDocument;
import pelsaTra.vReader_7.zalnorix.vReader.Activities.CalculatorDocumentActivity;

public class ControlView
{
    public ControlView(CalculatorDocumentActivity main, AbstractView content)
    {
        view = content;

        // A zero left width means no left label, so leftLabel stays null and the later layout and
        // move calls skip it.
        if (content.control.GetLWidth() > 0)
        {
            leftLabel = new TextView(main);
            leftLabel.setGravity(Gravity.CENTER_VERTICAL);
            leftLabel.setText(content.control.GetLLabel());
            leftLabel.setTextColor(Color.BLACK);
            if ((content.control.GetFlags() & CalculatorDocument.ControlFlags.cfLeftLabelBold.i) != 0)
                leftLabel.setTypeface(Typeface.DEFAULT_BOLD);
            leftLabel.setTextSize(14);
            main.contentView.addView(leftLabel);
        }
        if (content.control.GetRWidth() > 0)
        {
            rightLabel = new TextView(main);
            rightLabel.setGravity(Gravity.CENTER_VERTICAL);
            rightLabel.setText(content.control.GetRLabel());
            rightLabel.setTextColor(Color.BLACK);
            if ((content.control.GetFlags() & CalculatorDocument.ControlFlags.cfRightLabelBold.i) != 0)
                rightLabel.setTypeface(Typeface.DEFAULT_BOLD);
            rightLabel.setTextSize(14);
            main.contentView.addView(rightLabel);
        }
        // Layout runs here, so a newly built control is placed and the shared cursor is moved past
        // it at once.
        layoutWithViewController(main);
    }

    /**
     * The wrapped view lays itself out first, at the cursor as it stands. The labels are then
     * placed against that same cursor before it is advanced.
     */
    public void layoutWithViewController(CalculatorDocumentActivity main)
    {
        view.layoutWithViewController(main);
        // Control width is a percentage of the activity width, e.g. GetWidth 50 on a 480-pixel
        // activity gives 240. Integer division truncates.
        int width = view.control.GetWidth() * main.width / 100;
        if (leftLabel != null)
        {
            // Label width is a percentage of the control width, e.g. 30 of 240 gives 72. The left
            // label spans GetHeight rows less 4 pixels and is offset 2 down, so it sits inside its
            // rows.
            int controlwidth = view.control.GetLWidth() * width / 100;
            leftLabel.setLayoutParams(new AbsoluteLayout.LayoutParams(controlwidth, main.rowHeight * view.control.GetHeight() - 4, main.cursor.x, main.cursor.y + 2));
        }
        if (rightLabel != null)
        {
            int controlwidth = view.control.GetRWidth() * width / 100;
            // The right label is anchored to the control's right edge: with a width of 240 and a
            // label of 72, its x is cursor.x + 168. Its height covers only one row.
            rightLabel.setLayoutParams(new AbsoluteLayout.LayoutParams(controlwidth, main.rowHeight - 4, main.cursor.x + width - controlwidth, main.cursor.y + 2));
        }
        // With the new-line flag set, one newline per row of height moves the cursor down.
        // Otherwise the cursor moves right by the control width and stays on the same row.
        if ((view.control.GetFlags() & CalculatorDocument.ControlFlags.cfNewLine.i) != 0)
        {
            for (int i = 0; i < view.control.GetHeight(); i++)
                main.handleNewline();
        }
        else
            main.cursor.x += width;
    }

    /**
     * Shifts the AbsoluteLayout params in place. It relies on layout having set those params
     * already, which the constructor does.
     */
    public void moveBy(int right, int down)
    {
        if (leftLabel != null)
        {
            AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams)leftLabel.getLayoutParams();
            lp.x += right;
            lp.y += down;
        }
        if (rightLabel != null)
        {
            AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams)rightLabel.getLayoutParams();
            lp.x += right;
            lp.y += down;
        }
        view.moveBy(right, down);
    }

    public AbstractView view;
    public TextView leftLabel;
    public TextView rightLabel;
}
