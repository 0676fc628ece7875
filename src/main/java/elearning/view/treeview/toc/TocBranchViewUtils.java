/*
 * Static helpers that pick a row's look in the table-of-contents tree: the expand switch icon, a
 * background selector by depth, and a small icon per resource type.
 */
package elearning.view.treeview.toc;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.feifanuniv.elearningmain.R;

import config.Resource;

import elearning.entity.Branch;
import elearning.player.component.SlideManager;
import elearning.player.component.SlideNode;

public class TocBranchViewUtils
{

    /**
     * Depth levels that have their own background selector.
     */
    private static final int LEVEL_ONE = 1;

    private static final int LEVEL_TWO = 2;

    private static final int LEVEL_THREE = 3;

    private static final int LEVEL_FOUR = 4;

    /**
     * 根据branch的展开状态设置开关按钮图标，无子节点时隐藏按钮
     */
    public static void setSitchBtn(ImageView switchBtn, Branch branch)
    {
        switchBtn.setImageResource(branch.isExpanded ? R.drawable.treeview_button_close : R.drawable.treeview_button_open);
        // INVISIBLE rather than GONE, so a leaf row keeps the switch's space in the layout.
        switchBtn.setVisibility(branch.hasChilds() ? ImageView.VISIBLE : ImageView.INVISIBLE);
    }

    public static int getBranchBackgroundByLevel(int lv)
    {
        int background;
        switch (lv)
        {
        case LEVEL_ONE:
            background = R.drawable.treeview_click_selector;
            break;
        case LEVEL_TWO:
            background = R.drawable.treeview_click_selector_2;
            break;
        case LEVEL_THREE:
            background = R.drawable.treeview_click_selector_3;
            break;
        case LEVEL_FOUR:
            background = R.drawable.treeview_click_selector_4;
            break;
        // Levels outside 1 to 4, such as 0 or 5, reuse the level-one selector.
        default:
            background = R.drawable.treeview_click_selector;
            break;
        }
        return background;
    }

    public static ImageView getContentTypeIconView(Context context, Resource resource)
    {
        ImageView iconView = new ImageView(context);

        // Fixed width from dimens, height from the image, 1-pixel side margins.
        LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.branchview_icon_width),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        l.setMargins(1, 0, 1, 0);
        iconView.setLayoutParams(l);

        int iconId = 0;
        String resourceType = resource.resourceType;
        if (resourceType != null)
        {
            // Type "content" asks SlideManager: VIDEO gets the video icon, anything else the pdf
            // icon; gallery and Content_Html also get the pdf icon, and any other non-null type
            // gets the video icon. Type names are compared ignoring case.
            if (resourceType.equalsIgnoreCase("content"))
            {
                if (SlideManager.getContentType(resource.content) == SlideNode.ContentType.VIDEO)
                    iconId = R.drawable.icon_video;
                else
                    iconId = R.drawable.icon_pdf;
            }
            else if (resourceType.equalsIgnoreCase("gallery"))
            {
                iconId = R.drawable.icon_pdf;
            }
            else if (resourceType.equalsIgnoreCase("Content_Html"))
            {
                iconId = R.drawable.icon_pdf;
            }
            else
            {
                iconId = R.drawable.icon_video;
            }
        }
        else
        {
            // Without a type the file name decides; the suffixes omit the first letter, so both
            // Gallery.xml and gallery.xml match.
            String referencePath = resource.referencePath;
            if (referencePath != null)
            {
                if (referencePath.endsWith("allery.xml"))
                {
                    iconId = R.drawable.icon_ppt;
                }
                else if (referencePath.endsWith("resentation.xml"))
                {
                    iconId = R.drawable.icon_video;
                }
            }
        }

        // iconId stays 0 when no rule matched, such as a null type with a null or other path; the
        // view is then returned empty but still takes its width in the container.
        if (iconId != 0)
            iconView.setImageDrawable(context.getResources().getDrawable(iconId));
        return iconView;
    }
}
