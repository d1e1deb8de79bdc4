/*
 * Shows a grid of content thumbnails for filters, face stickers, gifts or emoticons, chosen by a
 * type string. Taps go to a listener either as a download request or as a selection. Instances
 * come only from the Builder, which hands the list, type and cell size to the private constructor.
 * The constructor restores the last filter or face sticker choice from shared preferences into
 * selectedPosition, and binding uses that to place the selection mark. The cell height also sets
 * each row's height in the view holder and is the row unit fitPanelHeight uses to size the grid
 * into the space below sibling views.
 */
package com.zendaza.argo.Adapter;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zendaza.argo.Model.FilterItemElement;
import com.zendaza.argo.Others.GiftContentData;
import com.zendaza.argo.Others.ItemContentManager;
import com.zendaza.argo.Others.ItemContentManager.FaceStickerType;
import com.zendaza.argo.Others.ItemContentManager.FilterType;
import com.zendaza.argo.R;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.FrescoUtil;
import com.zendaza.argo.Utils.Utils;

import java.io.File;
import java.util.ArrayList;

public class WizardTabAdapter extends RecyclerView.Adapter<WizardTabAdapter.WizardViewHolder> {

    private final String TAG = "WizardTabAdapter";
    /**
     * Cell size from the builder; height is each row's height and the row unit in fitPanelHeight.
     */
    private int width, height;
    /**
     * Index of the highlighted item for FILTER and FACE_STICKER, set in the constructor from saved
     * preferences and on each tap that selects.
     */
    private int selectedPosition;
    /**
     * Callers can clear this to ignore all taps. bBtnEnableTime is the short block after a gift
     * tap, and both must be true for a tap to act.
     */
    public boolean bBtnEnable = true;
    private boolean bBtnEnableTime = true;
    private final String contentType;
    private final ArrayList<FilterItemElement> contentList;
    private String baseDir;
    private final Context context;

    private OnItemClickListener mListener;
    private Animation pressAnim;

    /** 그리드 부모의 부모 높이에서, 보이는 형제 뷰들이 차지한 가장 아래 위치를 뺀 높이.
     *  높이를 알 수 없으면 0을 돌려준다.
     */
    private static int availablePanelHeight(RecyclerView grid, View... panelSiblings) {
        // The grid's parent is the panel, and the panel's own parent is the height reference;
        // without such a ViewGroup there is nothing to measure against.
        View panelView = (View) grid.getParent();
        if (panelView == null || !(panelView.getParent() instanceof ViewGroup)) return 0;
        ViewGroup pagerRoot = (ViewGroup) panelView.getParent();
        int pagerHeight = pagerRoot.getHeight();
        // A height of 0 means the root has not been laid out yet.
        if (pagerHeight <= 0) return 0;
        Rect rect = new Rect();
        int occupiedBottom = 0;
        for (View view : panelSiblings) {
            // Null, hidden or unmeasured siblings take up no space.
            if (view == null || !view.isShown() || view.getHeight() <= 0) continue;
            rect.set(0, 0, view.getWidth(), view.getHeight());
            // Moves the sibling's bounds into root coordinates, so bottoms of views nested at
            // different depths can be compared.
            pagerRoot.offsetDescendantRectToMyCoords(view, rect);
            occupiedBottom = Math.max(occupiedBottom, rect.bottom);
        }
        // With no sibling shown, the whole root height is available.
        return pagerHeight - occupiedBottom;
    }

    /** Gift button re-enabled after its 500 ms block (Adapter/AdapterTask kind 2). */
    public static void refreshHolder(WizardTabAdapter adapter, WizardViewHolder holder) {
        // Does the same as the delayed action posted by the gift click handler: it clears the time
        // block and enables the thumbnail again.
        adapter.bBtnEnableTime = true;
        holder.simpleDraweeView.setEnabled(true);
    }

