/*
 * Shows three stacked icon buttons whose index is the stored flash mode. Tapping one writes that
 * mode to CameraSettings, asks the activity to update and closes the popup. The popup opens under
 * the activity's flashModeButton, and setRotation turns every icon to the same degree.
 */
package com.velvovik.cloud.camera;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.velvovik.yunku.cywp.R;

/**
 * The flash choice shown under the flash button: auto, on, off (the CameraSettings flash modes
 * 0, 1, 2). A choice is stored, applied with requestUpdate(1) and closes the popup.
 */
public class FlashModePopup extends PopupWindow implements View.OnClickListener
{
    /**
     * The array index is the value stored as the flash mode, so reordering these icons changes
     * what gets saved.
     */
    private static final int[] ICONS = {
            R.drawable.ic_camera_flash_auto, R.drawable.ic_camera_flash_on, R.drawable.ic_camera_flash_off};

    private final CameraActivity activity;
    private final RotateImageView[] items = new RotateImageView[ICONS.length];

    public FlashModePopup(Context context, CameraActivity activity)
    {
        super(context);
        this.activity = activity;

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        // 48 dp converted to pixels, for example 144 px at density 3.
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < ICONS.length; i++)
        {
            items[i] = new RotateImageView(context);
            items[i].setImageResource(ICONS[i]);
            // The tag carries the index to onClick.
            items[i].setTag(i);
            items[i].setOnClickListener(this);
            content.addView(items[i], new LinearLayout.LayoutParams(size, size));
        }
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Half-transparent black background.
        setBackgroundDrawable(new ColorDrawable(0x80000000));
        setOutsideTouchable(true);
        // Focusable so the popup receives key events such as back.
        setFocusable(true);
    }

    public void show()
    {
        showAsDropDown(activity.flashModeButton);
    }

    public void setRotation(int degree)
    {
        for (RotateImageView item : items)
        {
            item.setDegree(degree);
        }
    }

    @Override
    public void onClick(View v)
    {
        // Unboxes the tag set in the constructor, giving a value from 0 to 2.
        CameraSettings.setFlashMode(activity, (Integer) v.getTag());
        activity.requestUpdate(1);
        dismiss();
    }
}
