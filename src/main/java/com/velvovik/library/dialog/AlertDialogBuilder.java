/*
 * Fluent builder that assembles an Android Dialog from one inflated alert layout. The constructor
 * inflates the root view, finds the content area, button bar, buttons and title, and creates the
 * Dialog; setters only record views and flags. build() fills the content area with either the
 * custom view or a message TextView, wires the list listener, shows or hides buttons, divider and
 * title, and installs the root view. Click listeners read callbacks and dismissOnClick from this
 * builder when clicked, while flags such as title or cancelable take effect only if set before
 * build().
 */
package com.velvovik.library.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velvovik.library.DrawableRes;
import com.velvovik.library.IdRes;
import com.velvovik.library.LayoutRes;
import com.velvovik.library.StyleRes;
import com.velvovik.library.util.DensityUtil;

/**
 * 对话弹窗构造
 */
public class AlertDialogBuilder {

    /**
     * Used for inflating, resources and dp conversion, and read by LimitTextWatcher when it shows
     * its length message.
     */
    Context context;
    /**
     * Created in the constructor, so it is non-null from then on; the listeners still check it.
     */
    Dialog dialog;
    private DialogInterface.OnDismissListener dismissListener;
    private DialogInterface.OnCancelListener cancelListener;
    private DialogInterface.OnKeyListener keyListener;
    private LayoutInflater inflater;
    private View rootView;
    private LinearLayout contentLayout;
    private View buttonBar;
    private Button okButton;
    private Button cancelButton;
    private View customView;
    private TextView titleView;
    private String title;
    private String message;
    /**
     * Package-private so the listener classes can read the current callbacks at click time.
     */
    ButtonCallback positiveCallback;
    ButtonCallback negativeCallback;
    ItemCallback itemCallback;
    /**
     * Zero means the message keeps the size from its layout; only positive values are applied, in
     * sp.
     */
    private int messageTextSize;
    private boolean hasTitle;
    private boolean hasCustomView;
    private boolean hasNegativeButton;
    private boolean hasPositiveButton;
    private boolean cancelable = true;
    private boolean messageScrollable;
    private boolean hasItems;
    /**
     * Governs positive and item clicks; the cancel button always dismisses.
     */
    boolean dismissOnClick = true;

    /**
     * Field initializers run before the constructor body, so these listeners exist when the
     * constructor attaches them to the buttons. They hold the builder, not the dialog.
     */
    View.OnClickListener positiveListener = new PositiveClickListener(this);
    View.OnClickListener negativeListener = new NegativeClickListener(this);
    AdapterView.OnItemClickListener itemListener = new ItemClickListener(this);

    public AlertDialogBuilder(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        rootView = inflater.inflate(LayoutRes.alert_dialog, null);

        contentLayout = (LinearLayout) rootView.findViewById(IdRes.alert_dialog_content_ll);

        buttonBar = rootView.findViewById(IdRes.dialog_button_view);
        okButton = (Button) buttonBar.findViewById(IdRes.alert_dialog_ok);
        okButton.setOnClickListener(positiveListener);
        cancelButton = (Button) buttonBar.findViewById(IdRes.alert_dialog_cancel);
        cancelButton.setOnClickListener(negativeListener);

        titleView = (TextView) rootView.findViewById(IdRes.dialog_title_tv);

        // Created here so getDialog() works before build(); its content view is set only in
        // build().
        dialog = new Dialog(context, StyleRes.AlertDialog);
    }


    public static AlertDialogBuilder create(Context context) {

        AlertDialogBuilder builder = new AlertDialogBuilder(context);
        return builder;
    }

    public Dialog build() {

        dialog.setOnDismissListener(dismissListener);
        dialog.setOnCancelListener(cancelListener);
        dialog.setOnKeyListener(keyListener);

        // hasCustomView is set by setCustomView and by setInput, setItems and setAdapter through
        // it; otherwise the plain message is shown.
        if (hasCustomView) {
            // List dialogs get 20 dp side margins, and the content area's layout params are
            // replaced with MATCH_PARENT in both directions.
            if (hasItems) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                lp.setMargins(DensityUtil.dpToPx(context, 20.0F), 0, DensityUtil.dpToPx(context, 20.0F), 0);
                contentLayout.setLayoutParams(lp);
            }
            contentLayout.addView(customView, LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);

        } else {
            // A fresh message TextView is inflated on each build; a null message shows empty text.
            TextView messageView = (TextView) inflater.inflate(LayoutRes.alert_dialog_message, null);
            contentLayout.addView(messageView, LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);

            // A TextView scrolls only with a movement method set; left gravity applies only in the
            // scrollable case.
            if (messageScrollable) {
                messageView.setMovementMethod(new ScrollingMovementMethod());
                messageView.setGravity(Gravity.LEFT);
            }

            if (messageTextSize > 0) {
                messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, messageTextSize);
            }