    /**
     * Sets the grid's height to hold every row when they fit, else to a height that cuts through
     * the last visible row. Nothing changes when the grid uses another adapter, the cell height is
     * unset, or no space can be measured.
     */
    public static void fitPanelHeight(RecyclerView grid, View... panelSiblings) {
        if (!(grid.getAdapter() instanceof WizardTabAdapter)) return;
        WizardTabAdapter adapter = (WizardTabAdapter) grid.getAdapter();
        int itemHeight = adapter.height;
        if (itemHeight <= 0) return;
        int available = availablePanelHeight(grid, panelSiblings);
        if (available <= 0) return;
        // The span count is read from a StaggeredGridLayoutManager; with any other layout manager,
        // 4 columns are assumed.
        int spanCount = grid.getLayoutManager() instanceof StaggeredGridLayoutManager
                ? ((StaggeredGridLayoutManager) grid.getLayoutManager()).getSpanCount() : 4;
        // Rows round up: 10 items in 4 columns need 3 rows, so with 100 px cells the needed height
        // is 300.
        int neededHeight = ((adapter.getItemCount() + spanCount - 1) / spanCount) * itemHeight;
        int target = neededHeight;
        if (neededHeight > available) {
            // 공간이 모자라면 마지막 행이 일부만 보이도록 높이를 맞춘다.
            int maxHeight = available - Math.round(8f
                    * grid.getResources().getDisplayMetrics().density);
            if (maxHeight <= 0) maxHeight = available;
            float rows = (float) maxHeight / itemHeight;
            // The partial row is kept between 0.3 and 0.7 of a row: 2.34 rows stays 2.34, 2.9
            // becomes 2.7, and 2.1 drops to 1.7. Below 1.3 rows, fullRows is under 1 and the raw
            // value is used.
            int fullRows = (int) Math.floor(rows - 0.3f);
            if (fullRows >= 1) rows = fullRows + Math.min(0.7f, rows - fullRows);
            // With 100 px cells and a maxHeight of 234, the grid gets 234 px.
            target = Math.round(rows * itemHeight);
        }
        ViewGroup.LayoutParams layoutParams = grid.getLayoutParams();
        // Layout params are applied again only when the height changes, so an unchanged height
        // triggers no new layout.
        if (layoutParams.height != target) {
            layoutParams.height = target;
            grid.setLayoutParams(layoutParams);
        }
    }

    /**
     * Collects the adapter's settings. The content type must be set before create(), since the
     * constructor compares it with equals.
     */
    public final static class Builder {
        private final Context mContext;
        private String mBaseDir;
        private ArrayList<FilterItemElement> mContentList;
        private String mContentType;
        private int mWidth, mHeight;
        private OnItemClickListener mOnItemClickListener;

        public Builder(final Context context) {
            this.mContext = context;
        }

        /**
         * The listener is attached only when one was given. Without it, a tap only runs the gift
         * press effect and never changes the selection.
         */
        public WizardTabAdapter create() {
            WizardTabAdapter wizardTabAdapter = new WizardTabAdapter(this.mContext, mContentList, mContentType, mWidth, mHeight);
            wizardTabAdapter.setBaseDir(mBaseDir);
            if(this.mOnItemClickListener != null)
                wizardTabAdapter.setOnItemClickListener(this.mOnItemClickListener);

            return wizardTabAdapter;
        }

        public Builder setBaseDir(String baseDir) {
            mBaseDir = baseDir;
            return this;
        }

        public Builder setContentList(ArrayList<FilterItemElement> elements) {
            mContentList = elements;
            return this;
        }

        public Builder setContentType(String type) {
            mContentType = type;
            return this;
        }

        public Builder setWidth(int width) {
            mWidth = width;
            return this;
        }

        public Builder setHeight(int height) {
            mHeight = height;
            return this;
        }

        public Builder setOnItemClickListener(final OnItemClickListener listener) {
            mOnItemClickListener = listener;
            return this;
        }
    }


    @Override
    public int getItemCount() {

        return contentList.size();
    }

    private void setBaseDir(String baseDir) {
        this.baseDir = baseDir;
    }

    private void setOnItemClickListener(final OnItemClickListener item) {
        this.mListener = item;
    }

    public String getBaseDir() {
        return this.baseDir;
    }

