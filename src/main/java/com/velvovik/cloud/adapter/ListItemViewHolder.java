/*
 * Caches the child views of a file list row so an adapter can refill a recycled row without
 * repeated lookups. These include the side panels, header and footer, an AnimationFrameLayout,
 * icons, titles, the badge, and progress and action controls.
 */
package com.velvovik.cloud.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvovik.cloud.animation.AnimationFrameLayout;

class ListItemViewHolder {

    View leftPanel;
    View contentView;
    View rightPanel;
    View headerPanel;
    View footerPanel;
    AnimationFrameLayout animationLayout;
    View divider;

    View selectionPanel;
    ImageView icon;
    ImageView thumbnail;
    View progressPanel;
    TextView title;
    TextView subtitle;
    TextView summary;
    View statusPanel;
    View badgePanel;
    ImageView badgeIcon;
    TextView badgeText;
    ProgressBar progressBar;
    Button actionButton;
    ImageView actionIcon;
    ImageView overlayIcon;
    TextView extraText;
}
