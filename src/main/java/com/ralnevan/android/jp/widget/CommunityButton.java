/*
 * A RelativeLayout that stacks an image button, which opens the badge dashboard when tapped, under
 * a notification badge image. The stored size drives two things: updateLayout uses it for the
 * badge geometry, and setGravity uses it for the square layout params of the whole view. setSize
 * only reruns updateLayout, so setGravity must be called after setSize for the outer params to
 * pick up the new size; the constructor's call uses size 0. Theme and badge drawables are looked
 * up by resource name at runtime, and a missing resource is logged rather than thrown.
 */
package com.ralnevan.android.jp.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralnevan.android.Platform;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.social.common.Service;
import com.ralnevan.android.utils.Logger;

public final class CommunityButton extends RelativeLayout
{
    private static String TAG = "CommunityButton";

    private ImageButton button;
    private ImageView   badge;

    /**
     * Side length in pixels, 0 until setSize is called.
     */
    private int         size;

    public enum Gravity
    {
        TOP_LEFT,
        TOP_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_RIGHT
    }

    public CommunityButton(Context context)
    {
        super(context);

        button = new ImageButton(context);
        addView(button);

        // default all notification badges to n_community
        badge = new ImageView(context);
        addView(badge);

        // Starts top-left with the badge hidden; the badge stays invisible until showBadge is
        // called.
        setGravity(Gravity.TOP_LEFT);
        hideBadge();
        try
        {
            Resources res = context.getResources();
            // getIdentifier returns 0 for an unknown name, and getDrawable then throws; the catch
            // below turns that into a log entry.
            Drawable n_community = res.getDrawable(res.getIdentifier(
                    "ralnevan_notification_badge_n_community", "drawable",
                    context.getPackageName()));
            badge.setBackgroundDrawable(n_community);
        } catch (Exception ex)
        {
            Logger.e(TAG,
                    "failed to find ralnevan_notification_badge_n_community.png");
        }

        button.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    // The tap opens the badge dashboard with a callback that does nothing on
                    // dismiss; an SDKException is only printed.
                    Platform.getInstance().showBadgeDashboard(new Service.OnDialogComplete()
                            {
                                @Override
                                public void onDismiss()
                                {
                                    // no-op
                                }
                            });
                } catch (SDKException e)
                {
                    e.printStackTrace();
                }
            }
        });

        updateLayout();
    }

    /**
     * Maps gray, blue or dark, matched case-insensitively, to its drawable name. Null, "basic" and
     * any unknown value fall back to the basic drawable, and only the last two cases log a
     * message.
     */
    private void applyTheme(String val)
    {
        String theme = "ralnevan_community_basic";
        if (val != null)
        {
            if (val.equalsIgnoreCase("gray"))
            {
                theme = "ralnevan_community_gray";
            }
            else if (val.equalsIgnoreCase("blue"))
            {
                theme = "ralnevan_community_blue";
            }
            else if (val.equalsIgnoreCase("dark"))
            {
                theme = "ralnevan_community_dark";
            }
            else if (val.equalsIgnoreCase("basic"))
            {
                // no-op
            }
            else
            {
                Logger.warn(TAG, "Invalid theme. Automatically choose basic.");
            }
        }
        else
        {
            Logger.info(TAG, "Theme is null. Automatically choose basic.");
        }
        try
        {
            Resources res = getContext().getResources();
            int id = res.getIdentifier(theme, "drawable",
                    getContext().getPackageName());
            Drawable drawable = res.getDrawable(id);
            button.setBackgroundDrawable(drawable);
        } catch (Exception ex)
        {
            Logger.e(TAG, "failed to find " + theme + ".png");
        }
    }

    private void updateLayout()
    {
        // The button fills the whole layout, so the badge sits on top of it.
        button.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // Worked example for size 100: badgeSize is 63, x is 5, and y is floor(37) - 5 = 32.
        int badgeSize = (int) Math.floor(size * .63);
        int x = (int) Math.floor(size * .05);
        int y = (int) (Math.floor(size - badgeSize) - Math.floor(size * .05));

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                badgeSize, badgeSize);
        // setMargins takes left, top, right, bottom, so y becomes the left margin and x the top.
        // For size 100 the badge spans left 32 to 95 and starts 5 from the top, placing it near
        // the top-right corner.
        layoutParams.setMargins(y, x, 0, 0);
        badge.setLayoutParams(layoutParams);
    }

    public final void showBadge()
    {
        badge.setVisibility(View.VISIBLE);
    }

    public final void setSize(int size)
    {
        this.size = size;
        updateLayout();
    }

    public final void setGravity(Gravity gravity)
    {
        // Built from the current size field, so it is 0 by 0 if setSize has not run yet.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                size, size);
        switch (gravity)
        {
        case TOP_LEFT:
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
                    RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,
                    RelativeLayout.TRUE);
            break;
        case TOP_RIGHT:
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
                    RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,
                    RelativeLayout.TRUE);
            break;
        case BOTTOM_LEFT:
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
                    RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
                    RelativeLayout.TRUE);
            break;
        case BOTTOM_RIGHT:
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
                    RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
                    RelativeLayout.TRUE);
            break;
        default:
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
                    RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,
                    RelativeLayout.TRUE);
            break;
        }
        setLayoutParams(layoutParams);
    }

    public final void setTheme(String theme)
    {
        // KR ignores the argument and always applies basic; in any region other than KR or JP the
        // button keeps whatever background it already has.
        if (Platform.isKoreaRegion())
        {
            // We have basic theme only for KR
            applyTheme("basic");
        } else if (Platform.isJapanRegion())
        {
            applyTheme(theme);
        }
    }

    public final void hideBadge()
    {
        // INVISIBLE keeps the badge's layout space, so showing it again does not shift other
        // views.
        badge.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns the View visibility constant, VISIBLE after showBadge and INVISIBLE after hideBadge.
     */
    public final int getBadgeVisibility()
    {
        return badge.getVisibility();
    }
}