    /**
     * Restores the saved selection for FILTER and FACE_STICKER; other types keep selectedPosition
     * at 0. A saved name that is not a constant of the enum falls back to NONE, which maps to
     * position 0.
     */
    private WizardTabAdapter(Context context, ArrayList<FilterItemElement> list, String type, int width, int height) {
        this.context = context;
        this.contentList = list;
        this.contentType = type;
        this.width = width;
        this.height = height;

        if (contentType.equals("FILTER")) {
            if(Utils.containSharedPrefKey("lastFilterType")) {
                FilterType filterType;
                try {
                    filterType = FilterType.valueOf(Utils.getSharedPrefString("lastFilterType", FilterType.NONE.name()));
                } catch (Exception e) {
                    filterType = FilterType.NONE;
                }
                setSelectedPositionByFilterType(filterType);

            } else {
                selectedPosition = 0;
            }


        } else if (contentType.equals("FACE_STICKER")) {
            if(Utils.containSharedPrefKey("lastFaceStickerType")) {
                FaceStickerType faceStickerType;
                try {
                    faceStickerType = FaceStickerType.valueOf(Utils.getSharedPrefString("lastFaceStickerType", FaceStickerType.NONE.name()));
                } catch (Exception e) {
                    faceStickerType = FaceStickerType.NONE;
                }
                setSelectedPositionByFaceStickerType(faceStickerType);
            } else {
                selectedPosition = 0;
            }

        }

        // The press animation is loaded once and reused by every gift tap.
        this.pressAnim = AnimationUtils.loadAnimation(this.context, R.anim.anim_alpha_to_zero);

    }

    /**
     * Maps NONE to 0 and MASK_01 through MASK_15 to 1 through 15; any other constant leaves
     * selectedPosition as it was. The positions assume the content list is in this order.
     */
    public void setSelectedPositionByFaceStickerType(FaceStickerType type) {

        switch (type) {
            case NONE:
                selectedPosition = 0;
                return;
            case MASK_01:
                selectedPosition = 1;
                return;
            case MASK_02:
                selectedPosition = 2;
                return;
            case MASK_03:
                selectedPosition = 3;
                return;
            case MASK_04:
                selectedPosition = 4;
                return;
            case MASK_05:
                selectedPosition = 5;
                return;
            case MASK_06:
                selectedPosition = 6;
                return;
            case MASK_07:
                selectedPosition = 7;
                return;
            case MASK_08:
                selectedPosition = 8;
                return;
            case MASK_09:
                selectedPosition = 9;
                return;
            case MASK_10:
                selectedPosition = 10;
                return;
            case MASK_11:
                selectedPosition = 11;
                return;
            case MASK_12:
                selectedPosition = 12;
                return;
            case MASK_13:
                selectedPosition = 13;
                return;
            case MASK_14:
                selectedPosition = 14;
                return;
            case MASK_15:
                selectedPosition = 15;
                return;
            default:
                return;
        }

    }
    /**
     * Maps NONE to 0 and the seventeen listed filters in order from LOMO at 1 to BRANNAN at 17;
     * any other constant leaves selectedPosition as it was.
     */
    public void setSelectedPositionByFilterType(FilterType filterType) {
        switch (filterType) {
            case NONE:
                selectedPosition = 0;
                return;
            case LOMO:
                selectedPosition = 1;
                return;
            case TOON:
                selectedPosition = 2;
                return;
            case SKETCH:
                selectedPosition = 3;
                return;
            case LOOKUP_AMATORKA:
                selectedPosition = 4;
                return;
            case LOOKUP_MISS_ETIKATE:
                selectedPosition = 5;
                return;
            case GRAYSCALE:
                selectedPosition = 6;
                return;
            case SEPIA:
                selectedPosition = 7;
                return;
            case HAZE:
                selectedPosition = 8;
                return;
            case EARLYBIRD:
                selectedPosition = 9;
                return;
            case HUDSON:
                selectedPosition = 10;
                return;
            case HEFE:
                selectedPosition = 11;
                return;
            case BULGE_DISTORTION:
                selectedPosition = 12;
                return;
            case PINCH_DISTORTION:
                selectedPosition = 13;
                return;
            case SIERRA:
                selectedPosition = 14;
                return;
            case NASHBILLE:
                selectedPosition = 15;
                return;
            case RISE:
                selectedPosition = 16;
                return;
            case BRANNAN:
                selectedPosition = 17;
                return;
            default:
                return;
        }
    }

