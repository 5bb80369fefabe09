/*
 * Shows an avatar image with an overlay and a progress spinner for a loading state. The child
 * views are looked up once in onFinishInflate. setAvatar, loadAvatar and setLoading therefore need
 * the view to be inflated from a layout that holds the three ids. The image comes either from a
 * ready bitmap or from Picasso, which shows a placeholder and crops the result to a circle.
 */
package com.velvovik.cloud.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.velvovik.library.popup.CircleBitmapTransformer;
import com.velvovik.yunku.cywp.R;

public class LoadingAvatarView extends RelativeLayout
{
    private ImageView avatarView;
    private View coverView;
    private ProgressBar progressBar;
    private Context context;

    public LoadingAvatarView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public LoadingAvatarView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
    }

    public LoadingAvatarView(Context context)
    {
        super(context);
        this.context = context;
    }

    private void findViews()
    {
        avatarView = (ImageView) findViewById(R.id.loading_avatar_iv);
        progressBar = (ProgressBar) findViewById(R.id.loading_avatar_progress);
        coverView = findViewById(R.id.loading_cover_view);
    }

    public void setAvatar(Bitmap bitmap)
    {
        // A null bitmap leaves the current image in place.
        if (bitmap == null)
        {
            return;
        }
        avatarView.setImageBitmap(bitmap);
    }

    public void loadAvatar(String url)
    {
        // A null or empty URL leaves the current image unchanged; a failed load falls back to the
        // person drawable.
        if (!TextUtils.isEmpty(url))
        {
            Picasso.with(context).load(url).placeholder(R.drawable.person).error(R.drawable.person)
                    .transform(new CircleBitmapTransformer(context))
                    .into(avatarView);
        }
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        findViews();
    }

    public void setLoading(boolean loading)
    {
        coverView.setVisibility(loading ? VISIBLE : GONE);
        progressBar.setVisibility(loading ? VISIBLE : GONE);
        // The view is marked disabled for as long as the loading state lasts.
        setEnabled(!loading);
    }
}