            messageView.setText(message);
        }

        // When hasItems is true, customView is the ListView inflated from alert_dialog_listview.
        // findViewById on a view also matches the view itself, so the ListView must carry
        // IdRes.list.
        if (hasItems) {
            ListView list = (ListView) customView.findViewById(IdRes.list);
            list.setOnItemClickListener(itemListener);
        }

        // Example: with only a positive button, the bar is visible, the divider is gone, OK shows,
        // cancel is gone, and OK gets bottom_corner_round.
        buttonBar.setVisibility(!hasNegativeButton && !hasPositiveButton ? View.GONE : View.VISIBLE);
        rootView.findViewById(IdRes.item_dialog_divider).setVisibility(hasNegativeButton && hasPositiveButton ? View.VISIBLE : View.GONE);
        okButton.setVisibility(hasPositiveButton ? View.VISIBLE : View.GONE);
        cancelButton.setVisibility(hasNegativeButton ? View.VISIBLE : View.GONE);

        // With both buttons, OK gets the bottom-left rounded drawable and cancel the bottom-right
        // one.
        if (hasNegativeButton && hasPositiveButton) {
            okButton.setBackgroundResource(DrawableRes.bottom_left_corner_round);
            cancelButton.setBackgroundResource(DrawableRes.bottom_right_corner_round);
        } else {
            if (hasPositiveButton) {
                okButton.setBackgroundResource(DrawableRes.bottom_corner_round);
            } else if (hasNegativeButton) {
                cancelButton.setBackgroundResource(DrawableRes.bottom_corner_round);
            }
        }

        // The title view is hidden when setTitle was never called; its text is still set below.
        if (!hasTitle) {
            titleView.setVisibility(View.GONE);
        }

        TextView titleView = (TextView) rootView.findViewById(IdRes.dialog_title_tv);


        titleView.setText(title);


        // Installed last, after every visibility change on the root view.
        dialog.setContentView(rootView);
        dialog.setCancelable(cancelable);

        return dialog;
    }

    /**
     * setCustomView runs first and clears hasItems, which is set again only once an adapter is
     * attached to the resource string array.
     */
    public AlertDialogBuilder setItems(int itemsId) {

        ListView list = (ListView) inflater.inflate(LayoutRes.alert_dialog_listview, null);
        setCustomView(list);

        String[] items = context.getResources().getStringArray(itemsId);
        if (items != null) {
            list.setAdapter(new ArrayAdapter(context,
                    android.R.layout.simple_list_item_1,
                    items));
            hasItems = true;
        }

        return this;
    }

    /**
     * @param minLength 允许输入的最大长度
     */
    public AlertDialogBuilder setInput(int minLength, String defalult, String hint, boolean setSelection) {
        // minLength is passed to LimitTextWatcher as the maximum allowed length. The watcher is
        // added before setText, so the default text is judged at once. Example: with limit 10,
        // default "abc" enables OK and default "   " disables it, because trimmed it is empty.
        EditText editText = (EditText) inflater.inflate(LayoutRes.alert_dialog_input_area, null);
        editText.addTextChangedListener(new LimitTextWatcher(this, minLength));

        // Runs before setText; with a non-empty default text, the watcher's verdict replaces this
        // value.
        getOkButton().setEnabled(minLength == 0);
        editText.setHint(hint);
        editText.setText(defalult);
        setCustomView(editText);
        // Focuses the field and puts the caret at the start of the default text.
        if (setSelection) {
            editText.requestFocus();
            editText.setSelection(0);
        }

        return this;
    }

    public AlertDialogBuilder setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
        return this;
    }

    /**
     * Clears hasItems, so calling this after setItems or setAdapter drops the item click wiring in
     * build().
     */
    public AlertDialogBuilder setCustomView(View customView) {
        this.customView = customView;
        this.hasCustomView = true;
        this.hasItems = false;
        return this;
    }

    /**
     * A null adapter still replaces the content with an empty list but leaves hasItems false, so
     * no item listener is attached.
     */
    public AlertDialogBuilder setAdapter(ArrayAdapter adapter) {


        ListView list = (ListView) inflater.inflate(LayoutRes.alert_dialog_listview, null);
        setCustomView(list);

        if (adapter != null) {
            list.setAdapter(adapter);
            hasItems = true;
        }

        return this;
    }

    public AlertDialogBuilder setPositiveButton(ButtonCallback callback) {
        this.positiveCallback = callback;
        this.hasPositiveButton = true;
        return this;
    }

    public AlertDialogBuilder setItemCallback(ItemCallback callback) {
        this.itemCallback = callback;
        return this;
    }

    public AlertDialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public AlertDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /**
     * A null array still installs an empty ListView as custom view, with hasItems left false.
     */
    public AlertDialogBuilder setItems(String[] items) {


        ListView list = (ListView) inflater.inflate(LayoutRes.alert_dialog_listview, null);
        setCustomView(list);

        if (items != null) {
            list.setAdapter(new ArrayAdapter(context,
                    android.R.layout.simple_list_item_1,
                    items));
            hasItems = true;
        }

        return this;
    }

    /**
     * Looks up the same button as okButton on every call; setInput and LimitTextWatcher use it to
     * toggle enablement.
     */
    public Button getOkButton() {
        return (Button) rootView.findViewById(IdRes.alert_dialog_ok);
    }

    public AlertDialogBuilder setMessageTextSize(int sp) {
        this.messageTextSize = sp;
        return this;
    }

    public AlertDialogBuilder setNegativeButton(ButtonCallback callback) {
        this.negativeCallback = callback;
        this.hasNegativeButton = true;
        return this;
    }

    public AlertDialogBuilder setTitle(String title) {
        this.title = title;
        this.hasTitle = true;
        return this;
    }

    public AlertDialogBuilder setDismissOnClick(boolean dismiss) {
        this.dismissOnClick = dismiss;
        return this;
    }

    public Button getCancelButton() {
        return (Button) rootView.findViewById(IdRes.alert_dialog_cancel);
    }

    public AlertDialogBuilder setMessageScrollable(boolean scrollable) {
        this.messageScrollable = scrollable;
        return this;
    }

    public Dialog getDialog() {
        return dialog;
    }
}