    /**
     * onDownloadeRequest gets the row's progress bar as its view. onItemSelected gets a content
     * file path, or for gifts the bare item id.
     */
    public interface OnItemClickListener {

        void onDownloadeRequest(View view, int position, String contentName);
        void onItemSelected(View view, int position, String contentPath);
    }

    @Override
    public void onBindViewHolder(WizardTabAdapter.WizardViewHolder holder, int position) {

        // Thumbnails are read from baseDir/THUMBNAIL; FILTER and FACE_STICKER use the id plus
        // .png, other types the id plus _t.png.
        String fullPath = new StringBuilder().append(baseDir).append(File.separator).append("THUMBNAIL").toString();
        String reqStr = contentList.get(position).getItemId();
        CustomLog.d(TAG, "initWizardView : " + contentList.get(position) + " , " + position);

        String contentName = contentList.get(position).getItemId();
        String extentionStr = (contentType.equals("FILTER") || contentType.equals("FACE_STICKER")) ? (reqStr+".png") : (reqStr+"_t.png");

        if(!contentType.equals("GIFT")) {

            Uri frescoUri = FrescoUtil.getFrescoUriFromFile(fullPath, extentionStr);
            holder.simpleDraweeView.setImageURI(frescoUri);
        } else {

            // Gift thumbnails are app drawables looked up by item id; valueOf throws if the id is
            // not a GiftContentThumb constant.
            int drawableID = GiftContentData.GiftContentThumb.valueOf(contentName).getDrawableId();
            holder.simpleDraweeView.setActualImageResource(drawableID);
        }

        // The listener is replaced on every bind, so its captured position and content name belong
        // to the row's current item.
        holder.simpleDraweeView.setOnClickListener(v -> {

            if(!bBtnEnable || !bBtnEnableTime)
                return;

            // For gifts, a tap blocks further taps for 500 ms and plays a fade on the press
            // overlay.
            if(contentType.equals("GIFT")) {
                bBtnEnableTime = false;
                holder.simpleDraweeView.setEnabled(false);
                // 잠시 뒤 다시 누를 수 있게 한다.
                holder.simpleDraweeView.postDelayed(() -> {
                    bBtnEnableTime = true;
                    holder.simpleDraweeView.setEnabled(true);
                }, 500L);

                holder.bgPressImg.setVisibility(View.VISIBLE);
                holder.bgPressImg.startAnimation(this.pressAnim);
            }
            if(mListener != null) {
                // A visible download icon means the item still has to be downloaded, so the tap
                // becomes a download request instead of a selection.
                if(holder.needDownImageView.getVisibility()== View.VISIBLE) {
                    mListener.onDownloadeRequest(holder.downloadProgress, position, contentName);
                } else {

                    CustomLog.v(TAG,"onClicked : " + selectedPosition + " , " + position);
                    // Only the field changes here; each row shows the new selection mark when it
                    // is bound again.
                    selectedPosition = position;
                    // Content files sit under baseDir/CONTENT, named by item id.
                    String contentPath = new StringBuilder().append(baseDir).append(File.separator).append("CONTENT").append(File.separator).append(contentName).toString();
                    if (!contentType.equals("GIFT")) {
                        mListener.onItemSelected(v, position, contentPath);
                    } else {
                        mListener.onItemSelected(v, position, contentName);
                    }
                }
            }

        });

        // Emoticons show only the thumbnail; the download check result is used only in the log
        // line.
        if (contentType.equals("EMOTICON")) {
            ItemContentManager itemManager = ItemContentManager.getInstance();
            boolean IS_DOWNLOADED_CONTENT = itemManager.findContent(contentType, contentName);

            holder.downloadProgress.setVisibility(View.GONE);
            holder.itemNameView.setVisibility(View.GONE);
            holder.selectedView.setVisibility(View.GONE);
            holder.bgWhiteView.setVisibility(View.GONE);

            CustomLog.v(TAG, "contentName " + contentName + " need download ? " + (!IS_DOWNLOADED_CONTENT));
            holder.needDownImageView.setVisibility(View.GONE);

        } else if (contentType.equals("FILTER")) {
            holder.downloadProgress.setVisibility(View.GONE);
            holder.needDownImageView.setVisibility(View.GONE);
            holder.bgWhiteView.setVisibility(View.GONE);
            holder.itemNameView.setVisibility(View.VISIBLE);
            String itemName = contentList.get(position).getTitle();
            holder.itemNameView.setText(itemName);
            CustomLog.v(TAG, "itemName : " + itemName);

            // The selection mark appears on the row whose position equals selectedPosition.
            if(selectedPosition == position) {
                holder.selectedView.setVisibility(View.VISIBLE);
            } else {
                holder.selectedView.setVisibility(View.GONE);
            }

        } else if (contentType.equals("GIFT")) {
            // Gifts show their title and the cash icon, which the holder hides when it is created.
            holder.downloadProgress.setVisibility(View.GONE);
            holder.needDownImageView.setVisibility(View.GONE);
            holder.selectedView.setVisibility(View.GONE);
            holder.bgWhiteView.setVisibility(View.GONE);
            holder.itemNameView.setVisibility(View.VISIBLE);
            holder.cashImgView.setVisibility(View.VISIBLE);

            String itemName = contentList.get(position).getTitle();
            holder.itemNameView.setText(itemName);
        } else if(contentType.equals("FACE_STICKER")) {

            // Face stickers show a white background behind the thumbnail and no title.
            holder.downloadProgress.setVisibility(View.GONE);
            holder.needDownImageView.setVisibility(View.GONE);
            holder.itemNameView.setVisibility(View.GONE);
            holder.bgWhiteView.setVisibility(View.VISIBLE);

            String itemName = contentList.get(position).getItemId();
            CustomLog.v(TAG, "FaceSticker itemName : " + itemName);
            if(selectedPosition == position) {
                holder.selectedView.setVisibility(View.VISIBLE);
            } else {
                holder.selectedView.setVisibility(View.GONE);
            }
        }

        CustomLog.v(TAG,"selectedPosition : " + selectedPosition + " , " + position);
    }

