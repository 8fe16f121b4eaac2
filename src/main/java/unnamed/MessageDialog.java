/*
 * Builds an AlertDialog entirely in code from fields set by chained calls before show. It has an
 * optional picture row, one text block per section in FIRST, SECOND, WARNING order, a title that
 * may be coloured, and up to two buttons. None of this is saved in arguments, so a dialog the
 * system recreates comes back with titleRes 0 and dismisses itself at once. Within a section,
 * lines keep the order they were added.
 */
package unnamed;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * A message with a title, an icon or a GIF, text in three sections (FIRST, SECOND, WARNING) and one
 * or two buttons. Built in code and shown with show(FragmentManager, tag); a dialog the system
 * recreates without its content closes itself.
 */
public class MessageDialog extends DialogFragment {

    public enum Section {FIRST, SECOND, WARNING}

    /**
     * Each entry is {Section, String or Integer string resource}, so addLine and addText can be
     * mixed within one section.
     */
    private final List<Object[]> lines = new ArrayList<>();
    /**
     * 0 means unset for every resource id; a titleRes of 0 is taken as lost content.
     */
    private int titleRes, iconRes, buttonRes, secondButtonRes;
    private Integer titleColor;
    private String gif;
    private View.OnClickListener button, secondButton;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public MessageDialog() {
    }

    public MessageDialog(int titleRes) {
        this.titleRes = titleRes;
    }

    public MessageDialog(int titleRes, int titleColor) {
        this(titleRes);
        this.titleColor = titleColor;
    }

    public MessageDialog addLine(Section section, int textRes) {
        lines.add(new Object[]{section, textRes});
        return this;
    }

    public MessageDialog addText(Section section, String text) {
        lines.add(new Object[]{section, text});
        return this;
    }

    public MessageDialog setButton(int textRes, View.OnClickListener listener) {
        // Second resource 0 means no negative button.
        return setButtons(textRes, listener, 0, null);
    }

    public MessageDialog setButtons(int textRes, View.OnClickListener listener, int secondTextRes, View.OnClickListener secondListener) {
        buttonRes = textRes;
        button = listener;
        secondButtonRes = secondTextRes;
        secondButton = secondListener;
        return this;
    }

    public MessageDialog setIconRes(int iconRes) {
        this.iconRes = iconRes;
        return this;
    }

    /**
     * path is relative to the assets folder, e.g. "/gifs/minimap.gif".
     */
    public MessageDialog setGif(String path) {
        this.gif = path;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (titleRes == 0) {
            // A non-null Dialog must still be returned; the state-loss variant lets the dismiss
            // run during restoration.
            dismissAllowingStateLoss();
            return new Dialog(requireContext());
        }
        LinearLayout content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.VERTICAL);
        // Padding and the picture height below are raw pixels, not scaled by density.
        content.setPadding(48, 24, 48, 0);
        if (iconRes != 0 || gif != null) {
            ImageView image = new ImageView(requireContext());
            image.setId(android.R.id.icon);
            content.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 240));
            // A GIF takes precedence when both a GIF and an icon are set.
            if (gif != null) {
                Glide.with(this).load("file:///android_asset" + gif).into(image);
            } else {
                image.setImageResource(iconRes);
            }
        }
        for (Section section : Section.values()) {
            StringBuilder text = new StringBuilder();
            for (Object[] line : lines) {
                if (line[0] == section) {
                    // A newline goes only between lines, so lines "A" and "B" give "A\nB".
                    text.append(text.length() > 0 ? "\n" : "")
                            .append(line[1] instanceof String ? (String) line[1] : getString((Integer) line[1]));
                }
            }
            // A section with no lines adds no view.
            if (text.length() > 0) {
                TextView view = new TextView(requireContext());
                view.setText(text);
                view.setPadding(0, 12, 0, 12);
                if (section == Section.WARNING) {
                    view.setTypeface(null, Typeface.BOLD);
                }
                content.addView(view);
            }
        }
        SpannableString title = new SpannableString(getString(titleRes));
        if (titleColor != null) {
            title.setSpan(new ForegroundColorSpan(titleColor), 0, title.length(), 0);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext()).setTitle(title).setView(content);
        if (buttonRes != 0) {
            // The listener gets the clicked Button and must be non-null whenever its resource is
            // set; AlertDialog closes after either button.
            builder.setPositiveButton(buttonRes, (d, which) -> button.onClick(((AlertDialog) d).getButton(which)));
        }
        if (secondButtonRes != 0) {
            builder.setNegativeButton(secondButtonRes, (d, which) -> secondButton.onClick(((AlertDialog) d).getButton(which)));
        }
        return builder.create();
    }
}