    @Override
    public WizardTabAdapter.WizardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wizard_view, parent, false);
        return new WizardViewHolder(view);

    }

    /**
     * Sizes each row from the adapter's height: the row takes that height, and the progress bar
     * and download icon share a square one quarter of it, so 200 px cells give 50 x 50.
     */
    public class WizardViewHolder extends RecyclerView.ViewHolder {

        final ImageView needDownImageView, bgPressImg;
        final ProgressBar downloadProgress;
        final SimpleDraweeView simpleDraweeView;
        final TextView itemNameView;
        final View selectedView, bgWhiteView, cashImgView;

        public WizardViewHolder(View itemView) {
            super(itemView);

            bgPressImg = itemView.findViewById(R.id.bg_press_img);
            simpleDraweeView = itemView.findViewById(R.id.wizard_item_view);
            downloadProgress = itemView.findViewById(R.id.wizard_download_progress);
            needDownImageView = itemView.findViewById(R.id.wizard_download_switch);
            itemNameView = itemView.findViewById(R.id.wizard_item_name);
            selectedView = itemView.findViewById(R.id.selected_img);
            bgWhiteView = itemView.findViewById(R.id.bg_white_img);

            cashImgView = itemView.findViewById(R.id.wizard_img_cash);
            cashImgView.setVisibility(View.GONE);

            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams)itemView.getLayoutParams();
            lp.height = height;
            itemView.setLayoutParams(lp);

            ViewGroup.LayoutParams progressLp = downloadProgress.getLayoutParams();
            progressLp.width = height / 4;
            progressLp.height = height / 4;
            downloadProgress.setLayoutParams(progressLp);
            // Both views get the same LayoutParams object, so they always have the same size.
            needDownImageView.setLayoutParams(progressLp);

        }
    }
}
